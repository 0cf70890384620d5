/*
 * Exercises the Screenshots tab of MainActivity. ScreenshotsFragment lists images and subfolders
 * of MyScreenshot newest first. A click opens a folder or ViewImageActivity, and each cell's popup
 * menu offers open, rename, download, delete, share and cancel. Helpers write real PNG files with
 * chosen modification times, start MainActivity on that tab, and lay out the RecyclerView so there
 * are cells to click. names reads fragment.gridItems only after checking that the adapter shows
 * the same count.
 */
package com.evbenex.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evbenex.recorder.bus.ScreenshotUpdatedEvent;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Screenshots tab: ScreenshotsFragment with MyGridAdapter and its cell menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotsGridTest {
    /**
     * Row positions in the cell popup menu, passed to performItemClick.
     */
    private static final int OPEN = 0, RENAME = 1, DOWNLOAD = 2, DELETE = 3, SHARE = 4, CANCEL = 5;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File folder = new File(AppUtils.getImagesFolderPath(app), "MyScreenshot");
    private ActivityController<MainActivity> main;
    private ScreenshotsFragment fragment;

    @Before
    public void forgetFileRoots() {
        // FileProvider caches resolved path roots in a static map keyed by authority. Clearing it
        // makes each test resolve them against its own application's directories.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void close() {
        if (main != null) main.destroy();
    }

    @Test
    public void gridShowsImagesAndFoldersNewestFirstAndOpensThem() throws IOException {
        File sub = new File(folder, "sub");
        image(new File(sub, "inner.png"), 1);
        // Set after inner.png is written, since adding a child changes a folder's time. 1_000_000
        // ms is older than a.jpg and b.jpg, so sub sorts last.
        sub.setLastModified(1_000_000);
        image(new File(folder, "a.jpg"), 2);
        image(new File(folder, "b.png"), 3);
        // This empty text file must not be listed; only images and folders are shown.
        new FileOutputStream(new File(folder, "notes.txt")).close();
        start();
        // b.png at 1_003_000 ms comes before a.jpg at 1_002_000, and sub at 1_000_000 comes last.
        assertArrayEquals(new String[]{"b.png", "a.jpg", "sub"}, names());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.noSS).getVisibility());

        // Position 2 is sub; clicking a folder replaces the list with its contents.
        cell(2).performClick();
        assertArrayEquals(new String[]{"inner.png"}, names());
        cell(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), opened.getComponent().getClassName());
        // The full path of the image travels in the image extra.
        assertEquals(new File(sub, "inner.png").getPath(), opened.getStringExtra("image"));

        image(new File(folder, "c.jpg"), 4);
        // Posting the update makes the fragment rescan from MyScreenshot, so c.jpg at 1_004_000 ms
        // now comes first.
        EventBus.getDefault().post(new ScreenshotUpdatedEvent(null, true));
        assertArrayEquals(new String[]{"c.jpg", "b.png", "a.jpg", "sub"}, names());
    }

    @Test
    public void noFolderShowsTheEmptyText() {
        start();
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.noSS).getVisibility());
    }

    @Test
    public void menuOpensDownloadsSharesAndCancels() throws IOException {
        File a = image(new File(folder, "a.jpg"), 1);
        start();
        menu(0, OPEN);
        assertEquals(a.getPath(), shadowOf(app).getNextStartedActivity().getStringExtra("image"));

        menu(0, DOWNLOAD);
        // Download copies the file into the public Pictures directory under the same name; an
        // equal length shows the whole file was copied.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg");
        assertEquals(a.length(), copy.length());
        assertEquals(app.getString(R.string.download_image_success), ShadowToast.getTextOfLatestToast());

        menu(0, SHARE);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose EXTRA_STREAM list holds the file's FileProvider
        // Uri under this authority.
        ArrayList<Uri> streams = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(FileProvider.getUriForFile(app, "com.evbenex.recorder.fileprovider", a), streams.get(0));

        menu(0, CANCEL);
        // Cancel only closes the menu: nothing is started and the list is unchanged.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertArrayEquals(new String[]{"a.jpg"}, names());
    }

    @Test
    public void menuRenamesUnlessTheNameIsTakenAndDeletes() throws IOException {
        image(new File(folder, "a.jpg"), 1);
        image(new File(folder, "b.jpg"), 2);
        start();
        // Position 1 is a.jpg because b.jpg is newer. The typed name keeps the old extension, so b
        // collides with b.jpg, a toast reports it, and a.jpg stays.
        rename(1, "b");
        assertEquals("A file named b.jpg already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "a.jpg").exists());
        rename(1, "holiday");
        assertTrue(new File(folder, "holiday.jpg").exists());
        assertFalse(new File(folder, "a.jpg").exists());

        // Deletes the first cell twice, confirming each time. left is how many files should
        // remain, first 1 and then 0, both on disk and in the grid.
        for (int left = 1; left >= 0; left--) {
            menu(0, DELETE);
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(left, folder.list().length);
            assertEquals(left, names().length);
        }
        // With the folder empty, the noSS text shows again.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.noSS).getVisibility());
    }

    @Test
    public void renameInASubfolderKeepsTheImageThere() throws IOException {
        File sub = new File(folder, "sub");
        image(new File(sub, "inner.jpg"), 1);
        start();
        // sub is the only entry, so it is cell 0; after it opens, cell 0 is inner.jpg.
        cell(0).performClick();
        rename(0, "beach");
        assertTrue(new File(sub, "beach.jpg").exists());
        // Renaming keeps the parent folder: beach.jpg appears inside sub, not in MyScreenshot.
        assertFalse(new File(folder, "beach.jpg").exists());
    }

    /** An 800x800 PNG, modified at the given second. */
    private static File image(File file, int second) throws IOException {
        // Creates any missing parent folders so images can be written into subfolders.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Times are in milliseconds: second 3 gives 1_003_000, so a larger second means a newer
        // file.
        file.setLastModified(1_000_000L + second * 1000L);
        return file;
    }

    private void start() {
        // viewpager_position 2 selects the Screenshots tab. The loop then picks the
        // ScreenshotsFragment out of the attached fragments.
        Intent intent = new Intent(app, MainActivity.class).putExtra("viewpager_position", 2);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ScreenshotsFragment) fragment = (ScreenshotsFragment) f;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView grid() {
        // Idles first so pending reloads and dialog actions reach the views.
        idle();
        RecyclerView grid = fragment.getView().findViewById(R.id.gridView);
        // An explicit measure and layout at 320 by 2000 makes the RecyclerView bind view holders,
        // so findViewHolderForAdapterPosition has cells to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 2000);
        return grid;
    }

    private String[] names() {
        // The adapter must show exactly the fragment's gridItems before their names are read.
        assertEquals(fragment.gridItems.size(), grid().getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (GridViewItem item : fragment.gridItems) names.add(new File(item.getPath()).getName());
        return names.toArray(new String[0]);
    }

    private View cell(int position) {
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private void menu(int position, int item) {
        cell(position).findViewById(R.id.grid_more).performClick();
        // The popup's content view is the ListView of menu rows; clicking a row by position runs
        // its action.
        ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        list.performItemClick(null, item, item);
    }

    private void rename(int position, String name) {
        menu(position, RENAME);
        // The rename dialog is a framework AlertDialog, so it is found through ShadowAlertDialog,
        // unlike the AppCompat dialog used for delete.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.new_name)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
