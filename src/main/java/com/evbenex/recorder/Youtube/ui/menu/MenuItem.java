package com.evbenex.recorder.Youtube.ui.menu;

import android.view.View;

/**
 * One entry of the player menu: its label, a drawable resource id for the icon, and the click
 * action.
 */
public class MenuItem {
    private final String text;
    private final int icon;
    private final View.OnClickListener onClickListener;

    /**
     * No argument is checked: a null listener or a zero icon is stored as given and returned
     * unchanged.
     */
    public MenuItem(String text, int icon, View.OnClickListener onClickListener) {
        this.text = text;
        this.icon = icon;
        this.onClickListener = onClickListener;
    }

    public String getText() {
        return text;
    }

    /** Drawable resource id. */
    public int getIcon() {
        return icon;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
