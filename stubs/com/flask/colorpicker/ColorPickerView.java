// Replacement for the Flask colour picker view: a row of colour swatches (plain Views); tapping one selects it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE { FLOWER }

    private int selectedColor;
    private Integer[] colors;

    public ColorPickerView(Context context) {
        super(context);
    }

    /** Adds density swatches spread over the hues; the selection starts at initialColor. */
    public void setSwatches(int density, int initialColor, final OnColorSelectedListener listener) {
        selectedColor = initialColor;
        colors = new Integer[density];
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < density; i++) {
            final int color = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            colors[i] = color;
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setLayoutParams(new LayoutParams(0, size, 1f));
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedColor = color;
                    markSelected();
                    if (listener != null) listener.onColorSelected(color);
                }
            });
            addView(swatch);
        }
        markSelected();
    }

    private void markSelected() {
        for (int i = 0; i < colors.length; i++) {
            getChildAt(i).setAlpha(colors[i] == selectedColor ? 1f : 0.4f);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return colors;
    }
}
