// Small stand-in for ExoPlayer 2's DefaultDataSourceFactory, because no package registry here serves ExoPlayer.
// android.media.MediaPlayer opens the media itself, so this only holds its arguments.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final String userAgent;
    private final BandwidthMeter bandwidthMeter;

    public DefaultDataSourceFactory(Context context, String userAgent, BandwidthMeter bandwidthMeter) {
        this.context = context;
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }
}
