package com.evbenex.recorder.Youtube.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evbenex.recorder.helper.AppPreferences;

/**
 * 工具类
 */
public class Utils {
    /**
     * Given a number of seconds, return the time as a string in the format min:sec.
     */
    public static String formatTime(float seconds) {
        // Example: 125.7 seconds gives 2 minutes and 5.7 seconds, shown as "2:05"; fractions are
        // truncated, not rounded.
        int minutes = (int) (seconds / 60);
        seconds = seconds % 60;
        return String.format("%d:%02d", minutes, (int) seconds);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no active network the stored "no_internet" count goes up by one; otherwise
        // sendEvent resets it.
        if(netInfo == null){
            int internet = AppPreferences.getInt("no_internet",context);
            AppPreferences.putInt("no_internet",(internet + 1),context);
        }else {
            sendEvent(context);
        }
        // Connectivity is queried again, so the answer reflects the state at this point, not the
        // earlier check.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
    public static void sendEvent(Context context){
        try {
            // The counter is reset to 0, and any exception leaves it unchanged.
            AppPreferences.putInt("no_internet",0,context);
        }catch (Exception ignore){

        }
    }
}
