/*
 * Static helpers that read and write ints and strings in the app's default SharedPreferences. Each
 * write opens a new editor and commits it synchronously before returning.
 */
package com.evbenex.recorder.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPreferences {
    /**
     * The Integer is unboxed for putInt, so passing null throws NullPointerException.
     */
    public static void putInt(String key,Integer position,Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key,position);
        editor.commit();
    }

    /**
     * A key that was never written reads as 0.
     */
    public static Integer getInt(String key,Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(key,0);
    }

    public static void putString(String key,String value,Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * A key that was never written reads as the empty default.
     */
    public static String getString(String key,Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key,"");
    }

    /**
     * Returns an uncommitted editor; the caller must commit or apply it, or its changes are lost.
     */
    public static SharedPreferences.Editor getEditor(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.edit();
    }
}
