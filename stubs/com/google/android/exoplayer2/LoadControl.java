// Small stand-in for ExoPlayer 2's LoadControl, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2;

public interface LoadControl {
}
