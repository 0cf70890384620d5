// Small stand-in for ExoPlayer 2's ExoPlayer, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2;

/**
 * A player; SimpleExoPlayer is the only implementation.
 */
public interface ExoPlayer extends Player {

    /**
     * Same as {@link Player.EventListener}, kept under the name callers use.
     */
    interface EventListener extends Player.EventListener {
    }
}
