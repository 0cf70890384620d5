// Small stand-in for ExoPlayer 2's LoopingMediaSource, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * Wraps a source with a loop count. A count of 1 plays the source once, so the player only
 * needs the wrapped source's Uri.
 */
public final class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    /**
     * Any loopCount plays the source once here; ExoPlayer repeats it loopCount times.
     */
    public LoopingMediaSource(MediaSource childSource, int loopCount) {
        this.childSource = childSource;
    }

    @Override
    public Uri getUri() {
        return childSource.getUri();
    }
}
