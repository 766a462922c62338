/*
 * Builds the drawing bar for one DrawingView: a row of colour swatches, a stroke-width slider, and
 * a done button that hands the strokes to PhotoEditorActivity, which the context must be.
 * getBottomDrawView must run before ShowInnerBottomView or HideInnerBottomView, because it looks
 * up the inner view they toggle.
 */
package com.syralor.birthdayvideomaker.images.editpack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

/** The drawing bar: stroke colour and width for the DrawingView, and done, which hands over the strokes. */
public class DrawLayoutMenu {

    /**
     * Opaque ARGB colours, one swatch each, shown in this order.
     */
    static final int[] COLORS = {0xffff0000, 0xffffffff, 0xff000000, 0xffffeb3b, 0xff4caf50, 0xff2196f3, 0xffe91e63};

    Context cContext;
    DrawingView drawView;
    int position;
    LinearLayout llBottomInnerView;

    public DrawLayoutMenu(Context ctx, DrawingView drawView, int position) {
        cContext = ctx;
        this.drawView = drawView;
        this.position = position;
    }

    public View getBottomDrawView() {
        View vw = LayoutInflater.from(cContext).inflate(R.layout.view_bottom_draw, null);
        llBottomInnerView = vw.findViewById(R.id.ll_bottom_innerview);
        LinearLayout llColors = vw.findViewById(R.id.ll_draw_colors);
        for (final int color : COLORS) {
            View swatch = new View(cContext);
            swatch.setBackgroundColor(color);
            // Zero width with weight 1 makes the swatches share the row equally.
            swatch.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawView.setColor(color);
                }
            });
            llColors.addView(swatch);
        }
        // Stroke width 1..40 dp
        SeekBar seekbarStroke = vw.findViewById(R.id.seekbar_stroke);
        // Progress 0..39 maps to 1..40 dp through progress + 1.
        seekbarStroke.setMax(39);
        seekbarStroke.setProgress(4);
        // Set directly because setProgress ran before the listener was attached; progress 4 stands
        // for 5 dp, matching this.
        drawView.setStrokeWidth(Utils.dpToPx(5));
        seekbarStroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                drawView.setStrokeWidth(Utils.dpToPx(progress + 1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ImageButton ivbtnDone = vw.findViewById(R.id.ivbtn_done);
        // getPathArr returns a new list, so drawing after done does not change what was handed
        // over.
        ivbtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoEditorActivity) cContext).onDrawDoneClick(drawView.getPathArr());
            }
        });
        return vw;
    }

    public void ShowInnerBottomView() {
        llBottomInnerView.setVisibility(View.VISIBLE);
    }

    public void HideInnerBottomView() {
        llBottomInnerView.setVisibility(View.GONE);
    }
}
