// Replacement for the photofilters contrast: scales each channel's distance from mid-grey by the factor.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter extends SubFilter {
    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    protected int apply(int c, int x, int y, int w, int h) {
        return Color.argb(Color.alpha(c), clamp((Color.red(c) - 128) * contrast + 128),
                clamp((Color.green(c) - 128) * contrast + 128), clamp((Color.blue(c) - 128) * contrast + 128));
    }
}
