// Small stand-in for ExoPlayer 2's DataSource, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
