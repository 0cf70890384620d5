package com.evbenex.recorder.Youtube.ui.menu;

import android.view.View;

/**
 * Options menu shown by the player UI.
 */
public interface YouTubePlayerMenu {
    void show(View anchor);

    void dismiss();

    void addItem(MenuItem item);

    /**
     * Index is a position in the menu's item order, as given by getItemCount.
     */
    void removeItem(int index);

    int getItemCount();
}
