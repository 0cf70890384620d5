// Small stand-in for ExoPlayer 2's ExoPlayerFactory, because no package registry here serves ExoPlayer.
// The players it makes hand playback to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * Returns a new player bound to the context. The track selector and load control are
     * accepted for the callers' sake; android.media.MediaPlayer picks tracks and buffers itself.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
            LoadControl loadControl) {
        return new SimpleExoPlayer(context);
    }
}
