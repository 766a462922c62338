package com.syralor.birthdayvideomaker.images.editpack;

import android.graphics.Matrix;

import java.util.ArrayList;

/** The edits of one photo: placement (null until it is fitted), adjustments, strokes and labels. */
public class IEditImageInfo {
    public Matrix matrix;
    public int brightness;
    public int contrast;
    public int saturation = 256;
    /**
     * patharr and textarr may stay null; readers must allow for it, as DrawingView.setPathArr
     * does.
     */
    public ArrayList<IPathInfo> patharr;
    public ArrayList<ITextInfo> textarr;
}
