// Small stand-in for ExoPlayer 2's ExoPlaybackException, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2;

/**
 * Reported to {@link Player.EventListener#onPlayerError} when playback fails.
 */
public class ExoPlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
