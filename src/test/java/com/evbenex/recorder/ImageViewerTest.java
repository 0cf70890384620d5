/*
 * Robolectric tests, with native graphics, for the image viewer, the full-screen view and
 * VideoShareBroadcast's report of a share. The main test writes a small green PNG into the images
 * folder and opens ViewImageActivity on it. It then follows the share chooser, a simulated choice
 * of target reported back through the chooser's result sender, the full-screen activity and the
 * back button. Logs under the tag "TAGGG" are used to see what the receiver reported. Because the
 * FileProvider cache is static, it is emptied before each test.
 */
package com.evbenex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.evbenex.recorder.receivers.VideoShareBroadcast;
import com.evbenex.recorder.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

/** ViewImageActivity, FullScreenImageActivity and the share report of VideoShareBroadcast. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps each authority's roots, here the last test's folders. */
    @Before
    public void forgetFileRoots() {
        // sCache is a private static map, which ReflectionHelpers reads by name so it can be
        // emptied.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void viewerShowsSharesAndOpensFullScreen() throws Exception {
        File file = new File(AppUtils.getImagesFolderPath(app), "shot.jpg");
        // The image is 60×40 and solid green, and it is saved as a lossless PNG at quality 100 so
        // its pixels read back exactly; assertShows depends on this.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, ViewImageActivity.class).putExtra("image", file.getPath());
        // The viewer receives the file path in the "image" extra.
        Activity viewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        ImageView image = viewer.findViewById(R.id.imageView2);
        assertShows(image);

        viewer.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ArrayList<Uri> streams = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The shared stream must be the content URI that FileProvider issues for this file under
        // the recorder's authority.
        assertEquals(FileProvider.getUriForFile(app, "com.evbenex.recorder.fileprovider", file), streams.get(0));

        // The chooser carries an IntentSender for the result; sending it with
        // EXTRA_CHOSEN_COMPONENT stands for the user choosing that app.
        IntentSender report = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        report.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")), null, null);
        // Running the looper delivers the broadcast, so the receiver's log line exists before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("share_movie_via whatsapp"));

        image.performClick();
        Intent full = shadowOf(viewer).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen activity is built from the intent that the tap started, so it receives
        // the same extras the viewer passed.
        Activity fullScreen = Robolectric.buildActivity(FullScreenImageActivity.class, full).setup().get();
        assertShows(fullScreen.findViewById(R.id.fullImage));

        viewer.findViewById(R.id.btnBack).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareReportWithoutExtrasIsLoggedNotThrown() {
        // The broadcast carries no extras, and the test expects the receiver to log its exception
        // rather than let it escape.
        app.sendBroadcast(new Intent(app, VideoShareBroadcast.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("Exception while share image"));
    }

    private static void assertShows(ImageView view) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A width of 60 shows the bitmap was decoded at full size, and (30, 20) is the centre
        // pixel.
        assertEquals(60, shown.getWidth());
        assertEquals(Color.GREEN, shown.getPixel(30, 20));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAGGG")) {
            // A prefix match is used, so the line may carry more text after the expected words.
            if (item.msg.startsWith(text)) return true;
        }
        return false;
    }
}
