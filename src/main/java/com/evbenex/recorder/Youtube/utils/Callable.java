package com.evbenex.recorder.Youtube.utils;

/**
 * A generic utility interface.
 */
public interface Callable {
    /**
     * Takes no arguments and returns nothing; callers use it as a plain callback.
     */
    void call();
}
