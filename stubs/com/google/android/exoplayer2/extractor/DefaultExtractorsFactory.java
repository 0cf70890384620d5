// Small stand-in for ExoPlayer 2's DefaultExtractorsFactory, because no package registry here serves ExoPlayer.
// android.media.MediaPlayer parses the media itself, so this holds nothing.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {
}
