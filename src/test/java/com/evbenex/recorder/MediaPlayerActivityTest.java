/*
 * Robolectric tests for MediaPlayerActivity. They check that it plays the path in the "FilePath"
 * extra with a MediaPlayer, follows pause and resume, releases the player when destroyed, and
 * recovers from playback errors. Before each test, media info is registered for the path and a
 * create listener gathers the shadow of every MediaPlayer made, in order of creation. The tests
 * then read the count and states of those players. The error tests fire the shadow's error
 * listener and step the main looper to watch the retry. With no FilePath the activity makes no
 * player.
 */
package com.evbenex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** Playing a video: MediaPlayerActivity hands FilePath to android.media.MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
    private static final String PATH = "/sdcard/Movies/clip.mp4";
    private DataSource source;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void watchPlayers() {
        // This DataSource is built from the same path string the activity receives, so it matches
        // the source set on the player.
        source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(PATH));
        // The shadow needs media info for a source before it will accept it; here the duration is
        // 5000 ms and preparation has no delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The list keeps players in creation order, so index 0 is the first player and index 1 is
        // any retry.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private Intent play() {
        return new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class).putExtra("FilePath", PATH);
    }

    private ActivityController<MediaPlayerActivity> start(Intent intent) {
        return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
    }

    @Test
    public void playsTheFilePausesResumesAndReleases() {
        ActivityController<MediaPlayerActivity> controller = start(play());
        assertEquals(1, players.size());
        ShadowMediaPlayer player = players.get(0);
        assertEquals(source, player.getDataSource());
        assertEquals(State.STARTED, player.getState());

        controller.pause();
        assertEquals(State.PAUSED, player.getState());
        controller.resume();
        assertEquals(State.STARTED, player.getState());
        // Destroying the activity releases the player, which puts the shadow in END.
        controller.pause().stop().destroy();
        assertEquals(State.END, player.getState());
    }

    @Test
    public void playbackErrorPreparesTheSameSourceAgain() {
        start(play());
        players.get(0).invokeErrorListener(1, 0);
        // The retry is posted rather than run inside the error callback, so only one player exists
        // until the looper runs.
        assertEquals(1, players.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, players.size());
        assertEquals(State.END, players.get(0).getState());
        assertEquals(source, players.get(1).getDataSource());
        assertEquals(State.STARTED, players.get(1).getState());
    }

    @Test
    public void aFileRemovedWhilePlayingIsRetriedOnceThenTheUserIsTold() {
        ActivityController<MediaPlayerActivity> controller = start(play());
        // From now on, setting this source on a player throws FileNotFoundException, which is what
        // a file removed during playback looks like.
        ShadowMediaPlayer.addException(source, new FileNotFoundException(PATH));
        players.get(0).invokeErrorListener(1, 0);
        // Only five tasks are run instead of idling, so a retry that kept repeating could not hang
        // the test; two players in the end means exactly one retry.
        for (int task = 0; task < 5; task++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(2, players.size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_cannot_play),
                ShadowToast.getTextOfLatestToast());
        // After the message is shown the activity stays open.
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void withoutFilePathNoPlayerIsMade() {
        start(new Intent(RuntimeEnvironment.getApplication(), MediaPlayerActivity.class));
        assertTrue(players.isEmpty());
    }
}
