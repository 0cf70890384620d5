// Small stand-in for ExoPlayer 2's PlaybackParameters, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
