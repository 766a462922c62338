/*
 * Animates a filled circle out from a given point until it covers the view, then draws a full
 * rectangle instead. startFromLocation runs an ObjectAnimator on the "currentRadius" property; its
 * setter stores the radius and invalidates, so onDraw repaints every frame. changeState reports
 * each real state change to the listener.
 */
package com.syralor.birthdayvideomaker.tovideo.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/** A background that opens as a growing circle from a point of the screen. */
public class RevealBackgroundView extends View {
    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_NOT_STARTED;
    private int currentRadius;
    private int startX;
    private int startY;
    private OnStateChangeListener onStateChangeListener;

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }

    public RevealBackgroundView(Context context) {
        super(context);
    }

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        onStateChangeListener = listener;
    }

    public void startFromLocation(int[] location) {
        changeState(STATE_FILL_STARTED);
        // Used directly as the circle centre in onDraw, so location must be in this view's own
        // coordinates; only the first two entries are read.
        startX = location[0];
        startY = location[1];
        // Width plus height is larger than the diagonal, so the circle covers every corner from
        // any point inside: 1080 by 1920 ends at radius 3000, against a diagonal of about 2203.
        // Before layout, both sizes are 0 and the circle never grows.
        ObjectAnimator reveal = ObjectAnimator.ofInt(this, "currentRadius", 0, getWidth() + getHeight())
                .setDuration(400);
        reveal.setInterpolator(new AccelerateInterpolator());
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(STATE_FINISHED);
            }
        });
        reveal.start();
    }

    /**
     * Skips the animation; invalidate is needed because changeState does not redraw.
     */
    public void setToFinishedFrame() {
        changeState(STATE_FINISHED);
        invalidate();
    }

    /**
     * ObjectAnimator finds this setter by the name "currentRadius", so renaming it stops the
     * animation.
     */
    public void setCurrentRadius(int radius) {
        currentRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Once finished, the whole view is filled, whatever the last radius was.
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else {
            canvas.drawCircle(startX, startY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        // A call with the current state is ignored, so the listener does not hear the same state
        // twice in a row.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(state);
        }
    }
}
