/*
 * SeekBar subclass with only the XML-inflation constructor, which passes through unchanged.
 */
package com.syralor.birthdayvideomaker.tovideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** The music menu's start-position seek bar. */
public class MySeekBar extends SeekBar {
    public MySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
