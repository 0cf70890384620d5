/*
 * Listener with one callback for an added database entry and one for a rename.
 */
package com.evbenex.recorder.listeners;

public interface OnDatabaseChangedListener {
    void onNewDatabaseEntryAdded();
    void onDatabaseEntryRenamed();
}
