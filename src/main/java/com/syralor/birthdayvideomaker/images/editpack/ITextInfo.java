package com.syralor.birthdayvideomaker.images.editpack;

import android.widget.FrameLayout;

/** One text label of a photo. */
public class ITextInfo {
    /**
     * Size and place as DragTextView's params; paramsRotation is the view rotation in degrees.
     */
    public FrameLayout.LayoutParams params;
    public float paramsRotation;
    public int usercolor;
    public String usertext;
    public String userfont = "";
}
