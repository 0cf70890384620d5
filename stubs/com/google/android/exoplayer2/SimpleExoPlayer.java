// Small stand-in for ExoPlayer 2's SimpleExoPlayer, because no package registry here serves
// ExoPlayer; it hands playback to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays a {@link MediaSource}'s Uri with an {@link android.media.MediaPlayer}. As with ExoPlayer,
 * the outcome of {@link #prepare(MediaSource)} and playback errors reach the listeners later, from
 * the main looper; other state changes are reported on the calling thread.
 */
public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    /** Delivers prepare outcomes and errors; stop and release drop those not yet delivered. */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer mediaPlayer;
    /** True while mediaPlayer is prepared and has not failed, been stopped or released. */
    private boolean prepared;
    private Surface surface;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Releases any earlier MediaPlayer, then creates a new one for the source's Uri and prepares
     * it. After this returns, the main looper reports the player ready and starts it if
     * play-when-ready is set, or reports a failure through
     * {@link Player.EventListener#onPlayerError} and leaves the player idle.
     */
    public void prepare(MediaSource mediaSource) {
        releaseMediaPlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) {
                    setPlaybackState(STATE_ENDED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    prepared = false;
                    fail(new IOException("MediaPlayer error: what=" + what + ", extra=" + extra));
                }
                return true;
            }
        });
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setLooping(repeatMode != REPEAT_MODE_OFF);
        setPlaybackState(STATE_BUFFERING);
        try {
            player.setDataSource(context, mediaSource.getUri());
            // MediaPlayer.prepare() blocks this thread until the media is ready, unlike ExoPlayer,
            // whose prepare returns at once and loads in the background.
            player.prepare();
        } catch (IOException | RuntimeException e) {
            fail(e);
            return;
        }
        prepared = true;
        handler.post(() -> {
            setPlaybackState(STATE_READY);
            // A listener may have stopped or re-prepared the player from the state callback.
            if (playWhenReady && prepared && player == mediaPlayer) {
                player.start();
            }
        });
    }

    /** Starts or pauses playback once the media is prepared. */
    public void setPlayWhenReady(boolean playWhenReady) {
        boolean changed = this.playWhenReady != playWhenReady;
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            } else if (!playWhenReady && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        if (changed) {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    /** Sets the repeat mode; {@link Player#REPEAT_MODE_OFF} turns MediaPlayer looping off. */
    public void setRepeatMode(int repeatMode) {
        boolean changed = this.repeatMode != repeatMode;
        this.repeatMode = repeatMode;
        if (prepared) {
            mediaPlayer.setLooping(repeatMode != REPEAT_MODE_OFF);
        }
        if (changed) {
            for (Player.EventListener listener : listeners) {
                listener.onRepeatModeChanged(repeatMode);
            }
        }
    }

    /**
     * Sets the surface the video is drawn on, or null to detach it. The surface is kept for
     * media prepared later.
     */
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    /** Stops playback and resets the MediaPlayer; the player is idle until prepared again. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            if (prepared) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
        }
        prepared = false;
        setPlaybackState(STATE_IDLE);
    }

    /** Releases the MediaPlayer. */
    public void release() {
        releaseMediaPlayer();
        playbackState = STATE_IDLE;
    }

    private void releaseMediaPlayer() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    private void fail(Exception cause) {
        handler.post(() -> {
            setPlaybackState(STATE_IDLE);
            ExoPlaybackException error = new ExoPlaybackException(cause);
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }
}
