// Replacement for the photofilters saturation: scales each channel's distance from the pixel's grey level.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubFilter extends SubFilter {
    private final float level;

    public SaturationSubFilter(float level) {
        this.level = level;
    }

    @Override
    protected int apply(int c, int x, int y, int w, int h) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        float grey = 0.299f * r + 0.587f * g + 0.114f * b;
        return Color.argb(Color.alpha(c), clamp(grey + (r - grey) * level),
                clamp(grey + (g - grey) * level), clamp(grey + (b - grey) * level));
    }
}
