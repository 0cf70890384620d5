/*
 * Handles a broadcast by turning each extra in its bundle into a short share-target label through
 * substring matching, then logging that label. The label is only logged and is neither stored nor
 * returned. Any exception, including the one raised when the intent has no extras bundle, is
 * caught and logged.
 */
package com.evbenex.recorder.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class VideoShareBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("TAGG", "OnReceived Called");
        try {

            String packageName = "";

            // Every extra is handled in turn, and packageName is overwritten on each pass.
            for (String key : intent.getExtras().keySet()) {
                Log.e(this.getClass().getSimpleName(), " " + intent.getExtras().get(key));
                // A space is prefixed to the value's string form, so a null value becomes " null".
                packageName = " " + intent.getExtras().get(key);

                // The checks run in order and the first match wins; for example, a value
                // containing both "youtube" and "maps" becomes "youtube".
                if (packageName.contains("skype")) {
                    packageName = "skype";
                } else if (packageName.contains("apps.photos")) {
                    packageName = "photos";
                } else if (packageName.contains("android.gm")) {
                    packageName = "gmail";
                } else if (packageName.contains("apps.docs")) {
                    packageName = "drive";
                } else if (packageName.contains("messaging")) {
                    packageName = "messages";
                } else if (packageName.contains("android.talk")) {
                    packageName = "hangout";
                } else if (packageName.contains("xender")) {
                    packageName = "xender";
                } else if (packageName.contains("instagram")) {
                    packageName = "instagram";
                } else if (packageName.contains("youtube")) {
                    packageName = "youtube";
                } else if (packageName.contains("maps")) {
                    packageName = "maps";
                } else if (packageName.contains("bluetooth")) {
                    packageName = "bluetooth";
                } else if (packageName.contains("facebook")) {
                    packageName = "facebook";
                } else if (packageName.contains("whatsapp")) {
                    packageName = "whatsapp";
                } else if (packageName.contains("com.facebook.orca")) {
                    packageName = "facebook_messager";
                } else if (packageName.contains("linkedin")) {
                    packageName = "linkedin";
                } else if (packageName.contains("sketch")) {
                    packageName = "sketchapp";
                }

                // A value that matches no check is logged as its space-prefixed string form
                // unchanged.
                Log.e("TAGGG", "share_movie_via " + packageName + " ");

            }
        } catch (Exception e) {
            Log.e("TAGGG", "Exception while share image " + e.getMessage(), e);
        }
    }
}
