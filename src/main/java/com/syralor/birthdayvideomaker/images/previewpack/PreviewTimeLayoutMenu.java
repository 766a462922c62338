/*
 * Builds the slide-timing panel for the video maker screen and reports each timing choice to the
 * hosting VideoMakerActivity, so the context must be that activity. Seconds per slide come from
 * preset buttons (2, 4, 6 or 8) or a custom-entry dialog. The total length is seconds per slide
 * times the image count taken at construction. In square image mode a second group also offers a
 * fixed 15-second total that spreads time evenly over the slides and disables the presets.
 * getLayoutView must run before setRadioButton, callBackResult or the dialog, because those use
 * the views it looks up.
 */
package com.syralor.birthdayvideomaker.images.previewpack;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.syralor.birthdayvideomaker.video.VideoMakerActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

public class PreviewTimeLayoutMenu {
    Context cContext;
    LayoutInflater inflater;
    private SegmentedGroup radioGroup;
    RadioButton tvSecTwo, tvSecFour, tvSecSix, tvSecEight, tvSecCustom;

    RadioButton rbCustom, rbInstagram;
    /**
     * Counted once in the constructor, so images added to or removed from Utils.selectImageList
     * afterwards do not change the computed lengths.
     */
    int slideCount;
    /**
     * vlength is the total video length in seconds; secondsPerSlide is the per-image duration.
     * Both are passed on by callBackResult.
     */
    float vlength, secondsPerSlide;

    public PreviewTimeLayoutMenu(Context context) {
        this.cContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        slideCount = Utils.selectImageList.size();
    }

