/*
 * Measures and lays out children as equal squares in three columns, and runs a drag gesture across
 * touch, long-click and layout. onTouch records every finger position before anything else, and
 * onLongClick uses it to find the picked cell. While dragged is set, layout places that child
 * under the finger and the drawing order puts it on top. On release onto a different valid cell,
 * reorderChildren removes and re-adds all children in the new order.
 */
package com.syralor.birthdayvideomaker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A grid of square children; a long press picks a child up, dragging moves it and the drop puts it
 * at the index under the finger. The listener hears of the move before the children are reordered.
 */
public class DraggableGridView extends ViewGroup implements View.OnTouchListener, View.OnLongClickListener {
    /**
     * Three columns, with a 4-pixel gap around and between cells, in raw pixels, not scaled by
     * density.
     */
    private int colCount = 3;
    private int padding = 4;
    private int childSize;
    /**
     * Index of the child being dragged, or -1 when idle.
     */
    private int dragged = -1;
    /**
     * Last valid cell the finger crossed; it is kept while the finger is over a gap or outside the
     * grid.
     */
    private int lastTarget = -1;
    /**
     * Last touch position in this view's coordinates, updated by every touch event.
     */
    private int lastX, lastY;
    private OnRearrangeListener onRearrangeListener;

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        setOnLongClickListener(this);
        // Makes the view consult getChildDrawingOrder, which draws the dragged child last.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRearrangeListener(OnRearrangeListener l) {
        onRearrangeListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Width minus four gaps, divided by three: 1080 wide gives (1080 - 16) / 3 = 354 per cell.
        childSize = (w - padding * (colCount + 1)) / colCount;
        int spec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        // Rows round up: 7 children give (7 + 2) / 3 = 3 rows, so with 354-pixel cells the height
        // is 3 * 358 + 4 = 1078.
        int rows = (getChildCount() + colCount - 1) / colCount;
        setMeasuredDimension(w, rows * (childSize + padding) + padding);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i == dragged) {
                layoutUnderFinger(getChildAt(i));
            } else {
                // Cell i is at column i % 3 and row i / 3: with 354-pixel cells, i = 4 lands at x
                // = 362, y = 362.
                int x = padding + (i % colCount) * (childSize + padding);
                int y = padding + (i / colCount) * (childSize + padding);
                getChildAt(i).layout(x, y, x + childSize, y + childSize);
            }
        }
    }

    // The dragged child follows the finger
    private void layoutUnderFinger(View child) {
        // Centres the child on the finger; with an odd childSize, integer halving loses one pixel.
        child.layout(lastX - childSize / 2, lastY - childSize / 2, lastX + childSize / 2, lastY + childSize / 2);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Every index except dragged keeps its order, and dragged moves to the last slot so it
        // draws on top: 4 children with dragged = 1 draw 0, 2, 3, 1.
        if (dragged == -1) return i;
        if (i == childCount - 1) return dragged;
        return i >= dragged ? i + 1 : i;
    }

    /** The index of the cell under (x, y), or -1. */
    private int getIndexFromCoor(int x, int y) {
        // childSize is 0 before the first measure, so no cell can be found.
        if (childSize <= 0) return -1;
        int col = (x - padding) / (childSize + padding);
        int row = (y - padding) / (childSize + padding);
        // Integer division truncates toward zero, so x = 2 gives (2 - 4) / 358 = 0; the x <
        // padding test rules that out. A gap maps to the cell on its left or above: x = 360 gives
        // column 0.
        if (x < padding || y < padding || col >= colCount) return -1;
        int index = row * colCount + col;
        // A position past the last child, in a partly filled last row, gives -1.
        return index < getChildCount() ? index : -1;
    }

    @Override
    public boolean onLongClick(View v) {
        // The long press fires while the finger is still down, so lastX and lastY hold the
        // position from onTouch. Returning false leaves the long press unconsumed when no cell is
        // hit.
        int index = getIndexFromCoor(lastX, lastY);
        if (index == -1) return false;
        dragged = index;
        lastTarget = index;
        // Keeps a scrolling parent from taking over the gesture while dragging.
        getParent().requestDisallowInterceptTouchEvent(true);
        requestLayout();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Recorded before the switch, so ACTION_DOWN also sets the position that onLongClick
        // reads.
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (dragged != -1) {
                    int target = getIndexFromCoor(lastX, lastY);
                    // Over a gap or outside the grid the previous target is kept, so a drop there
                    // moves the child to the last valid cell.
                    if (target != -1) lastTarget = target;
                    // Moves the child directly instead of requesting a full layout pass on every
                    // move.
                    layoutUnderFinger(getChildAt(dragged));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != -1) {
                    // A drop on the child's own cell leaves the order unchanged; ACTION_CANCEL
                    // commits the move just like a release.
                    if (lastTarget != -1 && lastTarget != dragged) reorderChildren();
                    dragged = -1;
                    lastTarget = -1;
                    requestLayout();
                    return true;
                }
                break;
        }
        // While a drag is active, events are consumed. Otherwise false lets the view's own touch
        // handling run, including long-press detection.
        return dragged != -1;
    }

    private void reorderChildren() {
        // from and to are child indices in the order before the move.
        if (onRearrangeListener != null) onRearrangeListener.onRearrange(dragged, lastTarget);
        ArrayList<View> children = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            children.add(getChildAt(i));
        }
        // Remove, then insert: with 5 children, moving 1 to 3 gives 0, 2, 3, 1, 4. lastTarget is
        // below the old count, so it never exceeds the shortened list's size.
        children.add(lastTarget, children.remove(dragged));
        // Re-adding makes the child index order match the grid order that onLayout relies on.
        removeAllViews();
        for (View child : children) {
            addView(child);
        }
    }
}
