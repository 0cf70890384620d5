// Small stand-in for ExoPlayer 2's DefaultLoadControl, because no package registry here serves ExoPlayer.
// android.media.MediaPlayer does its own buffering, so this holds no settings.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
