// Small stand-in for ExoPlayer 2's AspectRatioFrameLayout, because no package registry here serves ExoPlayer.
// Only the resize mode constant that callers pass to SimpleExoPlayerView is kept.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {

    /** Fill the width and size the height from the video's aspect ratio. */
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;

    private AspectRatioFrameLayout() {
    }
}
