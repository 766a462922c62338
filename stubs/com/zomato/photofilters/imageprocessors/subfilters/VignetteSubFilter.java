// Replacement for the photofilters vignette: darkens towards the corners, up to alpha/255 at the corners.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubFilter extends SubFilter {
    private final int alpha;

    /**
     * The context is ignored here, while the library uses it to load its vignette image, which it
     * draws over the bitmap.
     */
    public VignetteSubFilter(Context context, int alpha) {
        this.alpha = alpha;
    }

    @Override
    protected int apply(int c, int x, int y, int w, int h) {
        float dx = (x - w / 2f) / (w / 2f), dy = (y - h / 2f) / (h / 2f);
        float keep = 1f - alpha / 255f * (dx * dx + dy * dy) / 2f;
        return Color.argb(Color.alpha(c), clamp(Color.red(c) * keep), clamp(Color.green(c) * keep),
                clamp(Color.blue(c) * keep));
    }
}
