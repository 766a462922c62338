/*
 * Replaces the parent's measure specs with EXACTLY specs built from positive LayoutParams sizes,
 * then measures as a normal FrameLayout.
 */
package com.syralor.birthdayvideomaker.tovideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout that keeps the exact size set in its LayoutParams, even where its parent is smaller. */
public class SizedFrameLayout extends FrameLayout {
    public SizedFrameLayout(Context context) {
        super(context);
    }

    public SizedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getLayoutParams() == null ? -1 : getLayoutParams().width;
        int h = getLayoutParams() == null ? -1 : getLayoutParams().height;
        // Only positive sizes are forced. MATCH_PARENT (-1), WRAP_CONTENT (-2) and 0 keep the
        // parent's spec, so width 500 with height MATCH_PARENT measures exactly 500 wide.
        super.onMeasure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : widthMeasureSpec,
                h > 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY) : heightMeasureSpec);
    }
}
