// Small stand-in for ExoPlayer 2's Player, because no package registry here serves ExoPlayer.
// Playback itself is handed to android.media.MediaPlayer by SimpleExoPlayer.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Player constants and the listener interface that players report to.
 */
public interface Player {

    /** No media is prepared. */
    int STATE_IDLE = 1;
    /** The media is being prepared. */
    int STATE_BUFFERING = 2;
    /** The media is prepared and can play. */
    int STATE_READY = 3;
    /** Playback reached the end of the media. */
    int STATE_ENDED = 4;

    /** Play the media once, without repeating. */
    int REPEAT_MODE_OFF = 0;

    /**
     * Receives player events.
     */
    interface EventListener {

        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onSeekProcessed();
    }
}
