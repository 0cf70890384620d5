package com.evbenex.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evbenex.recorder.listeners.DescriptionCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Static helpers for storage folders, side files, sizes, times and screen metrics, plus holders
 * for the screen-capture consent results and the media projection shared between components.
 */
public class AppUtils {
    private static final String TAG = AppUtils.class.getName();

    /**
     * The order matters: the index is the number of divisions by 1024, so "TB" is the cap.
     */
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** Consent result used to start a screen recording. */
    private static Intent dataFromResult;
    /** Consent result used to take screenshots. */
    private static Intent dataFromResultSS;
    /**
     * One process-wide projection; each set replaces the previous value.
     */
    private static MediaProjection projection;
    /** Never assigned here; callers fall back to the system service when it is null. */
    private static MediaProjectionManager mediaProjectionManager;

    private AppUtils() {
    }

    /** Absolute path of the app's external Movies folder. */
    public static String getMoviesFolderPath(Context context) {
        return getExternalFolderPath(context, Environment.DIRECTORY_MOVIES);
    }

    /** Absolute path of the app's external Pictures folder. */
    public static String getImagesFolderPath(Context context) {
        return getExternalFolderPath(context, Environment.DIRECTORY_PICTURES);
    }

    /** Absolute path of the folder holding the description side files. */
    public static String getDescriptionFolderPath(Context context) {
        return getExternalFolderPath(context, "Description");
    }

    /** Absolute path of the folder holding the date-time side files. */
    public static String getDateTimeFolderPath(Context context) {
        return getExternalFolderPath(context, "DateTime");
    }

    /**
     * getExternalFilesDir returns null while shared storage is unavailable; the same name under the
     * internal files folder is used then, so callers always get a path.
     */
    private static String getExternalFolderPath(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        if (dir == null) {
            dir = new File(context.getFilesDir(), type);
        }
        return dir.getAbsolutePath();
    }

    /** Writes text to folder/fileName, replacing any earlier content. */
    public static void saveDescriptionFile(String folder, String fileName, String text) {
        writeTextFile(folder, fileName, text);
    }

    /** Writes text to folder/fileName, replacing any earlier content. */
    public static void saveDateTimeFile(String folder, String fileName, String text) {
        writeTextFile(folder, fileName, text);
    }

    /** Creates the folder when missing and writes the text as UTF-8; failures are only logged. */
    private static void writeTextFile(String folder, String fileName, String text) {
        try {
            File dir = new File(folder);
            // A failed mkdirs is only logged; the write below then fails and is logged as well.
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "Could not create folder " + folder);
            }
            // false truncates an existing file instead of appending to it.
            try (OutputStream out = new FileOutputStream(new File(dir, fileName), false)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not write " + folder + "/" + fileName, e);
        }
    }

    /**
     * Reads the whole file as UTF-8 and passes it, with position, to the callback before returning.
     * A missing or unreadable file gives "".
     */
    public static void readDescriptionFile(String path, int position, DescriptionCallBack callBack) {
        String text = "";
        File file = new File(path);
        // A missing path or a directory gives "" without an error.
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copyStream(in, bytes);
                // The whole file is read into memory.
                text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                Log.e(TAG, "Could not read " + path, e);
                text = "";
            }
        }
        // The callback runs exactly once, on the calling thread, even when the read failed.
        callBack.getDescription(text, position);
    }

    /** The file name up to the last '.', or the whole name when it has no '.'. */
    public static String getFileNameWithoutExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // For example, "trip.tar.gz" gives "trip.tar" and ".hidden" gives "".
        return dot == -1 ? name : name.substring(0, dot);
    }

    /**
     * Copies src to dst byte for byte, overwriting dst. Plain streams are used because the NIO
     * file APIs (and commons-io's copyFile, which relies on them) need API 26.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copyStream(in, out);
        }
    }

    /**
     * Neither stream is closed here; the caller owns both.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Formats a byte count as "number unit" in 1024 steps, for example "1,023.5 MB". The number
     * always uses US symbols so that it parses once the "," separators are removed.
     */
    public static String getSize(Context context, long bytes) {
        // Zero and negative counts both give "0 B".
        if (bytes <= 0) {
            return "0 B";
        }
        double value = bytes;
        int unit = 0;
        // For example, 1536 gives 1.5 and "KB". 2^50 stops at 1024 "TB" because the unit index is
        // capped, so it prints "1,024 TB".
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // DecimalFormat keeps state and is not meant to be shared between threads, so a new one is
        // built on each call.
        DecimalFormat format = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return format.format(value) + " " + SIZE_UNITS[unit];
    }

    /** "mm:ss" below an hour, "h:mm:ss" from an hour on. */
    public static String convertToTime(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        // For example, 3725 gives "1:02:05" and 59 gives "00:59".
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    /** Height in pixels of the system status bar, or 0 when the dimen is not defined. */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system does not define the dimen.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /** The current Configuration.ORIENTATION_* value of the system resources. */
    public static int getOrientation() {
        // This reads the system configuration, not the configuration of any activity.
        return Resources.getSystem().getConfiguration().orientation;
    }

    /** Screen size as "WIDTHxHEIGHT" from the system display metrics. */
    public static String getDeviceResolution() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /** Screen size from the context's display metrics, width in x and height in y. */
    public static Point getDeviceResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /** A new array on each call, so callers may change its entries; the last one is "Default". */
    public static String[] getResolutionValues() {
        // The index of an entry is what key_video_resolution stores. Index 1 is "1280x720" and
        // index 4 is "Default".
        return new String[] {"1920x1080", "1280x720", "854x480", "640x360", "Default"};
    }

    public static Intent getDataFromResult() {
        return dataFromResult;
    }

    public static void setDataFromResult(Intent data) {
        dataFromResult = data;
    }

    public static Intent getDataFromResultSS() {
        return dataFromResultSS;
    }

    public static void setDataFromResultSS(Intent data) {
        dataFromResultSS = data;
    }

    public static MediaProjection getProjection() {
        return projection;
    }

    public static void setProjection(MediaProjection mediaProjection) {
        projection = mediaProjection;
    }

    public static MediaProjectionManager getMediaProjectionManager() {
        return mediaProjectionManager;
    }
}
