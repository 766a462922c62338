/*
 * Builds one preview page for each entry of Utils.selectImageList. Each page decodes a JPEG named
 * by its position from the app's external folder, filters it when a filter is chosen, and stacks
 * the theme drawable on top. The filter and theme are read from Utils when a page is instantiated.
 * Taps call back into VideoMakerActivity, so the context must be that activity.
 */
package com.syralor.birthdayvideomaker.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.drawtext.PhotoThumb;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

/**
 * The preview pages: QyzxcTmp/<position>.jpg with the chosen filter, under the chosen theme. A tap
 * opens the photo in the editor.
 */
public class CustomViewPagerAdapter extends PagerAdapter {
    Context mContext;

    public CustomViewPagerAdapter(Context context, ImageLoader imageLoader) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The count follows the shared list, but files are found by index, so page n needs file
        // n.jpg; a missing file decodes to null and the page shows no photo.
        return Utils.selectImageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        FrameLayout page = new FrameLayout(mContext);
        ImageView ivPhoto = new ImageView(mContext);
        ivPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
        // For position 2 this reads <external storage>/<app_folder_name>/QyzxcTmp/2.jpg, decoded
        // on the UI thread as each page is built.
        Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() + "/"
                + mContext.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp/" + position + ".jpg");
        // The null check keeps a missing file away from the filter.
        if (bitmap != null && Utils.filterIndex != -1)
            bitmap = new PhotoThumb(mContext, bitmap).applyEffectToImg(Utils.filterIndex, false);
        ivPhoto.setImageBitmap(bitmap);
        page.addView(ivPhoto, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added second, so the theme draws over the photo; both stretch to the page with FIT_XY.
        if (Utils.themeResId != 0) {
            ImageView ivTheme = new ImageView(mContext);
            ivTheme.setScaleType(ImageView.ScaleType.FIT_XY);
            ivTheme.setImageResource(Utils.themeResId);
            page.addView(ivTheme, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // position is captured for each page, so a tap opens the index this page was built for.
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoMakerActivity) mContext).callEditImage(position);
            }
        });
        // The returned page is also the key that isViewFromObject checks.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
