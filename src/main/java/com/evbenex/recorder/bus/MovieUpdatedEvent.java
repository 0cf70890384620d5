/*
 * Holds no fields; only the class type distinguishes an instance.
 */
package com.evbenex.recorder.bus;

public class MovieUpdatedEvent {
    public MovieUpdatedEvent() {

    }
}
