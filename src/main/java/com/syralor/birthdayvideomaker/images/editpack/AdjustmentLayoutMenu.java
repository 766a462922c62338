/*
 * Builds the photo editor's bottom adjustment panel and turns slider moves into a color matrix.
 * getBottomDrawView inflates a landscape or portrait layout, binds one slider to brightness,
 * contrast or saturation by the selection index, and makes this object the slider's listener. Each
 * user drag stores the value in the matching field, rebuilds a combined matrix and passes it to
 * the hosting PhotoEditorActivity. The done button returns the three stored values instead. The
 * context must be a PhotoEditorActivity, and getBottomDrawView must run before the other methods
 * that touch the views it looks up.
 */
package com.syralor.birthdayvideomaker.images.editpack;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

public class AdjustmentLayoutMenu implements
        android.widget.SeekBar.OnSeekBarChangeListener {

    Context cContext;

    LayoutInflater inflater;

    SeekBar seekbarStroke;
    LinearLayout llBottomInnerView;
    /**
     * Brightness runs from 0 to bMax, and setBrightness adds the value straight to each color
     * channel.
     */
    int bMax = 100;
    int bProgress = 0;
    /**
     * Contrast runs from 0 to 100 but is divided by 20 with integer division before use, so
     * setContrast only ever sees the steps 0 to 5.
     */
    int cMax = 100;
    int cProgress = 0;

    /**
     * Sends the stored raw slider values, not the matrix, so the activity can restore them later
     * through setProgressValues.
     */
    View.OnClickListener onclickDone = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            ((PhotoEditorActivity) cContext).onAdjustmentDoneClick(bProgress,
                    cProgress, sProgress);

        }
    };
    TextView tvSeekValue;

    /**
     * Picks which of the three stored values the single slider edits: 0 brightness, 1 contrast, 2
     * saturation.
     */
    int selectedAdjustment = 0;
    RelativeLayout rlSeekValue;
    /**
     * Saturation runs from 0 to 512 and starts at 256, because setSaturation divides by 256: 256
     * gives 1.0, which leaves the image unchanged, and 512 doubles saturation.
     */
    int sMax = 512;
    int sProgress = 256;

    public AdjustmentLayoutMenu(Context ctx) {

        cContext = ctx;

        inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Always stores all three values, but only updates the slider and label once getBottomDrawView
     * has created them.
     */
    void setProgressValues(int brightness, int contrast, int saturation) {
        bProgress = brightness;
        cProgress = contrast;
        sProgress = saturation;

        if (seekbarStroke != null) {

            // The range and value of the slider shown are applied: 0 brightness, 1 contrast,
            // 2 saturation.
            seekbarStroke.setMax(selectedAdjustment == 2 ? sMax : selectedAdjustment == 1 ? cMax : bMax);
            seekbarStroke.setProgress(selectedAdjustment == 2 ? saturation
                    : selectedAdjustment == 1 ? contrast : brightness);

            tvSeekValue.setText(String.valueOf(seekbarStroke.getProgress()));
            rlSeekValue.setX(seekbarStroke.getThumb().getBounds().left);
        }
    }

    public View getBottomDrawView(int selection) {

        selectedAdjustment = selection;
        View llView;
        if (PreferenceManager.getImageMode().equals("landscape")) {
            llView = inflater.inflate(R.layout.view_bottom_land_adjustment,
                    null);
        } else {
            llView = inflater.inflate(R.layout.view_bottom_adjustment, null);

        }
        llBottomInnerView = llView
                .findViewById(R.id.ll_bottom_innerview);

        seekbarStroke = llView.findViewById(R.id.seekbar_stroke);
        seekbarStroke.setOnSeekBarChangeListener(this);
        rlSeekValue = llView.findViewById(R.id.rl_seek_value);

        tvSeekValue = llView.findViewById(R.id.tv_seek_value);

        // Each branch sets the max before the progress, so a stored value above the previous max
        // is not cut down.
        if (selectedAdjustment == 0) {

            seekbarStroke.setMax(bMax);
            seekbarStroke.setProgress(bProgress);
            rlSeekValue.setX(seekbarStroke.getThumb().getBounds().left + Utils.dpToPx(16));

            tvSeekValue.setText(String.valueOf(bProgress));
            // The value label stays hidden until a touch starts, and onStartTrackingTouch shows it
            // in portrait mode only.
            rlSeekValue.setVisibility(View.GONE);
            fadeInAnimation();
        } else if (selectedAdjustment == 1) {

            seekbarStroke.setMax(cMax);
            seekbarStroke.setProgress(cProgress);
            rlSeekValue.setX(seekbarStroke.getThumb().getBounds().left );

            tvSeekValue.setText(String.valueOf(cProgress));
            rlSeekValue.setVisibility(View.GONE);
            fadeInAnimation();
        } else if (selectedAdjustment == 2) {

            seekbarStroke.setMax(sMax);
            seekbarStroke.setProgress(sProgress);
            rlSeekValue.setX(seekbarStroke.getThumb().getBounds().left);

            tvSeekValue.setText(String.valueOf(sProgress));
            rlSeekValue.setVisibility(View.GONE);
            fadeInAnimation();

        }

        unselecttaboption();

        ImageButton btnDone = llView
                .findViewById(R.id.ivbtn_done);

        btnDone.setOnClickListener(onclickDone);

        return llView;
    }

    /**
     * Fades the inner bottom view in from fully transparent over 400 ms.
     */
    void fadeInAnimation() {
        // Initially set the container view to alpha-0
        llBottomInnerView.setAlpha(0f);
        // Start the animation (fading-in)
        llBottomInnerView.animate().alpha(1f).setDuration(400)
                .setListener(null);
    }

    public void ShowInnerBottomView() {
        llBottomInnerView.setVisibility(View.VISIBLE);
    }

    public void HideInnerBottomView() {
        llBottomInnerView.setVisibility(View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (fromUser) {

            // The label follows the thumb's left edge plus 20 dp while dragging.
            rlSeekValue.setX(seekBar.getThumb().getBounds().left + Utils.dpToPx(20));

            tvSeekValue.setText(String.valueOf(progress));

            if (selectedAdjustment == 0) {
                bProgress = progress;
            } else if (selectedAdjustment == 1) {
                cProgress = progress;
            } else if (selectedAdjustment == 2) {
                sProgress = progress;
            }


            // postConcat applies brightness first, then contrast, then saturation. For example,
            // bProgress 10 and cProgress 59 give 59 / 20 = 2, so the contrast scale is 3 on values
            // already shifted by 10.
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.postConcat(setBrightness(bProgress));
            colorMatrix.postConcat(setContrast(cProgress / 20));
            colorMatrix.postConcat(setSaturation(sProgress));
            ((PhotoEditorActivity) cContext)
                    .onColorAdjustmentChange(colorMatrix);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (!PreferenceManager.getImageMode().equals("landscape")) {
            rlSeekValue.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Hidden in both orientations, which also covers landscape, where it was never shown.
        rlSeekValue.setVisibility(View.GONE);
    }

    /**
     * Identity matrix with the progress in the offset column of R, G and B, so 50 turns a channel
     * value of 100 into 150; alpha is untouched.
     */
    public ColorMatrix setBrightness(int progress) {
        return new ColorMatrix(new float[]{1, 0, 0, 0, progress, 0, 1, 0,
                0, progress, 0, 0, 1, 0, progress, 0, 0, 0, 1, 0});
    }

    public ColorMatrix setContrast(int progress) {
        // Scale is progress plus one, so 0 means no change. The translate keeps 127.5 fixed: with
        // scale 3, translate is (-1.5 + 0.5) * 255 = -255, and 3 * 127.5 - 255 = 127.5.
        float scale = progress + 1;
        float translate = (-.5f * scale + .5f) * 255.f;
        return new ColorMatrix(new float[]{scale, 0, 0, 0, translate, 0,
                scale, 0, 0, translate, 0, 0, scale, 0, translate, 0, 0, 0,
                1, 0});
    }

    public ColorMatrix setSaturation(int progress) {
        // the value of saturation in range [0 , 2] where 1 corresponds to
        // original value

        ColorMatrix satMatrix = new ColorMatrix();
        satMatrix.setSaturation(progress / 256F);

        return satMatrix;
    }

    private void unselecttaboption() {

    }
}
