package com.evbenex.recorder.Recorder;

/** Values shared between screens at run time. */
public class Constants {
    /** Screen width in pixels, set by HomeFragment when its view is created. */
    public static int SCREEN_WIDTH;

    private Constants() {
    }
}
