package com.syralor.birthdayvideomaker.views;

/** Told when a dragged child is dropped at another index, before the children are reordered. */
public interface OnRearrangeListener {
    /**
     * The reorder has not happened yet, so oldIndex still addresses the dragged child.
     */
    void onRearrange(int oldIndex, int newIndex);
}
