/*
 * Keeps a finished stroke's Path with the colour and width it was drawn in, so it can be redrawn
 * unchanged.
 */
package com.syralor.birthdayvideomaker.images.editpack;

import android.graphics.Path;

/** One stroke drawn with the finger. */
public class IPathInfo {
    public Path path;
    public int color;
    public float width;

    public IPathInfo(Path path, int color, float width) {
        this.path = path;
        this.color = color;
        this.width = width;
    }
}
