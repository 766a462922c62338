/*
 * Builds the bottom text-editing panel with a font tab and a color tab, and forwards the user's
 * choices to PhotoEditorActivity. getBottomDrawView must run first, because it inflates the layout
 * and assigns every view field that the click listeners and helpers use. The landscape layout uses
 * a horizontal font strip, and any other mode uses a three-column font grid. Only the field that
 * matches the mode at inflate time is set. Choosing a tab goes through unselectTabs, marks the
 * chosen tab red, shows or hides the font list, and fades the inner view back in.
 */
package com.syralor.birthdayvideomaker.images.editpack;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;

public class TextLayoutMenu {
    ImageButton ivbtnFont, ivbtnColor;
    Context cContext;
    LayoutInflater inflater;
    View viewFont, viewColor;
    LinearLayout llFontList;
    RecyclerView rvFontList;
    LinearLayout llBottomInnerView;


    public TextLayoutMenu(Context c) {
        cContext = c;
        inflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates the panel for the current image mode, wires the tab, arrow and done buttons, and
     * returns the root view. It also stores the views that later callbacks need, so it must be
     * called before any tab is clicked.
     */
    public View getBottomDrawView() {
        View vw;
        // Only the exact string "landscape" picks the horizontal layout, and any other value,
        // including other casing, falls to the grid layout.
        if (PreferenceManager.getImageMode().equals("landscape")) {
            vw = inflater.inflate(R.layout.view_bottom_land_text, null);

            llFontList = vw.findViewById(R.id.ll_horiz_parent);
            FontHorizontalList mFontHZList = new FontHorizontalList(cContext);
            LinearLayout llface1 = vw.findViewById(R.id.ll_font_parent);
            // FontHorizontalList fills ll_font_parent with the font entries, and hs_scroll below
            // is the scroller the arrow buttons move.
            mFontHZList.addHorizontalChild(llface1);
            final HorizontalScrollView hsscroll = vw.findViewById(R.id.hs_scroll);
            ImageButton ivbtn_prev_font = vw.findViewById(R.id.ivbtn_prev_font);
            ivbtn_prev_font.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // arrowScroll moves by one focus step in the given direction, so each arrow
                    // tap steps through the strip rather than jumping to an end.
                    hsscroll.arrowScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            });
            ImageButton ivbtn_next_font = vw.findViewById(R.id.ivbtn_next_font);
            ivbtn_next_font.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hsscroll.arrowScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });
        } else {
            vw = inflater.inflate(R.layout.view_bottom_text, null);
            // In this branch only rvFontList is assigned and llFontList stays null.
            setupRecyclerFeed(vw);
        }
        ivbtnFont = vw.findViewById(R.id.ivbtn_font);
        ivbtnFont.setOnClickListener(onclickFont);
        ivbtnColor = vw.findViewById(R.id.ivbtn_color);
        ivbtnColor.setOnClickListener(onclickColor);
        viewFont = vw.findViewById(R.id.view_font);
        viewColor = vw.findViewById(R.id.view_color);

        // The panel opens on the font tab: its icon is red and the color indicator is hidden.
        ivbtnFont.setBackgroundResource(R.drawable.ic_photo_fontred);
        viewColor.setVisibility(View.GONE);

        llBottomInnerView = vw.findViewById(R.id.ll_bottom_innerview);

        ImageButton ivbtn_done = vw.findViewById(R.id.ivbtn_done);
        ivbtn_done.setOnClickListener(onclickDone);
        return vw;
    }


    View.OnClickListener onclickFont = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unselectTabs();
            viewFont.setVisibility(View.VISIBLE);
            ivbtnFont.setBackgroundResource(R.drawable.ic_photo_fontred);
            // The mode is read again here, so it must match the mode used when the panel was
            // inflated, because only that branch's list field is non-null.
            if (PreferenceManager.getImageMode().equals("landscape")) llFontList.setVisibility(View.VISIBLE);
            else rvFontList.setVisibility(View.VISIBLE);
            fadeInAnimation();

        }
    };
    View.OnClickListener onclickColor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The color tab hides the font list and opens a color wheel dialog.
            unselectTabs();
            viewColor.setVisibility(View.VISIBLE);
            ivbtnColor.setBackgroundResource(R.drawable.ic_photo_colorred);
            if (PreferenceManager.getImageMode().equals("landscape")) llFontList.setVisibility(View.GONE);
            else rvFontList.setVisibility(View.GONE);
            ColorPickerDialogBuilder
                    .with(cContext, R.style.AppDialogTheme1)
                    .setTitle("Choose color")
                    .initialColor(0xffff0000)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                        }
                    })
                    .setPositiveButton(R.string.ok, new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            ((PhotoEditorActivity) cContext).onTextColorChange(selectedColor);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
                    .build()
                    .show();
            fadeInAnimation();
        }
    };
    View.OnClickListener onclickDone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((PhotoEditorActivity) cContext).onTextDoneClick();
        }
    };

    private void setupRecyclerFeed(View v) {
        rvFontList = v.findViewById(R.id.rv_fontlist);
        int mNoOfColumns = 3;
        // Three columns, and getExtraLayoutSpace returns 300 px so rows just past the visible area
        // are laid out ahead of scrolling.
        GridLayoutManager mLayoutManager = new GridLayoutManager(cContext, mNoOfColumns) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        };
        rvFontList.setLayoutManager(mLayoutManager);
        TFontListAdapter mtflAdapter = new TFontListAdapter(cContext);
        rvFontList.setAdapter(mtflAdapter);
    }

    /**
     * Resets both tabs to the unselected state (indicators gone, black icons) so the caller can
     * then mark exactly one tab.
     */
    void unselectTabs() {
        viewFont.setVisibility(View.GONE);
        viewColor.setVisibility(View.GONE);
        ivbtnFont.setBackgroundResource(R.drawable.ic_photo_fontblack);
        ivbtnColor.setBackgroundResource(R.drawable.ic_photo_colorblack);
    }

    /**
     * Fades the inner view in, from alpha 0 to 1 over 400 ms. The listener
     * is cleared so that no earlier end callback fires.
     */
    void fadeInAnimation() {
        llBottomInnerView.setAlpha(0f);
        llBottomInnerView.animate()
                .alpha(1f)
                .setDuration(400)
                .setListener(null);
    }

    /**
     * Called from outside to show or hide the inner panel, which holds the font list and the tab
     * indicators area.
     */
    public void ShowInnerBottomView() {
        llBottomInnerView.setVisibility(View.VISIBLE);
    }

    public void HideInnerBottomView() {
        llBottomInnerView.setVisibility(View.GONE);
    }

}
