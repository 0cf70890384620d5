/*
 * Drives FloatingWidgetService under Robolectric and checks what the user would see and what it
 * records. Each test starts the service through a ServiceController and finds widget views among
 * the windows it added. It presses or drags those views and advances the paused main looper to run
 * timers. Results are read from the LastRecorder shadow, the activities started on the
 * application, the MovieUpdatedEvent count and the default shared preferences. Static state
 * outlives a test: the AppUtils consent, LastRecorder.last, the FileProvider cache and the
 * EventBus registration. setUp and tearDown reset all four so that tests do not depend on their
 * order.
 */
package com.evbenex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.evbenex.recorder.bus.MovieUpdatedEvent;
import com.evbenex.recorder.bus.ScreenshotUpdatedEvent;
import com.evbenex.recorder.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The floating widget: launch and close, gestures, recording, pause, notification, share, menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FloatingWidgetServiceTest.LastRecorder.class)
public class FloatingWidgetServiceTest {

    /** The host's MediaRecorder, remembering the last one given an output file. */
    @Implements(MediaRecorder.class)
    public static class LastRecorder extends ShadowMediaRecorder {
        /**
         * Static because Robolectric creates the shadow instances. It is reset to null in setUp,
         * so an assertNull on it shows that no recorder got an output file during the current
         * test.
         */
        static LastRecorder last;

