/*
 * Robolectric tests for the Movies page, MainActivity's page 1. The tests write small video files
 * into MyRecording under the movies folder and write the description and date side files that the
 * page pairs with them by base name. They then read the RecyclerView rows and drive each row's
 * popup menu, dialogs and buttons. Every test opens the page through openMovies(), directly or
 * through twoRecordings(), so closeThePage() always has a controller to destroy. Results are read
 * back from the file system, from the toasts shown, and from the activities started on the
 * application's shadow.
 */
package com.evbenex.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.evbenex.recorder.bus.MovieUpdatedEvent;
import com.evbenex.recorder.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The Movies page: recordings in <movies>/MyRecording/ and the actions on each row. */
@RunWith(RobolectricTestRunner.class)
public class MoviesFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The list is read from this folder, so the test videos are written into it.
     */
    private final File folder = new File(AppUtils.getMoviesFolderPath(app), "MyRecording");
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;

    private File video(String name, long modified) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        // The file holds 2048 zero bytes, which the row shows as "2 KB".
        Files.write(file.toPath(), new byte[2048]);
        // The modified times set the list order: a newer time puts the file nearer the top.
        file.setLastModified(modified);
        return file;
    }

    /** alpha.mp4 (older, described, 65 s) and beta.mp4 (newer, nothing else), then the Movies page. */
    private File twoRecordings() throws Exception {
        File alpha = video("alpha.mp4", 1_600_000_000_000L);
        video("beta.mp4", 1_700_000_000_000L);
        // The side files are named after the video's base name, alpha.txt for alpha.mp4; that name
        // is how they are matched to the video.
        AppUtils.saveDescriptionFile(AppUtils.getDescriptionFolderPath(app), "alpha.txt", "Beach day");
        AppUtils.saveDateTimeFile(AppUtils.getDateTimeFolderPath(app), "alpha.txt", "2024-Mar-05 14:07:09");
        // 65000 ms is 65 s, which is 1 min 5 s, shown as "01:05".
        ShadowMediaMetadataRetriever.addMetadata(alpha.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        openMovies();
        return alpha;
    }

    private void openMovies() {
        controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("viewpager_position", 1)).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.moviesList);
        // Running the looper lets the posted loading and binding finish, so the row view holders
        // exist when they are looked up.
        idle();
    }

    /** FileProvider keeps each authority's roots, here the last test's folders. */
    @Before
    public void forgetFileRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void closeThePage() {
        // The activity is taken through destroy after each test so the next test starts on a fresh
        // page.
        controller.pause().stop().destroy();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // The position must be bound; otherwise the view holder lookup returns null and this line
        // throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    /** Opens the row's menu and picks the item, as a tap in the shown popup list does. */
    private void pick(int position, int itemId) {
        row(position).findViewById(R.id.menuid).performClick();
        // The popup menu is its own window, and the view most recently added to the window manager
        // is taken to be it.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = listIn(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by id rather than by position, so the menu's order does not
            // matter.
            if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, i);
            }
        }
        idle();
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) return (ListView) view;
        // The search is depth-first and returns the first ListView it finds, or null if the tree
        // has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private AlertDialog confirm() {
        // The cast is to the androidx AlertDialog, the type these row dialogs use.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, so successive calls walk through the started
        // activities in order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listsRecordingsNewestFirstWithTheirDetails() throws Exception {
        twoRecordings();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("beta.mp4", text(0, R.id.txtTitle));
        // beta has no description file, so its description field is empty.
        assertEquals("", text(0, R.id.textDescription));
        assertEquals("alpha.mp4", text(1, R.id.txtTitle));
        assertEquals("2024-Mar-05 14:07:09", text(1, R.id.tvDateTime));
        assertEquals("Beach day", text(1, R.id.textDescription));
        assertEquals("01:05", text(1, R.id.textDuration));
        assertEquals("2 KB", text(1, R.id.textSize));
        assertEquals(View.GONE, activity.findViewById(R.id.noMovies).getVisibility());
    }

    @Test
    public void emptyFolderShowsTheEmptyTextUntilAMovieUpdateReloads() throws Exception {
        openMovies();
        assertTrue(activity.findViewById(R.id.noMovies).isShown());
        video("new.mp4", 1_700_000_000_000L);
        // Posting the event on the default EventBus makes the page reload the folder, and idle()
        // lets that reload finish.
        EventBus.getDefault().post(new MovieUpdatedEvent());
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.noMovies).getVisibility());
    }

    @Test
    public void rowTapAndPlayOpenThePlayer() throws Exception {
        File alpha = twoRecordings();
        row(1).performClick();
        Intent play = nextStarted();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(alpha.getAbsolutePath(), play.getStringExtra("FilePath"));
        pick(1, R.id.MPlay);
        assertEquals(alpha.getAbsolutePath(), nextStarted().getStringExtra("FilePath"));
    }

    @Test
    public void renameRefusesAnExistingNameAndMovesTheSideFiles() throws Exception {
        File alpha = twoRecordings();
        // The new name is typed without an extension; the page adds ".mp4", so "beta" collides
        // with the existing beta.mp4.
        pick(1, R.id.MRename);
        ((EditText) confirmView().findViewById(R.id.new_name)).setText("beta");
        confirm();
        assertEquals("A file named beta.mp4 already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(alpha.exists());

        pick(1, R.id.MRename);
        ((EditText) confirmView().findViewById(R.id.new_name)).setText("gamma");
        // A valid rename moves the video and both side files to the new base name, and row 1 then
        // shows that name.
        confirm();
        assertFalse(alpha.exists());
        assertTrue(new File(folder, "gamma.mp4").exists());
        assertTrue(new File(AppUtils.getDescriptionFolderPath(app), "gamma.txt").exists());
        assertTrue(new File(AppUtils.getDateTimeFolderPath(app), "gamma.txt").exists());
        assertEquals("gamma.mp4", text(1, R.id.txtTitle));
    }

    private View confirmView() {
        // The rename dialog's EditText is found through the decor view of the latest dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndTheRow() throws Exception {
        File alpha = twoRecordings();
        pick(1, R.id.MDelete);
        // Choosing Delete only asks for confirmation; the file stays until the positive button is
        // pressed.
        assertTrue(alpha.exists());
        confirm();
        assertFalse(alpha.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("beta.mp4", text(0, R.id.txtTitle));
    }

    @Test
    public void descriptionShareAndDownloadActOnTheRowsMovie() throws Exception {
        File alpha = twoRecordings();
        pick(1, R.id.MDescription);
        // The description popup receives the row's description and the fromMovie flag.
        Intent popup = nextStarted();
        assertEquals(VideoPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Beach day", popup.getStringExtra("description"));
        assertTrue(popup.getBooleanExtra("fromMovie", false));

        row(1).findViewById(R.id.shareBtn).performClick();
        // The share chooser wraps the real send intent in EXTRA_INTENT, which holds the text and
        // the stream.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Beach day via https://play.google.com/store/apps/details?id=com.evbenex.recorder",
                share.getStringExtra(Intent.EXTRA_TEXT));
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(streams.get(0).toString().endsWith("/alpha.mp4"));

        pick(1, R.id.MDownload);
        // Download copies the recording into the public Movies directory, and the copy must match
        // the original byte for byte.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "alpha.mp4");
        assertArrayEquals(Files.readAllBytes(alpha.toPath()), Files.readAllBytes(copy.toPath()));
    }
}
