// Small stand-in for ExoPlayer 2's ExtractorMediaSource, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Media at a Uri. The data source and extractors factories, the handler and the listener are
 * accepted for the callers' sake; android.media.MediaPlayer loads and parses the Uri itself.
 */
public final class ExtractorMediaSource implements MediaSource {

    /** Receives load events; no events are reported. */
    public interface EventListener {
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
