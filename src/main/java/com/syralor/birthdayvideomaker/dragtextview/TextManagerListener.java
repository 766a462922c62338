/*
 * Callbacks a DragTextView sends to the Context it was built with; moves arrive as proposed params
 * for the receiver to apply.
 */
package com.syralor.birthdayvideomaker.dragtextview;

import android.view.View;
import android.widget.FrameLayout;

/** What a DragTextView reports to its context. */
public interface TextManagerListener {
    void onTextDeleteTapListener();

    void onSingleTapOnTextView();

    void onDoubleTapOnTextView();

    void onTapListener(View v);

    void onLayoutParamsTvModified(FrameLayout.LayoutParams params);

    void onAddViewListener(DragTextView v);
}
