/*
 * Drives the screenshot flow under Robolectric with native graphics. The floating widget's camera
 * button starts ScreenShotActivity, which asks for consent or reuses stored consent. One frame
 * drawn onto the virtual display then becomes a JPEG in the MyScreenshot folder. DisplaySurface
 * records the Surface handed to the virtual display so drawFrame can paint on it, and FrameQueue
 * limits how many images the ImageReader hands out. The shadows and AppUtils keep static state
 * between steps, so clear resets it before and after every test.
 */
package com.evbenex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplayConfig;
import android.media.Image;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import com.evbenex.recorder.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowNativeImageReader;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/** The widget's camera button and ScreenShotActivity's capture through MediaProjection. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ScreenShotTest.DisplaySurface.class, ScreenShotTest.FrameQueue.class})
public class ScreenShotTest {

    /** Keeps the surface a virtual display is given, so a test can draw the frame it shows. */
    @Implements(VirtualDisplayConfig.Builder.class)
    public static class DisplaySurface {
        /**
         * Static so drawFrame can reach it; clear nulls it so a test never draws on an earlier
         * test's surface.
         */
        static Surface last;
        @RealObject VirtualDisplayConfig.Builder real;

        @Implementation
        protected VirtualDisplayConfig.Builder setSurface(Surface surface) {
            last = surface;
            // Runs the framework's own setSurface body, which Robolectric's instrumentation keeps
            // under this generated name, so the builder still receives the surface.
            return callInstanceMethod(real,
                    "$$robo$$android_hardware_display_VirtualDisplayConfig_Builder$setSurface",
                    ClassParameter.from(Surface.class, surface));
        }
    }

    /** The host's reader gives an image on every acquire; here one per frame, so acquireLatestImage ends. */
    @Implements(value = ImageReader.class, callNativeMethodsByDefault = true, isInAndroidSdk = false)
    public static class FrameQueue extends ShadowNativeImageReader {
        /**
         * How many more images the reader may produce; drawFrame sets it to 1 just before posting
         * its frame.
         */
        static int frames;
        @RealObject ImageReader reader;

        @Implementation
        protected int nativeImageSetup(Image image) {
            // A result of 1 makes the acquire yield no image, which is what lets
            // acquireLatestImage stop asking for more.
            if (frames == 0) return 1; // no buffer
            frames--;
            // Each permitted image uses up one count and then goes through the native setup as
            // usual.
            return callInstanceMethod(reader, "$$robo$$nativeImageSetup$nativeBinding",
                    ClassParameter.from(Image.class, image));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // Screenshots are expected in this subfolder of the app's images folder.
    private final File folder = new File(AppUtils.getImagesFolderPath(app), "MyScreenshot");
    private ServiceController<FloatingWidgetService> service;

    // Each test starts with no stored consent, no projection, no recorded surface and no frames.
    @Before
    public void clear() {
        DisplaySurface.last = null;
        FrameQueue.frames = 0;
        AppUtils.setDataFromResultSS(null);
        AppUtils.setProjection(null);
    }

    @After
    public void stop() {
        // Only the widget test builds the service, so it is null in the others.
        if (service != null) service.destroy();
        clear();
    }

    @Test
    public void cameraButtonCapturesTheFrameAndShowsTheHandleAgain() {
        service = Robolectric.buildService(FloatingWidgetService.class).create();
        View widget = null;
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The widget is whichever window the service added that contains the camera button rl_ss.
        for (View view : windows.getViews()) if (view.findViewById(R.id.rl_ss) != null) widget = view;
        widget.findViewById(R.id.rl_ss).performClick();
        View handle = widget.findViewById(R.id.collapse_view);
        // The collapse handle is hidden while the shot is taken and must be visible again once the
        // file is saved.
        assertEquals(View.GONE, handle.getVisibility());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenShotActivity.class.getName(), started.getComponent().getClassName());

        // Consent is stored before the activity starts, so it captures without asking.
        AppUtils.setDataFromResultSS(ScreenCaptureConsent.granted());
        Activity activity = Robolectric.buildActivity(ScreenShotActivity.class, started).setup().get();
        drawFrame();

        File[] shots = folder.listFiles();
        assertEquals(1, shots.length);
        // The name must be digits followed by .jpg, and a pixel decoded back must be the green
        // that drawFrame painted.
        assertTrue(shots[0].getName().matches("\\d+\\.jpg"));
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(shots[0].getPath()).getPixel(10, 10));
        assertTrue(activity.isFinishing());
        assertEquals(View.VISIBLE, handle.getVisibility());
    }

    @Test
    public void consentIsAskedForThenStoredOrCancelled() {
        // With no stored consent, the activity asks for it through startActivityForResult.
        Activity activity = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScreenShotActivity.REQUEST_CODE, asked.requestCode);
        // Approving stores both the result data and a projection, and the capture follows at once.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, ScreenCaptureConsent.granted());
        assertNotNull(AppUtils.getDataFromResultSS());
        assertNotNull(AppUtils.getProjection());
        drawFrame();
        assertEquals(1, folder.listFiles().length);

        clear();
        activity = Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
        asked = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling stores nothing, gives no surface to a virtual display and leaves the activity
        // open. The folder still holds only the first test's shot.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertNull(AppUtils.getDataFromResultSS());
        assertNull(DisplaySurface.last);
        assertFalse(activity.isFinishing());
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void theShotCoversTheRealScreenAndItsDisplayIsReleased() {
        Display display = ShadowDisplay.getDefaultDisplay();
        // The saved image must come out 560 high and as wide as the display's real width.
        shadowOf(display).setRealHeight(560);
        AppUtils.setDataFromResultSS(ScreenCaptureConsent.granted());
        Robolectric.buildActivity(ScreenShotActivity.class).setup();
        DisplayManager displays = app.getSystemService(DisplayManager.class);
        // During capture there are two displays, the default one and the virtual one. Once the
        // frame is saved only the default remains, which shows the virtual display was released.
        assertEquals(2, displays.getDisplays().length);
        drawFrame();
        assertEquals(1, displays.getDisplays().length);
        Point real = new Point();
        display.getRealSize(real);
        Bitmap shot = BitmapFactory.decodeFile(folder.listFiles()[0].getPath());
        assertEquals(real.x, shot.getWidth());
        assertEquals(560, shot.getHeight());
    }

    /** The host's part: the virtual display shows one green frame. */
    private void drawFrame() {
        Surface surface = DisplaySurface.last;
        // Throws on a null surface if the activity never created its virtual display.
        Canvas canvas = surface.lockHardwareCanvas();
        // Set before posting so the reader can hand out exactly this one frame.
        FrameQueue.frames = 1;
        canvas.drawColor(Color.GREEN);
        surface.unlockCanvasAndPost(canvas);
        // Runs what the post queued on the main looper, so the capture and its file exist before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
