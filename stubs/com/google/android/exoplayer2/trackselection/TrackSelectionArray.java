// Small stand-in for ExoPlayer 2's TrackSelectionArray, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
