// Small stand-in for ExoPlayer 2's TrackGroupArray, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
