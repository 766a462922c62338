// Replacement for the Flask colour picker's listener: told the colour of each swatch tapped.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
