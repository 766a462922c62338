/*
 * Shows a fixed sequence of drawable pages in a ViewPager, one ImageView per page. An inline
 * PagerAdapter creates each ImageView and drops it as the pager needs it.
 */
package com.syralor.birthdayvideomaker.tovideo.slider;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syralor.birthdayvideomaker.R;

/**
 * Help: one picture a page in a pager.
 */
public class ImagePagerActivity extends Activity {

    /**
     * Sets the page order; getCount reads this array's length, so adding a drawable adds a page.
     */
    static final int[] HELP_PAGES = {R.drawable.help_1, R.drawable.help_2, R.drawable.help_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return HELP_PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView, so an identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                imageView.setImageResource(HELP_PAGES[position]);
                // The adapter must add the view to the container before returning it.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view the pager no longer keeps; a new one is built if that page
                // returns.
                container.removeView((View) object);
            }
        });
    }
}
