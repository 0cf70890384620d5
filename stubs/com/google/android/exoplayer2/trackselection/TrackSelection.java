// Small stand-in for ExoPlayer 2's TrackSelection, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
