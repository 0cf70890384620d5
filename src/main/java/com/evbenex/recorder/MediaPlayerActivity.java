/*
 * Plays one media file, whose path comes from the "FilePath" intent extra, in an ExoPlayer view
 * with on-screen controls. onCreate builds the player through setupPlayer only when that extra is
 * present. setupPlayer wires the player to the view, prepares a single-pass source and attaches a
 * listener that restarts playback after an error once the source has reached the ready state. The
 * lifecycle methods then pause, resume and finally release that one player, each guarded by a null
 * check because the player may never have been created.
 */
package com.evbenex.recorder;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class MediaPlayerActivity extends AppCompatActivity {
	/**
	 * Tag used by most log calls in this class.
	 */
	String TAG = "MediaPlayerActivity";
	private SimpleExoPlayerView simpleExoPlayerView;
	private SimpleExoPlayer player;
	/** True once the source has been ready since the last retry; only then is an error retried. */
	private boolean readySinceRetry;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_player);
		// Without the extra, no player is created, so player stays null and the later lifecycle
		// methods do nothing.
		if (getIntent() != null && getIntent().hasExtra("FilePath")) {
			String filePath = getIntent().getStringExtra("FilePath");
			Log.e("TAG", "FilePath at exoplayer " + filePath);
			setupPlayer(filePath);
		}
	}

	void setupPlayer(String filePath) {
		BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

		// The adaptive factory lets DefaultTrackSelector choose among tracks using the bandwidth
		// estimates from bandwidthMeter.
		TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

		// Create the player
		player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(videoTrackSelectionFactory), new DefaultLoadControl());

		// Bind the player to the view.
		simpleExoPlayerView = findViewById(R.id.player_view);
		simpleExoPlayerView.setVisibility(View.VISIBLE);

		// FIXED_WIDTH keeps the view's width and sets its height from the video's aspect ratio.
		simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
		// 3600000 ms is one hour, so the controls stay visible for an hour after the last touch.
		simpleExoPlayerView.setControllerShowTimeoutMs(3600000);
		simpleExoPlayerView.setUseController(true);
		simpleExoPlayerView.requestFocus();
		// Repetition is left to the LoopingMediaSource below, whose count of 1 plays the media
		// once.
		player.setRepeatMode(Player.REPEAT_MODE_OFF);
		simpleExoPlayerView.setPlayer(player);

		// A plain path parses to a URI with no scheme, which DefaultDataSourceFactory's data
		// source reads as a local file.
		Uri videoURI = Uri.parse(filePath);

		// Measures bandwidth during playback. Can be null if not required.
		DefaultBandwidthMeter dataBandwidthMeter = new DefaultBandwidthMeter();
		// Produces DataSource instances through which media data is loaded.
		DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer2example"), dataBandwidthMeter);
		// Produces Extractor instances for parsing the media data.
		ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

		// This is the MediaSource representing the media to be played.
		ExtractorMediaSource videoSource = new ExtractorMediaSource(videoURI, dataSourceFactory, extractorsFactory, null, null);
		// Prepare the player with the source.
		LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource, 1);
		// The same loopingSource instance is captured by the listener below so an error can
		// prepare it again.
		player.prepare(loopingSource);

		// Only the error and state callbacks affect behaviour; the rest either log or do nothing.
		player.addListener(new ExoPlayer.EventListener() {
			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

			}

			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
				Log.v(TAG, "Listener-onTracksChanged...");
			}

			@Override
			public void onLoadingChanged(boolean isLoading) {
				Log.v(TAG, "Listener-onLoadingChanged...isLoading:" + isLoading);
			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
				Log.v(TAG, "Listener-onPlayerStateChanged..." + playbackState);
				// Only STATE_READY sets the flag, so it stays true through later buffering or
				// ended states until an error clears it.
				if (playbackState == Player.STATE_READY) {
					readySinceRetry = true;
				}
			}

			@Override
			public void onRepeatModeChanged(int repeatMode) {
				Log.v(TAG, "Listener-onRepeatModeChanged...");
			}

			@Override
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

			}

			@Override
			public void onPlayerError(ExoPlaybackException error) {
				Log.v(TAG, "Listener-onPlayerError...");
				// A playback error stops the player. If the source was ready since the last retry,
				// it is prepared again and resumes; a source that fails again before it is ready
				// is not retried, and the user is told.
				player.stop();
				if (readySinceRetry) {
					readySinceRetry = false;
					// prepare(source) resets the position, so a retried file plays again from its
					// start rather than from where it failed.
					player.prepare(loopingSource);
					player.setPlayWhenReady(true);
				} else {
					// The flag is already false here, so each later error also ends in this
					// message unless the source becomes ready again.
					Toast.makeText(MediaPlayerActivity.this, R.string.video_cannot_play, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onPositionDiscontinuity(int reason) {

			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
				Log.v(TAG, "Listener-onPlaybackParametersChanged...");
			}

			@Override
			public void onSeekProcessed() {

			}
		});
		// Playback starts on its own as soon as the prepared source is ready.
		player.setPlayWhenReady(true); //run file/link when ready to play.
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (player != null) {
				// On first launch this runs right after onCreate and repeats the
				// setPlayWhenReady(true) already done in setupPlayer.
				player.setPlayWhenReady(true);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (player != null) {
				// Only pauses; the position and buffered data are kept for onResume.
				player.setPlayWhenReady(false);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (player != null) {
				player.stop();
				// release frees the player's decoders and threads, and nulling the field makes any
				// later null checks skip the player.
				player.release();
				player = null;
				Log.e("TAGG", "Release Exo player");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
}
