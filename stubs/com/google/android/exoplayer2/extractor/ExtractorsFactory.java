// Small stand-in for ExoPlayer 2's ExtractorsFactory, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
