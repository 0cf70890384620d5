/*
 * Captures one frame of the screen through the platform screen-capture API, saves it as an image
 * in the app's screenshots folder, then closes itself. onCreate loads any saved consent intent,
 * projection and manager from AppUtils and calls takeScreenshot. Without a saved consent intent,
 * takeSS asks the user for capture consent, and onActivityResult stores the answer in AppUtils
 * before trying again. With consent, takeSS mirrors the real screen size into an ImageReader
 * through a virtual display and writes the first frame to a timestamped file. Success posts a
 * ScreenshotUpdatedEvent with the file path, and captureFailed posts one with none, so subscribers
 * can refresh.
 */
package com.evbenex.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaActionSound;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evbenex.recorder.bus.ScreenshotUpdatedEvent;
import com.evbenex.recorder.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;

public class ScreenShotActivity extends AppCompatActivity {
  private static final String TAG = ScreenShotActivity.class.getName();
  private MediaProjectionManager mediaProjectionManager;
  private MediaProjection mProjection;
  private VirtualDisplay mVirtualDisplay;
  /**
   * Consent result from the capture request; null means consent must still be asked for, and
   * takeSS branches on it.
   */
  private Intent data_from_result_SS;
  /**
   * Matches the consent answer in onActivityResult to the request made in takeSS.
   */
  public static final int REQUEST_CODE = 550;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_screen_shot);

    // Reuses the consent, manager and projection kept in AppUtils from an earlier capture, so a
    // repeat screenshot can skip the consent prompt.
    data_from_result_SS = AppUtils.getDataFromResultSS();
    mediaProjectionManager = AppUtils.getMediaProjectionManager();
    mProjection = AppUtils.getProjection();
    // Both branches of takeSS need the manager, so it falls back to the system service when
    // AppUtils holds none.
    if(mediaProjectionManager==null)
      mediaProjectionManager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    takeScreenshot();
  }

  /**
   * Any Throwable thrown while takeSS sets up capture, errors included, ends in captureFailed
   * instead of a crash.
   */
  public void takeScreenshot() {
    try{
      takeSS();
    }catch(Throwable e){
      e.printStackTrace();
      Log.e(TAG,"Exception at Take SS "+e.toString());
      captureFailed();
    }
  }
  void takeSS(){

    // Without a consent result the user is asked first; onActivityResult then calls takeScreenshot
    // again with the result set.
    if (data_from_result_SS == null) {
      if(mediaProjectionManager==null){
        mediaProjectionManager = (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
      }
      Intent screenCaptureIntent =mediaProjectionManager.createScreenCaptureIntent();
      startActivityForResult(screenCaptureIntent, REQUEST_CODE);
    }else {
      WindowManager windowManager=(WindowManager) this.getSystemService(Context.WINDOW_SERVICE) ;
      Display display = windowManager.getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);

      final int density = metrics.densityDpi;

      final Point size = new Point();
      // getRealSize gives the full display size, system bars included, so the capture covers the
      // whole screen and not only the app's area.
      display.getRealSize(size);

      final int width = size.x;
      final int height = size.y;
      final ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
      // Created on the thread running onCreate, so the projection callback, the virtual display
      // and the image listener all run on that thread's looper.
      final Handler handler = new Handler();

      try {
        // A projection kept from an earlier capture may not be usable. If registering or creating
        // the display throws, a fresh projection is built from the stored consent and the setup is
        // repeated; for example, when AppUtils held no projection the call throws a
        // NullPointerException and the catch builds one.
        mProjection.registerCallback(new MediaProjection.Callback() {}, handler);
        mVirtualDisplay = mProjection.createVirtualDisplay("screen-mirror", width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(), null, handler);
      } catch (Exception e) {
        mProjection = mediaProjectionManager.getMediaProjection(Activity.RESULT_OK, data_from_result_SS);
        mProjection.registerCallback(new MediaProjection.Callback() {}, handler);
        mVirtualDisplay = mProjection.createVirtualDisplay("screen-mirror", width, height, density, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY, imageReader.getSurface(), null, handler);
      }
      imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
        public void onImageAvailable(ImageReader reader) {
          // Clearing the listener first stops any later frame from starting a second save.
          reader.setOnImageAvailableListener(null, handler);
          Image image = reader.acquireLatestImage();

          final Image.Plane[] planes = image.getPlanes();
          final ByteBuffer buffer = planes[0].getBuffer();
          int pixelStride = planes[0].getPixelStride();
          int rowStride = planes[0].getRowStride();
          // Rows may be padded past the visible width: with width 1080, 4 bytes per pixel and a
          // row stride of 4352, rowPadding is 4352 - 4320 = 32 bytes, or 8 pixels, so the bitmap
          // is made 1088 wide to match the buffer layout copyPixelsFromBuffer expects.
          int rowPadding = rowStride - pixelStride * width;

          Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
          bitmap.copyPixelsFromBuffer(buffer);
          // One frame is all that is wanted, so the display mirroring the screen is released.
          mVirtualDisplay.release();
          image.close();
          reader.close();

          // Cuts the padding columns off again, keeping the first width pixels of each row.
          Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, bitmap.getHeight());
          bitmap.recycle();
          // Same folder that ScreenshotsFragment lists, so saved files appear in its grid.
          String folderPath = AppUtils.getImagesFolderPath(ScreenShotActivity.this) + "/" + getResources().getString(R.string.my_screenshot);
          File locationFile = new File(folderPath);
          if (!locationFile.exists())
            locationFile.mkdirs();

          FileOutputStream fos = null;
          try {
            // The file name is the current time in milliseconds.
            File file = new File(folderPath + "/" + System.currentTimeMillis() + ".jpg");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
            byte[] bitMapByteArray = stream.toByteArray();
            fos = new FileOutputStream(file);
            fos.write(bitMapByteArray);
            fos.flush();
            fos.close();
            // The sound, toast and event come only after the bytes are written and the stream is
            // closed; an exception on the way goes to the catch, which reports failure.
            shootSound();
            Toast.makeText(ScreenShotActivity.this, R.string.screenshot_saved, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new ScreenshotUpdatedEvent(file.getAbsolutePath(),true));
            finish();
          } catch (Exception e) {
            Log.e(TAG,"Exception at generate file "+e.getMessage());
            // closeQuietly ignores a null or already closed stream, so it is safe whichever step
            // failed.
            IOUtils.closeQuietly(fos);
            captureFailed();
          }
        }
      }, handler);
    }

  }

  /** Tells the user, lets the widget show its handle again, and closes. */
  private void captureFailed() {
    Toast.makeText(this, R.string.screenshot_failed, Toast.LENGTH_SHORT).show();
    EventBus.getDefault().post(new ScreenshotUpdatedEvent(null, false));
    finish();
  }

  /**
   * Plays the platform shutter sound; a failure there is only logged, so it cannot turn a saved
   * screenshot into a reported failure.
   */
  public void shootSound() {
    try {
      MediaActionSound sound = new MediaActionSound();
      sound.play(MediaActionSound.SHUTTER_CLICK);
    } catch (Exception ex) {
      Log.e(TAG, ex.getMessage());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Answers to other request codes are passed over, and a null data intent stops here without
    // capturing or finishing.
    if (requestCode == REQUEST_CODE) {
      if (data == null) {
        return;
      }
      // The projection and a clone of the consent intent go to AppUtils so later captures can skip
      // the prompt; the field keeps the original intent for the retry below.
      mProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
      AppUtils.setProjection(mProjection );
      data_from_result_SS= data;
      AppUtils.setDataFromResultSS((Intent)data.clone());
      takeScreenshot();

    }
  }
}
