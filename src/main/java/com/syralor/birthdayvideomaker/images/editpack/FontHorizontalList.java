/*
 * Fills a horizontal LinearLayout with one 72 dp wide sample per font under assets/fonts, each
 * drawn in its own typeface; a tap passes the typeface and its asset path to PhotoEditorActivity,
 * which the context must be.
 */
package com.syralor.birthdayvideomaker.images.editpack;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

/** The landscape font strip: one sample per font in assets/fonts; a tap sets the label's font. */
public class FontHorizontalList {

    Context cContext;

    public FontHorizontalList(Context ctx) {
        cContext = ctx;
    }

    /**
     * Each call appends a full set of samples; earlier children are not removed.
     */
    public void addHorizontalChild(LinearLayout parent) {
        for (final String font : TFontListAdapter.fontList(cContext)) {
            final Typeface typeface = Typeface.createFromAsset(cContext.getAssets(), font);
            // Inflated against the parent for its layout parameters but not attached; addView
            // below adds it once the width is replaced.
            TextView tv = (TextView) LayoutInflater.from(cContext).inflate(R.layout.row_font, parent, false);
            tv.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx(72), LinearLayout.LayoutParams.MATCH_PARENT));
            tv.setTypeface(typeface);
            tv.setFocusable(true);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PhotoEditorActivity) cContext).onTextFontChange(typeface, font);
                }
            });
            parent.addView(tv);
        }
    }
}
