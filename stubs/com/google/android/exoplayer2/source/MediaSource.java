// Small stand-in for ExoPlayer 2's MediaSource, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/**
 * Media that a player can prepare.
 */
public interface MediaSource {

    /** Returns the Uri of the media to play. */
    Uri getUri();
}
