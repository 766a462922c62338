/*
 * Draws two vertical and two horizontal lines at the thirds of a preview rectangle in
 * half-transparent white; until a rectangle is given it draws nothing.
 */
package com.syralor.birthdayvideomaker.images.editpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Draws a rule-of-thirds grid over the preview area it is given. */
public class IGridLines extends View {

    private final Paint paint = new Paint();
    private RectF area;

    public IGridLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x80ffffff);
        paint.setStrokeWidth(1f);
    }

    public void onPreviewAreaChanged(RectF rect) {
        // Copied, so later changes to the caller's RectF do not move the grid until it is passed
        // again.
        area = new RectF(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (area == null) {
            return;
        }
        for (int i = 1; i < 3; i++) {
            // For an area 300 px wide starting at 0, i = 1 and 2 give lines at x 100 and 200.
            float x = area.left + area.width() * i / 3;
            float y = area.top + area.height() * i / 3;
            canvas.drawLine(x, area.top, x, area.bottom, paint);
            canvas.drawLine(area.left, y, area.right, y, paint);
        }
    }
}
