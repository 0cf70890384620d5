/*
 * Carries a screenshot path and a newCaptured flag, both fixed at construction because only
 * getters expose them.
 */
package com.evbenex.recorder.bus;

public class ScreenshotUpdatedEvent {
    private String path;
    private boolean newCaptured;

    public ScreenshotUpdatedEvent(String path, boolean newCaptured) {
        this.path = path;
        this.newCaptured = newCaptured;
    }

    public String getPath() {
        return path;
    }

    public boolean isNewCaptured() {
        return newCaptured;
    }
}