    public View getLayoutView() {
        View childLayout = inflater.inflate(R.layout.view_preview_time1, null);
        RadioGroup radioGroupResize = childLayout.findViewById(R.id.radiogrp_time);
        rbCustom = childLayout.findViewById(R.id.radiobtn_custom);
        rbInstagram = childLayout.findViewById(R.id.radiobtn_instagam);
        // The resize group is shown only in square mode, so outside it the 15-second option cannot
        // be picked and rbCustom keeps whatever state the layout gives it.
        if (PreferenceManager.getImageMode().equals("square")) {
            radioGroupResize.setVisibility(View.VISIBLE);
        } else {
            radioGroupResize.setVisibility(View.GONE);
        }

        tvSecTwo = childLayout.findViewById(R.id.tv_sec_two);
        tvSecFour = childLayout.findViewById(R.id.tv_sec_four);
        tvSecSix = childLayout.findViewById(R.id.tv_sec_six);
        tvSecEight = childLayout.findViewById(R.id.tv_sec_eight);
        tvSecCustom = childLayout.findViewById(R.id.tv_sec_custom);
        radioGroup = childLayout.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each preset derives the total from the per-slide time and reports it at once.
                // For example, 4 s with 5 slides gives 20 s. The custom button reports nothing
                // here; only Save in the dialog does.
                switch (checkedId) {
                    case R.id.tv_sec_two:
                        secondsPerSlide = 2;
                        vlength = secondsPerSlide * slideCount;
                        setTimeViewParameter(secondsPerSlide, vlength);
                        callBackResult();
                        break;
                    case R.id.tv_sec_four:
                        secondsPerSlide = 4;
                        vlength = secondsPerSlide * slideCount;
                        setTimeViewParameter(secondsPerSlide, vlength);
                        callBackResult();
                        break;
                    case R.id.tv_sec_six:
                        secondsPerSlide = 6;
                        vlength = secondsPerSlide * slideCount;
                        setTimeViewParameter(secondsPerSlide, vlength);
                        callBackResult();
                        break;
                    case R.id.tv_sec_eight:
                        secondsPerSlide = 8;
                        vlength = secondsPerSlide * slideCount;
                        setTimeViewParameter(secondsPerSlide, vlength);
                        callBackResult();
                        break;
                    case R.id.tv_sec_custom:
                        openSlideDialog();
                        break;
                }
            }
        });


        radioGroupResize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The 15-second total is fixed and divided among the slides. For example, 6 slides
                // gives 2.5 s each. With zero slides the float division yields Infinity rather
                // than throwing.
                if (R.id.radiobtn_instagam == checkedId) {
                    setTimeButtonsEnabled(false);
                    secondsPerSlide = 15f / slideCount;
                    vlength = 15f;
                    setTimeViewParameter(secondsPerSlide, vlength);
                    callBackResult();
                } else if (R.id.radiobtn_custom == checkedId) {
                    // Returning from the 15-second mode resets the timing to 2 s per slide and
                    // re-enables the presets.
                    setTimeButtonsEnabled(true);
                    secondsPerSlide = 2f;
                    vlength = secondsPerSlide * slideCount;
                    setTimeViewParameter(secondsPerSlide, vlength);
                    callBackResult();
                }
            }
        });
        return childLayout;
    }

    /**
     * Also toggles the custom button, so while disabled the dialog cannot be opened.
     */
    void setTimeButtonsEnabled(boolean enabled) {
        tvSecTwo.setEnabled(enabled);
        tvSecFour.setEnabled(enabled);
        tvSecSix.setEnabled(enabled);
        tvSecEight.setEnabled(enabled);
        tvSecCustom.setEnabled(enabled);


    }

    /**
     * Of the two arguments, only the total is stored here. The callers assign the secondsPerSlide
     * field themselves before calling.
     */
    public void setTimeViewParameter(float secondsPerSlide, float vlength) {
        String timelength = String.valueOf(secondsPerSlide);

        if (secondsPerSlide == 2) {
        } else if (secondsPerSlide == 4) {
        } else if (secondsPerSlide == 6) {
        } else if (secondsPerSlide > 6) {
        }
        this.vlength = vlength;
    }

    public void setCustomTimeViewParameter(float secondsPerSlide, float vlength) {

        // Rounds to one decimal half-up in the default locale. For example, 2.25 shows as 2.3, and
        // some locales use a comma as the separator.
        String timelength = String.format("%.1f", secondsPerSlide);
        tvSecCustom.setText(timelength);
        this.vlength = vlength;
    }

    /**
     * Position 0 selects custom timing and any other value selects the 15-second mode. Checking a
     * button that was not already checked fires the resize listener, which recomputes and reports
     * the timing.
     */
    public void setRadioButton(int pos) {
        if (pos == 0) {
            rbCustom.setChecked(true);
            setTimeButtonsEnabled(true);
        } else {
             rbInstagram.setChecked(true);
                setTimeButtonsEnabled(false);
        }
    }

    /**
     * The third argument follows the same convention as setRadioButton: 0 while rbCustom is
     * checked, 1 otherwise.
     */
    public void callBackResult() {
        if (rbCustom.isChecked()) {
            ((VideoMakerActivity) cContext).setTimeMenuUpdation(secondsPerSlide, vlength, 0);
        } else {
            ((VideoMakerActivity) cContext).setTimeMenuUpdation(secondsPerSlide, vlength, 1);
        }
    }

    private void openSlideDialog() {
        // The dialog stays open on invalid input and closes only after a valid Save or on Cancel.
        final Dialog dialog = new Dialog(cContext, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.dialog_ask_slidetime);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // Height and Width check for setting the dialog ratio
        if (Utils.getScreenWidth() >= 720) {
            // Screens at least 720 pixels wide get a fixed 320 dp dialog. Narrower screens let it
            // fill the width.
            layoutParams.width = Utils.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(layoutParams);

        final EditText edName = dialog.findViewById(R.id.edSlideTime);

        CustomTextView tvSave = dialog.findViewById(R.id.tvSave);
        CustomTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        edName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input made only of whitespace counts as empty.
                if (edName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(cContext, "Please Enter Slide Time.", Toast.LENGTH_SHORT).show();
                    edName.setFocusable(true);
                    edName.setSelected(true);
                    return;
                } else {
                    // Non-numeric input such as "." is refused like an empty entry.
                    float slidetime;
                    try {
                        slidetime = Float.parseFloat(edName.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(cContext, "Please Enter Slide Time.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Zero and negative times are refused. The code sets no upper limit.
                    if (slidetime <= 0) {
                        Toast.makeText(cContext, "Minimum value Exceed.", Toast.LENGTH_SHORT).show();
                        edName.setFocusable(true);
                        edName.setSelected(true);
                        return;

                    } else {
                        // For example, entering 3 with 4 slides gives a 12 s total. The custom
                        // label shows 3.0 before the result is reported.
                        secondsPerSlide = slidetime;
                        vlength = secondsPerSlide * slideCount;
                        setCustomTimeViewParameter(secondsPerSlide, vlength);
                        callBackResult();
                        dialog.dismiss();
                    }

                }

            }
        });

        dialog.show();
    }
}
