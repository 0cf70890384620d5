package com.evbenex.recorder.Recorder;

/** Receives the lifecycle callbacks of an {@link HBRecorder}. */
public interface HBRecorderListener {
    /** Called once the screen recording has started. */
    void HBRecorderOnStart();

    /** Called after a running recording was stopped and its file closed. */
    void HBRecorderOnComplete();

    /** Called when recording could not start or failed while running. */
    void HBRecorderOnError(int errorCode, String reason);
}
