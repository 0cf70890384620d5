/*
 * Tests VideoPopupActivity, both as shown after a recording and as opened from the Movies page.
 * Before each test a small rec.mp4 is written under MyRecording, and the test registers on
 * EventBus to count MovieUpdatedEvent posts. The rec.txt side files in the description and
 * date-time folders are read back to check what Home, Share and Save write. ScanCallsBack makes
 * the media scan report a fixed content Uri at once, so the share intent can be checked.
 */
package com.evbenex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evbenex.recorder.bus.MovieUpdatedEvent;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The popup after a recording, and the same popup opened from the Movies page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoPopupActivityTest.ScanCallsBack.class)
public class VideoPopupActivityTest {
    /**
     * The fixed Uri every scan reports, so the share test can compare EXTRA_STREAM with it.
     */
    static final Uri SCANNED = Uri.parse("content://media/external/video/media/7");

    /** The system's media scanner: reports the scanned file with its content Uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScanCallsBack {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Calls back synchronously with the first path, so the share intent exists as soon as
            // the click returns.
            callback.onScanCompleted(paths[0], SCANNED);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private File video;
    private int movieUpdates;

    @Subscribe
    public void onMovieUpdated(MovieUpdatedEvent event) {
        // Counts posts; the delete test expects exactly one.
        movieUpdates++;
    }

    @Before
    public void makeVideo() throws Exception {
        video = new File(AppUtils.getMoviesFolderPath(app) + "/MyRecording", "rec.mp4");
        video.getParentFile().mkdirs();
        // Three bytes are enough, since the file only needs to exist.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // Registered in setup; unregister stops a finished test instance from receiving later
        // posts.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private VideoPopupActivity popup(Intent intent) {
        return Robolectric.buildActivity(VideoPopupActivity.class, intent).setup().get();
    }

    private VideoPopupActivity afterRecording(String description) {
        // filePath is the extra that names the recording.
        VideoPopupActivity activity = popup(new Intent(app, VideoPopupActivity.class).putExtra("filePath", video.getPath()));
        ((EditText) activity.findViewById(R.id.et_desc)).setText(description);
        return activity;
    }

    private String read(String folder) throws Exception {
        // Side files reuse the video's base name with .txt.
        return new String(Files.readAllBytes(new File(folder, "rec.txt").toPath()), StandardCharsets.UTF_8);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void homeSavesTheSideFilesAndOpensMain() throws Exception {
        // The surrounding spaces must be trimmed in the saved description.
        VideoPopupActivity activity = afterRecording(" My trip ");
        assertEquals("rec.mp4", ((TextView) activity.findViewById(R.id.tv_filename)).getText().toString());
        assertTrue(activity.findViewById(R.id.et_desc).isShown());
        // Save is hidden after a recording; it appears only when the popup is opened from the
        // Movies page.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save).getVisibility());

        activity.findViewById(R.id.btn_home).performClick();
        assertEquals("My trip", read(AppUtils.getDescriptionFolderPath(app)));
        // The saved time must match a four-digit year, a dash, a non-space month part, a dash, a
        // two-digit day and hh:mm:ss.
        assertTrue(read(AppUtils.getDateTimeFolderPath(app)).matches("\\d{4}-\\S+-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSavesAndOpensTheChooserWithDescriptionOrDefaultText() throws Exception {
        VideoPopupActivity activity = afterRecording("Goal!");
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals("Goal!", read(AppUtils.getDescriptionFolderPath(app)));
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the description, then " via ", then the app's store link.
        assertEquals("Goal! via https://play.google.com/store/apps/details?id=com.evbenex.recorder", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(SCANNED, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(activity.isFinishing());

        // Deleted so the check below proves that an empty description writes no side file.
        new File(AppUtils.getDescriptionFolderPath(app), "rec.txt").delete();
        afterRecording("").findViewById(R.id.btn_share).performClick();
        share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no description, default text beginning "A movie recorded in " is used instead.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("A movie recorded in "));
        assertFalse(new File(AppUtils.getDescriptionFolderPath(app), "rec.txt").exists());
    }

    @Test
    public void playOpensThePlayerWithFilePath() {
        afterRecording("").findViewById(R.id.btn_play).performClick();
        Intent play = nextStarted();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player takes the path under FilePath, with a capital F, unlike the popup's filePath.
        assertEquals(video.getPath(), play.getStringExtra("FilePath"));
    }

    @Test
    public void confirmedDeleteRemovesTheFileAndPostsTheUpdate() {
        VideoPopupActivity activity = afterRecording("");
        // Confirming the dialog and then idling must remove the file, post one MovieUpdatedEvent
        // and finish the activity.
        activity.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(1, movieUpdates);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyOrMissingPathShowsOnlyTheStatus() {
        // Covers two cases, no extra at all and a path to a missing file. Each must show only the
        // status text, hide the description field and leave the file name empty.
        for (Intent intent : new Intent[]{new Intent(app, VideoPopupActivity.class),
                new Intent(app, VideoPopupActivity.class).putExtra("filePath", video.getPath() + ".gone")}) {
            VideoPopupActivity activity = popup(intent);
            assertTrue(activity.findViewById(R.id.tv_status).isShown());
            assertFalse(activity.findViewById(R.id.et_desc).isShown());
            assertEquals("", ((TextView) activity.findViewById(R.id.tv_filename)).getText().toString());
        }
    }

    @Test
    public void fromMoviesThePresetDescriptionIsSelectedAndSaveWritesTheEdit() throws Exception {
        // With fromMovie, Save and Cancel show and the preset description is fully selected, from
        // 0 to 8, the length of "Old text".
        VideoPopupActivity activity = popup(new Intent(app, VideoPopupActivity.class).putExtra("filePath", video.getPath())
                .putExtra("description", "Old text").putExtra("fromMovie", true));
        EditText desc = activity.findViewById(R.id.et_desc);
        assertTrue(activity.findViewById(R.id.btn_save).isShown());
        assertTrue(activity.findViewById(R.id.btn_cancel).isShown());
        assertEquals("Old text", desc.getText().toString());
        assertEquals(0, desc.getSelectionStart());
        assertEquals(8, desc.getSelectionEnd());

        desc.setText("New text");
        // Save writes the edited text to rec.txt and finishes the activity.
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("New text", read(AppUtils.getDescriptionFolderPath(app)));
        assertTrue(activity.isFinishing());
    }
}
