/*
 * Callback receiving a description string together with an int position.
 */
package com.evbenex.recorder.listeners;

public interface DescriptionCallBack {
    void getDescription(String description, int position);
}
