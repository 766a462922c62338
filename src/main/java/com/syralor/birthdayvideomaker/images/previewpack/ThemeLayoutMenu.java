/*
 * Fills a horizontal strip with ten theme thumbnails and applies the chosen theme through the
 * hosting VideoMakerActivity, so the context must be that activity. Two arrays are paired by
 * index: a thumbnail drawable and its full theme drawable. A click stores the matching theme in
 * Utils.themeResId only in square image mode, but it asks the activity to apply the theme in every
 * mode.
 */
package com.syralor.birthdayvideomaker.images.previewpack;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.video.VideoMakerActivity;

public class ThemeLayoutMenu {
    Context cContext;
    LayoutInflater inflater;
    LinearLayout llhscontainer;
    /**
     * Must stay index-aligned with themes and be no longer than it. The loop walks this array,
     * while the click handler indexes themes with the same position.
     */
    int themeThumbs[] = {
            R.drawable.n_1,
            R.drawable.n_2,
            R.drawable.n_3,
            R.drawable.n_4,
            R.drawable.n_5,
            R.drawable.n_6,
            R.drawable.n_7,
            R.drawable.n_8,
            R.drawable.n_9,
            R.drawable.n_10
    };
    int themes[] = {
            R.drawable.n_b1,
            R.drawable.n_b2,
            R.drawable.n_b3,
            R.drawable.n_b4,
            R.drawable.n_b5,
            R.drawable.n_b6,
            R.drawable.n_b7,
            R.drawable.n_b8,
            R.drawable.n_b9,
            R.drawable.n_b10
    };

    public ThemeLayoutMenu(Context context) {
        this.cContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each call inflates a new container and adds a new set of thumbnails to it.
     */
    public View getLayoutView() {
        View childLayout = inflater.inflate(R.layout.view_preview_filter, null);
        llhscontainer = childLayout.findViewById(R.id.ll_hs_container);
        addThemeThumb();

        return childLayout;
    }


    private void addThemeThumb() {
        ((VideoMakerActivity) cContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < themeThumbs.length; i++) {
                    LinearLayout mainrootthemelayout = new LinearLayout(cContext);
                    mainrootthemelayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    mainrootthemelayout.setGravity(Gravity.CENTER);
                    // Left padding is converted from dp, but the 2 in the bottom padding is raw
                    // pixels.
                    mainrootthemelayout.setPadding(Utils.dpToPx(5), 0, 0, 2);

                    //***** Thumb View Design ***** //

                    View thumbView = ((VideoMakerActivity) cContext).getLayoutInflater().inflate(R.layout.view_filter_thumb, null);
                    LinearLayout llThumb = thumbView.findViewById(R.id.llThumb);
                    // Glide loads the drawable asynchronously, so the thumbnail image may appear
                    // after the strip is laid out.
                    Glide.with(cContext).load(themeThumbs[i]).into((ImageView) thumbView.findViewById(R.id.ivThumb));
                    // The index tag is how the click handler finds the matching entry in themes.
                    llThumb.setTag(i);
                    llThumb.setOnClickListener(onclickThemeView);
                    mainrootthemelayout.addView(thumbView);
                    llhscontainer.addView(mainrootthemelayout);
                }

            }
        });
    }



    View.OnClickListener onclickThemeView = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (PreferenceManager.getImageMode().equals("square")){
                // The Integer tag is turned into a String and parsed back to an int to pick the
                // theme. For example, the third thumbnail has tag 2 and selects n_b3.
                Utils.themeResId = themes[Integer.parseInt(String.valueOf(view.getTag()))];
            }

            ((VideoMakerActivity) cContext).applyThemeMenuUpdation();
        }
    };


}
