/*
 * Builds a horizontal strip of filter previews from one saved image and lets a tap pick the filter
 * for the video preview. getLayoutView inflates the strip and fills it. It adds one thumbnail for
 * each entry in VideoMakerActivity.FILTER_EFFECT, tagged with its index. A tap stores that index
 * in Utils.filterIndex and asks the activity to apply it. The Context must be a
 * VideoMakerActivity.
 */
package com.syralor.birthdayvideomaker.images.previewpack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.drawtext.PhotoThumb;
import com.syralor.birthdayvideomaker.tovideo.utils.ImageHelper;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.video.VideoMakerActivity;

import java.io.File;

public class PreviewFilterLayoutMenu {
    LinearLayout llhscontainer;
    Context cContext;
    LayoutInflater inflater;

    public PreviewFilterLayoutMenu(Context c) {
        cContext = c;
        inflater = (LayoutInflater) cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getLayoutView() {
        View vw = inflater.inflate(R.layout.view_preview_filter, null);
        llhscontainer = vw.findViewById(R.id.ll_hs_container);
        addFilterThumb();
        return vw;
    }

    private void addFilterThumb() {
        // The source image is a fixed file, QyzxcTmp/0.jpg, in the app folder under external
        // storage.
        String picturePath = Environment.getExternalStorageDirectory().getPath() + "/" +
                cContext.getResources().getString(R.string.app_folder_name) + "/QyzxcTmp/0.jpg";
        final File imgFile = new File(picturePath);
        // If the file is missing, no thumbnails are added and the strip stays empty.
        if (imgFile.exists()) {
            Bitmap b = BitmapFactory.decodeFile(picturePath);
            // extractThumbnail scales and center-crops the decoded image to 100 by 100 px, so each
            // filter is applied only to this small bitmap.
            Bitmap source = ThumbnailUtils.extractThumbnail(b, 100, 100);
            final PhotoThumb photoThumb = new PhotoThumb(cContext, source);

            ((VideoMakerActivity) cContext).runOnUiThread(new Runnable() {
                public void run() {
                    for (int i = 0; i < VideoMakerActivity.FILTER_EFFECT.size(); i++) {
                        LinearLayout linear = new LinearLayout(cContext);
                        linear.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        linear.setGravity(Gravity.CENTER);
                        // 5 dp on the left spaces the thumbnails apart, and the bottom padding is
                        // a raw 2 px.
                        linear.setPadding(Utils.dpToPx(5), 0, 0, 2);

                        View view = ((VideoMakerActivity) cContext).getLayoutInflater().inflate(R.layout.view_filter_thumb, null);
                        LinearLayout llThumb = view.findViewById(R.id.llThumb);
                        ImageView ivThumb = view.findViewById(R.id.ivThumb);

                        // The loop index selects the effect, so thumbnail i previews FILTER_EFFECT
                        // entry i.
                        Bitmap filtered = photoThumb.applyEffectToImg(i, true);
                        ivThumb.setImageBitmap(ImageHelper.getRoundedCornerBitmap(filtered, 10));

                        // The tag on llThumb carries the index to the shared click listener.
                        llThumb.setTag(i);
                        llThumb.setOnClickListener(onclickFilterView);
                        linear.addView(view);
                        llhscontainer.addView(linear);
                    }
                }
            });
        }
    }

    View.OnClickListener onclickFilterView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is an Integer, so turning it into a string and parsing it gives back the
            // index, e.g. tag 3 sets filterIndex 3.
            Utils.filterIndex = Integer.parseInt(String.valueOf(v.getTag()));
            ((VideoMakerActivity) cContext).applyFilterMenuUpdation();
        }
    };

}
