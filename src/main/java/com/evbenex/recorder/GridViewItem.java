package com.evbenex.recorder;

import android.graphics.Bitmap;

/**
 * One cell of the screenshots grid: an image file with its thumbnail, or a folder.
 */
public class GridViewItem {
    private String path;
    private final boolean isDirectory;
    private final Bitmap image;

    /** image may be null, as it is for folders. */
    public GridViewItem(String path, boolean isDirectory, Bitmap image) {
        this.path = path;
        this.isDirectory = isDirectory;
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public Bitmap getImage() {
        return image;
    }
}
