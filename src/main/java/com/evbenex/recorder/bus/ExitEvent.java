/*
 * Holds no fields; only the class type distinguishes an instance.
 */
package com.evbenex.recorder.bus;

public class ExitEvent {
    public ExitEvent() {

    }
}
