/*
 * Robolectric tests of how MainActivity starts. They check its three-page ViewPager, the page
 * chosen by the "viewpager_position" extra, and the forwarding of a video viewed from another app
 * to MediaPlayerActivity. One test also draws the launched window into a PNG file. Another calls
 * HomeFragment.getFilePath directly on a fragment that is never attached, to test how file and
 * content URIs are turned into paths.
 */
package com.evbenex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: MainActivity with its three pages; the launched screen is written to target/screens/main.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startShowsThreePagesAndWritesTheScreen() throws Exception {
        // With no extra, the pager opens on page 0 (Home), and the launch button on that page is
        // visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Home", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Movies", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Screenshots", pager.getAdapter().getPageTitle(2).toString());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.button_launch).isShown());

        View decor = activity.getWindow().getDecorView();
        // The check box's tick is animated; the picture shows where the animation ends.
        decor.jumpDrawablesToCurrentState();
        // The bitmap matches the decor view's laid-out size, which setup() has already measured.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory; mkdirs() creates it on the first
        // run and does nothing once it exists.
        File screens = new File("target/screens");
        screens.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(screens, "main.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void viewpagerPositionExtraPicksTheTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("viewpager_position", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void videoViewedFromAnotherAppOpensThePlayer() {
        Uri uri = Uri.parse("file:///sdcard/Download/clip.mp4");
        // The URI arrives in two ways: as the intent's data with a type, or as an EXTRA_STREAM
        // with only a type. Both must give the same FilePath.
        for (Intent intent : new Intent[]{new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4"),
                new Intent(Intent.ACTION_VIEW).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri)}) {
            // Each activity is destroyed before the next loop pass, and getNextStartedActivity
            // takes the started intent off the queue, so each pass reads only its own.
            Robolectric.buildActivity(MainActivity.class, intent).setup().pause().stop().destroy();
            Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
            assertEquals("/sdcard/Download/clip.mp4", play.getStringExtra("FilePath"));
        }
    }

    @Test
    public void getFilePathTakesFileUrisAndNoDriveOrUnresolvedContent() {
        // The fragment is not attached, so getFilePath works from the context it is given.
        HomeFragment home = HomeFragment.newInstance(0);
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("/sdcard/a.mp4", home.getFilePath(context, Uri.parse("file:///sdcard/a.mp4")));
        // A drive document URI gives null, and so does a media content URI with nothing behind it
        // in the test content resolver.
        assertNull(home.getFilePath(context, Uri.parse("content://com.google.android.apps.docs.storage/document/1")));
        assertNull(home.getFilePath(context, Uri.parse("content://media/external/video/media/9")));
    }
}
