package com.evbenex.recorder.utils;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics logging that never throws to the caller.
 */
public class FirebaseUtils {
    private static final String TAG = FirebaseUtils.class.getName();

    private FirebaseUtils() {
    }

    /**
     * Logs eventName without parameters. The name is passed on unchanged; Firebase itself drops
     * names it does not accept, and any exception is logged so a button press never crashes.
     */
    public static void logEvents(Context context, String eventName) {
        try {
            // Null parameters log the bare event. getInstance returns the app's shared analytics
            // instance.
            FirebaseAnalytics.getInstance(context).logEvent(eventName, null);
        } catch (Exception e) {
            Log.e(TAG, "Could not log event " + eventName, e);
        }
    }
}
