// Small stand-in for ExoPlayer 2's DefaultTrackSelector, because no package registry here serves ExoPlayer.
// android.media.MediaPlayer picks the tracks itself, so this only holds the factory.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector implements TrackSelector {

    private final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
