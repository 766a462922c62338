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

/**
 * Bottom-sheet view for choosing how long each slide shows; every change is reported to the
 * hosting VideoMakerActivity, so the context passed in must be one.
 */
public class PreviewTimeLayoutMenu {
    Context cContext;
    LayoutInflater inflater;
    private SegmentedGroup radioGroup;
    RadioButton tvSecTwo, tvSecFour, tvSecSix, tvSecEight, tvSecCustom;

    RadioButton rbCustom, rbInstagram;
    int slidelength;
    float vlength, slidepersecond;

    public PreviewTimeLayoutMenu(Context context) {
        this.cContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Slide count is read once here, so images added or removed later are not reflected in the
        // totals below.
        slidelength = Utils.selectImageList.size();
    }

    public View getLayoutView() {
        View childLayout = inflater.inflate(R.layout.view_preview_time1, null);
        RadioGroup radioGroupResize = (RadioGroup) childLayout.findViewById(R.id.radiogrp_time);
        rbCustom = (RadioButton) childLayout.findViewById(R.id.radiobtn_custom);
        rbInstagram = (RadioButton) childLayout.findViewById(R.id.radiobtn_instagam);
        // The Instagram/custom choice is shown only in square image mode; in other modes that
        // group is hidden.
        if (PreferenceManager.getImageMode().equals("square")) {
            radioGroupResize.setVisibility(View.VISIBLE);
        } else {
            radioGroupResize.setVisibility(View.GONE);
        }

        tvSecTwo = (RadioButton) childLayout.findViewById(R.id.tv_sec_two);
        tvSecFour = (RadioButton) childLayout.findViewById(R.id.tv_sec_four);
        tvSecSix = (RadioButton) childLayout.findViewById(R.id.tv_sec_six);
        tvSecEight = (RadioButton) childLayout.findViewById(R.id.tv_sec_eight);
        tvSecCustom = (RadioButton) childLayout.findViewById(R.id.tv_sec_custom);
        radioGroup = (SegmentedGroup) childLayout.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.tv_sec_two:
                        slidepersecond = 2;
                        // Total length is per-slide time times slide count, e.g. 4 s with 5 images
                        // gives 20 s.
                        vlength = slidepersecond * slidelength;
                        setTimeViewParameter(slidepersecond, vlength);
                        callBackResult();
                        break;
                    case R.id.tv_sec_four:
                        slidepersecond = 4;
                        vlength = slidepersecond * slidelength;
                        setTimeViewParameter(slidepersecond, vlength);
                        callBackResult();
                        break;
                    case R.id.tv_sec_six:
                        slidepersecond = 6;
                        vlength = slidepersecond * slidelength;
                        setTimeViewParameter(slidepersecond, vlength);
                        callBackResult();
                        break;
                    case R.id.tv_sec_eight:
                        slidepersecond = 8;
                        vlength = slidepersecond * slidelength;
                        setTimeViewParameter(slidepersecond, vlength);
                        callBackResult();
                        break;
                    case R.id.tv_sec_custom:
                        // Custom does not report a result itself; the dialog's save handler
                        // computes and reports once a valid value is entered.
                        openSlideDialog();
                        break;
                }
            }
        });


        radioGroupResize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.radiobtn_instagam == checkedId) {
                    // Fixed-length mode locks the per-slide buttons so the 15 s total cannot be
                    // overridden.
                    setEnableViewfalse(false);
                    // Instagram mode fixes the whole video at 15 s and spreads it over the slides,
                    // e.g. 6 images gives 2.5 s each; with no images this divides by zero and
                    // yields Infinity.
                    slidepersecond = 15f / slidelength;
                    vlength = 15f;
                    setTimeViewParameter(slidepersecond, vlength);
                    callBackResult();
                } else if (R.id.radiobtn_custom == checkedId) {
                    setEnableViewfalse(true);
                    // Returning to custom resets to the 2 s default rather than restoring the
                    // previous choice.
                    slidepersecond = 2f;
                    vlength = slidepersecond * slidelength;
                    setTimeViewParameter(slidepersecond, vlength);
                    callBackResult();
                }
            }
        });
        return childLayout;
    }

    /**
     * Passing true enables all per-slide time buttons, false disables them.
     */
    void setEnableViewfalse(boolean ife) {
        tvSecTwo.setEnabled(ife);
        tvSecFour.setEnabled(ife);
        tvSecSix.setEnabled(ife);
        tvSecEight.setEnabled(ife);
        tvSecCustom.setEnabled(ife);


    }

    /**
     * Only stores the total length; the per-slide value is not kept here.
     */
    public void setTimeViewParameter(float slidepersecond, float vlength) {
        String timelength = String.valueOf(slidepersecond);

        if (slidepersecond == 2) {
        } else if (slidepersecond == 4) {
        } else if (slidepersecond == 6) {
        } else if (slidepersecond > 6) {
        }
        this.vlength = vlength;
    }

    public void setTimeViewParameter1(float slidepersecond, float vlength) {

        // One decimal place, so 2.25 shows as "2.3" on the custom button while the full value is
        // still reported.
        String timelength = String.format("%.1f", slidepersecond);
        tvSecCustom.setText(timelength);
        this.vlength = vlength;
    }

    /**
     * pos 0 selects custom mode, any other value selects Instagram mode.
     */
    public void setRadioButton(int pos) {
        if (pos == 0) {
            rbCustom.setChecked(true);
            setEnableViewfalse(true);
        } else {
             rbInstagram.setChecked(true);
                setEnableViewfalse(false);
        }
    }

    /**
     * Mode flag sent to the activity: 0 when custom is checked, otherwise 1, including when
     * neither is checked.
     */
    public void callBackResult() {
        if (rbCustom.isChecked()) {
            ((VideoMakerActivity) cContext).setTimeMenuUpdation(slidepersecond, vlength, 0);
        } else {
            ((VideoMakerActivity) cContext).setTimeMenuUpdation(slidepersecond, vlength, 1);
        }
    }

    private void openSlideDialog() {
        final Dialog dialog = new Dialog(cContext, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.dialog_ask_slidetime);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        // Height and Width check for setting the dialog ratio
        if (Utils.getScreenWidth() >= 720) {
            layoutParams.width = Utils.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(layoutParams);

        final EditText edName = (EditText) dialog.findViewById(R.id.edSlideTime);

        CustomTextView tvSave = (CustomTextView) dialog.findViewById(R.id.tvSave);
        CustomTextView tvCancel = (CustomTextView) dialog.findViewById(R.id.tvCancel);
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
                if (edName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(cContext, "Please Enter Slide Time.", Toast.LENGTH_SHORT).show();
                    edName.setFocusable(true);
                    edName.setSelected(true);
                    return;
                } else {
                    float zero = 0;
                    // Non-numeric input such as "." is refused like an empty entry.
                    float slidetime;
                    try {
                        slidetime = Float.parseFloat(edName.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(cContext, "Please Enter Slide Time.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Zero and negative times are rejected; the dialog stays open for another
                    // entry.
                    if (slidetime <= zero) {
                        Toast.makeText(cContext, "Minimum value Exceed.", Toast.LENGTH_SHORT).show();
                        edName.setFocusable(true);
                        edName.setSelected(true);
                        return;

                    } else {
                        slidepersecond = slidetime;
                        // Same rule as the preset buttons: e.g. 1.5 s with 8 images gives 12 s.
                        vlength = slidepersecond * slidelength;
                        setTimeViewParameter1(slidepersecond, vlength);
                        callBackResult();
                        dialog.dismiss();
                    }

                }

            }
        });

        dialog.show();
    }
}
