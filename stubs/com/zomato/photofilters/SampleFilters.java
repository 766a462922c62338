// Replacement for the photofilters sample filters: each one composed from the Java subfilters.
package com.zomato.photofilters;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

public class SampleFilters {

    /** Lime tint, a little more contrast. */
    public static Filter getLimeStutterFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ColorOverlaySubFilter(10, 1.5f, 3f, 0f));
        filter.addSubFilter(new ContrastSubFilter(1.2f));
        return filter;
    }

    /** Blue tint, washed-out colours. */
    public static Filter getBlueMessFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new SaturationSubFilter(0.6f));
        filter.addSubFilter(new ColorOverlaySubFilter(10, 0f, 1f, 3f));
        return filter;
    }

    /** Dark blue, nearly colourless, hard contrast. */
    public static Filter getNightWhisperFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new SaturationSubFilter(0.3f));
        filter.addSubFilter(new ContrastSubFilter(1.3f));
        filter.addSubFilter(new ColorOverlaySubFilter(10, 0f, 0.5f, 2f));
        return filter;
    }

    /** Bright and cool, strong contrast. */
    public static Filter getStarLitFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ContrastSubFilter(1.4f));
        filter.addSubFilter(new ColorOverlaySubFilter(10, 1f, 1f, 2f));
        return filter;
    }

    /** Vivid warm pink. */
    public static Filter getAweStruckVibeFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new SaturationSubFilter(1.6f));
        filter.addSubFilter(new ContrastSubFilter(1.2f));
        filter.addSubFilter(new ColorOverlaySubFilter(10, 2f, 0.5f, 1.5f));
        return filter;
    }
}