        /**
         * The recorder given an output path is the one set up for a recording. Calling super keeps
         * ShadowMediaRecorder's own tracking, so getOutputPath, getState and the encoder getters
         * still report real values.
         */
        @Implementation
        @Override
        protected void setOutputFile(String path) {
            last = this;
            super.setOutputFile(path);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only while this test is registered on the default bus; tests expect one entry per
     * finished recording.
     */
    private final List<MovieUpdatedEvent> movieUpdates = new ArrayList<>();
    private ServiceController<FloatingWidgetService> controller;
    private ActivityController<MainActivity> main;

    @Subscribe
    public void onMovieUpdated(MovieUpdatedEvent event) {
        movieUpdates.add(event);
    }

    @Before
    public void setUp() {
        // Without this, a consent left by an earlier test would let start(null) record in tests
        // that expect no consent.
        AppUtils.setDataFromResult(null);
        LastRecorder.last = null;
        // FileProvider keeps each authority's roots, here the last test's folders.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The service and activity are destroyed before unregistering, so any MovieUpdatedEvent
        // posted during destruction is still delivered here.
        if (controller != null) controller.destroy();
        if (main != null) main.destroy();
        EventBus.getDefault().unregister(this);
        // Cleared again so the static consent does not reach other test classes run in the same
        // process.
        AppUtils.setDataFromResult(null);
    }

    private FloatingWidgetService start(Intent intent) {
        // create() followed by startCommand(flags 0, startId 1) matches a normal system start;
        // intent may be null, as with start(null).
        controller = Robolectric.buildService(FloatingWidgetService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private void startRecorder() {
        // Puts a consent result in AppUtils' static holder before the service exists.
        // recordWithoutAUsableConsentStartsNoRecorder shows that no recording starts without one.
        AppUtils.setDataFromResult(ScreenCaptureConsent.granted());
        start(null);
    }

    /** A view of the widget, found among the windows the service added. */
    private View find(int id) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Searches every root view the service added, in order, and returns the first match. A
        // missing id gives null, so press on it throws a NullPointerException.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View view = window.findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    private void press(int id) {
        find(id).performClick();
    }

    private String timer() {
        return ((TextView) find(R.id.tv_cur_tm)).getText().toString();
    }

    private int iconOf(int id) {
        // Compares the drawable's source resource id, because drawable instances from the same
        // resource are not equal.
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    private void idle(long millis) {
        // Moves the paused main looper's clock forward and runs each task that falls due; delayed
        // posts and timers run only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void touch(long down, long at, int action, int x, int y) {
        // Arguments are downTime, eventTime, action, x, y and metaState 0. Every event goes to the
        // collapse handle.
        find(R.id.collapse_view).dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /** A press on the handle held for 300 ms, moved to (x, y) and released there. */
    private void drag(int x, int y) {
        touch(1000, 1000, MotionEvent.ACTION_DOWN, 10, 10);
        touch(1000, 1100, MotionEvent.ACTION_MOVE, x, y);
        // Runs main-looper tasks that are already due, without moving the clock, between the two
        // moves.
        idle(0);
        touch(1000, 1200, MotionEvent.ACTION_MOVE, x, y);
        touch(1000, 1300, MotionEvent.ACTION_UP, x, y);
    }

    private Point screen() {
        Point size = new Point();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    private int widgetX() {
        // The x of the handle's window LayoutParams, which is where the window manager places the
        // widget.
        return ((WindowManager.LayoutParams) find(R.id.collapse_view).getRootView().getLayoutParams()).x;
    }

    /** Picks a value of one of the recorder preferences in SettingActivity. */
    private void choose(String key, String value) {
        // setup() runs create, start and resume, so the settings fragment is committed and can be
        // found.
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.get()
                .getSupportFragmentManager().findFragmentById(R.id.settings_container);
        ((ListPreference) fragment.findPreference(key)).setValue(value);
        settings.destroy();
    }

    /** The intent shared through the chooser that the idle share button opens. */
    private Intent share() {
        // Empties the queue, so the next started activity is the chooser from this press and not
        // an earlier popup or activity.
        shadowOf(app).clearNextStartedActivities();
        press(R.id.rl_play_pause);
        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as its EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void homeLaunchStartsTheWidgetAndCloseEndsTheRecordingAndTheService() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Button launch = main.get().findViewById(R.id.button_launch);
        launch.performClick();
        assertEquals(app.getString(R.string.close), launch.getText().toString());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWidgetService.class.getName(), started.getComponent().getClassName());

        AppUtils.setDataFromResult(ScreenCaptureConsent.granted());
        FloatingWidgetService service = start(started);
        // With consent granted, the first stop-button press starts a recording.
        press(R.id.rl_stop);
        assertTrue(FloatingWidgetService.isRecording());

        // Home built again while the widget runs: its button reads Close and the first press closes.
        main.destroy();
        // A fake running-services list, so the rebuilt MainActivity finds the service running and
        // labels its button Close.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FloatingWidgetService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        launch = main.get().findViewById(R.id.button_launch);
        assertEquals(app.getString(R.string.close), launch.getText().toString());
        launch.performClick();
        assertEquals(app.getString(R.string.launch), launch.getText().toString());
        // Closing must start no service. The later checks expect the recorder released, exactly
        // one movie update and a stop by the service itself.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(FloatingWidgetService.isRecording());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, LastRecorder.last.getState());
        assertEquals(1, movieUpdates.size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theArcShowsBrieflyThenTapsToggleItAndADragDocksToTheNearerSide() {
        start(null);
        // Two windows are expected from a single start.
        assertEquals(2, ((ShadowWindowManagerImpl) Shadow.extract(
                app.getSystemService(Context.WINDOW_SERVICE))).getViews().size());
        View arc = find(R.id.expanded_container);
        idle(1000);
        // The arc is still shown after 1 s and hidden by 4 s; two short taps of 50 ms then show it
        // and hide it again.
        assertEquals(View.VISIBLE, arc.getVisibility());
        idle(3000);
        assertEquals(View.GONE, arc.getVisibility());
        touch(0, 0, MotionEvent.ACTION_DOWN, 10, 10);
        touch(0, 50, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.VISIBLE, arc.getVisibility());
        touch(100, 100, MotionEvent.ACTION_DOWN, 10, 10);
        touch(100, 150, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.GONE, arc.getVisibility());

        Point screen = screen();
        // Dropped a quarter of the way across, the widget should dock at x 0. At three quarters it
        // should dock flush right: on a 480 px screen with a 60 px wide widget that is x 420.
        // idle(600) lets the move finish.
        drag(screen.x / 4, 200);
        idle(600);
        assertEquals(0, widgetX());
        drag(screen.x * 3 / 4, 200);
        idle(600);
        assertEquals(screen.x - find(R.id.collapse_view).getRootView().getWidth(), widgetX());
    }

    @Test
    public void dropOnTheRemoveTargetStopsTheServiceAndOpensMovies() {
        FloatingWidgetService service = start(null);
        Point screen = screen();
        // A drop at bottom centre, 10 px above the edge, is expected to close the widget. The
        // activity it opens must carry viewpager_position 1; the default 0 makes an absent extra
        // fail.
        drag(screen.x / 2, screen.y - 10);
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent intent = nextActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("viewpager_position", 0));
    }

    @Test
    public void recordUsesTheStoredChoicesAndStopOpensThePopupWithTheFile() {
        // apply() updates the in-memory values at once, so the service reads them without waiting
        // for the disk write.
        prefs().edit().putString("key_video_fps", "3").putString("key_video_bitrate", "6")
                .putString("key_video_resolution", "1").putBoolean("key_record_audio", false).apply();
        choose("key_video_encoder", "3");
        choose("key_output_format", "2");
        startRecorder();
        press(R.id.rl_stop);

        LastRecorder recorder = LastRecorder.last;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // Expected mapping of the stored choices: fps "3" gives 30, bitrate "6" gives 2500000,
        // resolution "1" gives 1280x720 (index 1 of AppUtils.getResolutionValues), encoder "3"
        // gives HEVC and format "2" gives THREE_GPP with a .3gp name. Audio off leaves the audio
        // bit rate at 0.
        assertEquals(30, recorder.getVideoFrameRate());
        assertEquals(2500000, recorder.getVideoEncodingBitRate());
        assertEquals(1280, recorder.getVideoWidth());
        assertEquals(720, recorder.getVideoHeight());
        assertEquals(MediaRecorder.VideoEncoder.HEVC, recorder.getVideoEncoder());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        assertEquals(0, recorder.getAudioEncodingBitRate());
        String folder = AppUtils.getMoviesFolderPath(app) + "/" + app.getString(R.string.my_recording) + "/";
        assertTrue(recorder.getOutputPath(), recorder.getOutputPath().startsWith(folder));
        assertTrue(recorder.getOutputPath().endsWith(".3gp"));
        // Three seconds of looper time should move the timer from 00:00 to 00:03.
        idle(3000);
        assertEquals("00:03", timer());

        press(R.id.rl_stop);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(1, movieUpdates.size());
        Intent popup = nextActivity();
        assertEquals(VideoPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(recorder.getOutputPath(), popup.getStringExtra("filePath"));

        // A third press starts a new recording, and a bitrate choice of "0" should give 4000000.
        prefs().edit().putString("key_video_bitrate", "0").apply();
        press(R.id.rl_stop);
        assertEquals(4000000, LastRecorder.last.getVideoEncodingBitRate());
    }

    @Test
    public void anOutOfRangeResolutionIsClampedToDefaultAndRecordsAtTheDeviceSize() {
        // getResolutionValues has five entries, indexes 0 to 4. The stored "9" is expected to be
        // rewritten to "4", the "Default" entry.
        prefs().edit().putString("key_video_resolution", "9").apply();
        startRecorder();
        press(R.id.rl_stop);
        assertEquals("4", prefs().getString("key_video_resolution", null));
        String[] device = AppUtils.getDeviceResolution().split("x");
        // & ~1 clears the lowest bit, so a device width of 1081 is expected to record at 1080;
        // both sizes are expected even.
        assertEquals(Integer.parseInt(device[0]) & ~1, LastRecorder.last.getVideoWidth());
        assertEquals(Integer.parseInt(device[1]) & ~1, LastRecorder.last.getVideoHeight());
    }

    @Test
    public void recordWithoutAUsableConsentStartsNoRecorder() {
        // First case: no consent at all. The press starts nothing and shows no toast.
        start(null);
        press(R.id.rl_stop);
        assertFalse(FloatingWidgetService.isRecording());
        assertNull(ShadowToast.getLatestToast());
        controller.destroy();

        // Second case: an empty Intent as consent. No recorder gets an output file, and the error
        // toast is shown.
        AppUtils.setDataFromResult(new Intent());
        start(null);
        press(R.id.rl_stop);
        assertFalse(FloatingWidgetService.isRecording());
        assertNull(LastRecorder.last);
        assertEquals("HBRecorderOnError - See Log", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopAfterTheRecorderEndedByItselfStartsNoNewRecording() {
        startRecorder();
        press(R.id.rl_stop);
        String path = LastRecorder.last.getOutputPath();
        // Reads the private static hbRecorder and calls its projection callback's onStop, as when
        // the system ends the capture. The next stop press must start nothing and open the popup
        // with the first path.
        Object recorder = ReflectionHelpers.getStaticField(FloatingWidgetService.class, "hbRecorder");
        ReflectionHelpers.<MediaProjection.Callback>getField(recorder, "projectionCallback").onStop();
        press(R.id.rl_stop);
        assertFalse(FloatingWidgetService.isRecording());
        assertEquals(path, nextActivity().getStringExtra("filePath"));
    }

    @Test
    public void pauseFreezesAndBlinksTheTimerAndResumeGoesOn() {
        startRecorder();
        press(R.id.rl_stop);
        idle(2000);
        // Paused after 2 s: the icon shows play, the timer holds 00:02 and blinks, hidden 1 s
        // later and shown again 1 s after that.
        press(R.id.rl_play_pause);
        assertEquals(R.drawable.play_icon, iconOf(R.id.iv_pause_play));
        idle(1000);
        assertEquals("00:02", timer());
        assertEquals(View.GONE, find(R.id.tv_cur_tm).getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, find(R.id.tv_cur_tm).getVisibility());

        // Resume restores the pause icon, and counting goes on from 00:02 to 00:03.
        press(R.id.rl_play_pause);
        assertEquals(R.drawable.pause_icon, iconOf(R.id.iv_pause_play));
        idle(1000);
        assertEquals("00:03", timer());
        assertTrue(FloatingWidgetService.isRecording());
    }

    @Test
    public void theNotificationRecordActionStartsAndStopsARecording() throws Exception {
        startRecorder();
        // The first action of the last foreground notification is Record. send() delivers its
        // broadcast to NotificationReceiver, which posts the bus event, and idle(0) runs the
        // main-thread work it queues.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Manage your screen recording:", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        Notification.Action record = notification.actions[0];
        assertEquals("Record", record.title.toString());
        record.actionIntent.send();
        idle(0);
        assertTrue(FloatingWidgetService.isRecording());
        assertEquals(R.drawable.stop_icon, iconOf(R.id.iv_stop));

        record.actionIntent.send();
        idle(0);
        assertFalse(FloatingWidgetService.isRecording());
        assertEquals(VideoPopupActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsTheNewScreenshotElseTheLastMovieElseTheAppText() {
        String link = "https://play.google.com/store/apps/details?id=com.evbenex.recorder";
        int year = Calendar.getInstance().get(Calendar.YEAR);
        startRecorder();
        // Before any recording, share sends only the app text with no stream.
        Intent text = share();
        assertEquals(app.getString(R.string.default_msg_while_share, link), text.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(text.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // The first press starts a recording and the second ends it, so a movie file now exists.
        press(R.id.rl_stop);
        press(R.id.rl_stop);
        File movie = new File(LastRecorder.last.getOutputPath());
        Intent plain = share();
        assertEquals(app.getString(R.string.email_text_movie_default, year, "com.evbenex.recorder"),
                plain.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Collections.singletonList(uri(movie)), plain.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // The description side file takes the movie's name with .mp4 replaced by .txt. Its text
        // becomes the message, followed by " via " and the store link.
        String name = movie.getName().replace(".mp4", ".txt");
        AppUtils.saveDescriptionFile(AppUtils.getDescriptionFolderPath(app), name, "My trip");
        assertEquals("My trip via " + link, share().getStringExtra(Intent.EXTRA_TEXT));

        File shot = new File(AppUtils.getImagesFolderPath(app), "MyScreenshot/1.jpg");
        // After a screenshot event, share is expected to send that image and the screenshot text
        // instead of the movie.
        EventBus.getDefault().post(new ScreenshotUpdatedEvent(shot.getPath(), true));
        Intent image = share();
        assertEquals(Collections.singletonList(uri(shot)), image.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(app.getString(R.string.email_text_screenshot_default, year, "com.evbenex.recorder"),
                image.getStringExtra(Intent.EXTRA_TEXT));
    }

    private Uri uri(File file) {
        return FileProvider.getUriForFile(app, "com.evbenex.recorder.fileprovider", file);
    }

    @Test
    public void menuAndSettingsButtonsOpenMainAndSettings() {
        start(null);
        // The rl_menu press is expected to open MainActivity, and the rl_close press
        // SettingActivity.
        press(R.id.rl_menu);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        press(R.id.rl_close);
        assertEquals(SettingActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
