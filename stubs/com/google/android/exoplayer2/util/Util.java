// Small stand-in for ExoPlayer 2's Util, because no package registry here serves ExoPlayer.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /**
     * Returns a user agent such as "appName/1.0 (Linux;Android 15) ExoPlayerLib-stand-in", with
     * the version name of the context's package ("?" if it cannot be read).
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Ends with a fixed tag here, where ExoPlayer appends its library version.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE
                + ") ExoPlayerLib-stand-in";
    }
}
