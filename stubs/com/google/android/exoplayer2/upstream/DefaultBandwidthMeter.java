// Small stand-in for ExoPlayer 2's DefaultBandwidthMeter, because no package registry here serves ExoPlayer.
// android.media.MediaPlayer does its own loading, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements BandwidthMeter {
}
