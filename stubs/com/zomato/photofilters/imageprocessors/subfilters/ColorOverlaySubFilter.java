// Replacement for the photofilters colour overlay: adds depth * factor to each of red, green and blue.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubFilter extends SubFilter {
    private final int depth;
    private final float red, green, blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    protected int apply(int c, int x, int y, int w, int h) {
        return Color.argb(Color.alpha(c), clamp(Color.red(c) + depth * red),
                clamp(Color.green(c) + depth * green), clamp(Color.blue(c) + depth * blue));
    }
}
