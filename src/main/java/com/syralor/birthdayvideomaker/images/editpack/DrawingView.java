/*
 * A drawing layer sized at construction. While its state is 1, each touch from down to up builds a
 * Path that is shown live in the current colour and width and, on lift, is stored together with
 * that colour and width, so later brush changes leave finished strokes as they were. In any other
 * state it ignores touches, so they reach the views below.
 */
package com.syralor.birthdayvideomaker.images.editpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/** The drawing layer over a photo: in state 1 the finger draws strokes, in state 0 touches pass through. */
public class DrawingView extends View {

    private int viewState;
    /**
     * Finished strokes in drawing order; every onDraw redraws all of them.
     */
    private final ArrayList<IPathInfo> pathArr = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke in progress; null between strokes.
     */
    private Path path;
    private int color = Color.RED;
    private float strokeWidth = 10f;

    public DrawingView(Context context, int state, int width, int height) {
        super(context);
        viewState = state;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setViewState(int state) {
        viewState = state;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public ArrayList<IPathInfo> getPathArr() {
        // A new list holding the same stroke objects; adding to or clearing it does not affect
        // this view.
        return new ArrayList<>(pathArr);
    }

    public void resetCanvas() {
        pathArr.clear();
        path = null;
        invalidate();
    }

    /** Shows the given strokes in place of the present ones; null shows none. */
    public void setPathArr(ArrayList<IPathInfo> patharr) {
        pathArr.clear();
        if (patharr != null) {
            // Copies the entries, so later changes to the caller's list do not change what is
            // drawn.
            pathArr.addAll(patharr);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Finished strokes first, then the stroke in progress on top.
        for (IPathInfo p : pathArr) {
            drawPath(canvas, p.path, p.color, p.width);
        }
        if (path != null) {
            drawPath(canvas, path, color, strokeWidth);
        }
    }

    private void drawPath(Canvas canvas, Path p, int c, float w) {
        // A single Paint is reused, so colour and width are set before each stroke.
        paint.setColor(c);
        paint.setStrokeWidth(w);
        canvas.drawPath(p, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewState != 1) {
            // Returning false lets the touch go to whatever lies beneath.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(event.getX(), event.getY());
                // A dot is drawn even if the finger does not move
                path.lineTo(event.getX() + 0.1f, event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (path != null) {
                    path.lineTo(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (path != null) {
                    path.lineTo(event.getX(), event.getY());
                    pathArr.add(new IPathInfo(path, color, strokeWidth));
                    path = null;
                }
                break;
        }
        invalidate();
        return true;
    }
}
