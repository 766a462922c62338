/*
 * Shows the photos in Utils.instaPhoto as a grid of cells one third of the screen width tall and
 * toggles a selection mark on each. Binding loads the image from the item's ImgUrl and paints the
 * overlay from imgPos, where -1 means unselected and 0 or more is a selection id. A tap on the
 * overlay flips that imgPos, taking a new id from the persisted PreferenceManager counter on
 * select, and moves the static count. Cells scale in on bind until animatePhoto sets its lock.
 */
package com.syralor.birthdayvideomaker.tovideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FbImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    ImageLoader imageLoader;
    private Context aContext;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Static tally shared by all instances; only onClick changes it, by one per tap.
     */
    public static int count=0;

    /**
     * Set once in the constructor; animatePhoto locks after the last item has been bound.
     */
    int itemCount = 0;

    // ANIMATION
    private int lastAnimatedItem = 0;
    private boolean lockedAnimations = false;

    public FbImageListAdapter(Context aContext, ImageLoader imageLoader) {
        this.aContext = aContext;
        this.imageLoader = imageLoader;
        // itemCount snapshots Utils.instaPhoto here, so the list must be filled before the adapter
        // is created.
        this.itemCount = getItemCount();
    }

    @Override
    public int getItemCount() {
        return Utils.instaPhoto.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;
        bindDefaultFeedItem(position, cellFeedViewHolder);
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {
        // Images are cached in memory and on disk and decoded as RGB_565 with EXIF orientation
        // applied, showing a transparent placeholder while they load.
        imageLoader.displayImage(Utils.instaPhoto.get(position).ImgUrl.toString(), holder.ivPhoto, new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());
        // The holder as tag lets onClick locate the row and its data from the tapped overlay.
        holder.ivSelection.setTag(holder);

        // Animates before raising lastAnimatedItem, so the lock check sees the previous furthest
        // position.
        animatePhoto(holder);

        if (lastAnimatedItem < position) {
            lastAnimatedItem = position;
        }

        if (Utils.instaPhoto.get(position).imgPos >= 0) {
            holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
            // Black at alpha 0x66, about 40 %, dimming the selected photo under the tick icon.
            holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            holder.ivSelectionIcon.setImageBitmap(null);
            holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(aContext).inflate(R.layout.row_photo_list, parent, false);
        CellFeedViewHolder cellViewHolder = new CellFeedViewHolder(v);
        cellViewHolder.flGridCell = (FrameLayout) v.findViewById(R.id.flGridCell);
        cellViewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
        // The same params go to photo and overlay so the overlay covers the photo; on a 720 px
        // screen both are 240 px tall.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (Utils.getScreenWidth() / 3));
        cellViewHolder.ivPhoto.setLayoutParams(params);

        cellViewHolder.ivSelection = (ImageView) v.findViewById(R.id.ivSelection);
        cellViewHolder.ivSelection.setOnClickListener(this);
        cellViewHolder.ivSelection.setLayoutParams(params);

        cellViewHolder.ivSelectionIcon = (ImageView) v.findViewById(R.id.ivSelectionIcon);
        return cellViewHolder;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSelection:
                CellFeedViewHolder holder = (CellFeedViewHolder) v.getTag();
                // This local count is the tapped item's imgPos, separate from the static tally.
                int count = Utils.instaPhoto.get(holder.getPosition()).imgPos;
                if (count >= 0) {
                    // Deselecting resets only the instaPhoto entry and the static count; no other
                    // list, picture total or header is touched, unlike the album grid.
                    Utils.instaPhoto.get(holder.getPosition()).imgPos = -1;
                    FbImageListAdapter.count--;
                    holder.ivSelectionIcon.setImageBitmap(null);
                    holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // With the counter at 3 this photo gets imgPos 3 and the counter is saved as
                    // 4; deselecting never lowers it, so ids are not reused.
                    int id = PreferenceManager.getCounter();
                    Utils.instaPhoto.get(holder.getPosition()).imgPos = id;
                    PreferenceManager.setCounter(id + 1);
                    FbImageListAdapter.count++;
                    holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
                    holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
                }

                break;
        }
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        FrameLayout flGridCell;
        ImageView ivPhoto, ivSelection, ivSelectionIcon;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Same lock rule: after lastAnimatedItem reaches itemCount - 1 the next bind animates once
     * more and locks, and an itemCount of 0 compares against -1 and never locks.
     */
    private void animatePhoto(final CellFeedViewHolder viewHolder) {
        if (!lockedAnimations) {
            if (lastAnimatedItem == itemCount - 1) {
                setLockedAnimations(true);
            }

            viewHolder.flGridCell.setScaleY(0);
            viewHolder.flGridCell.setScaleX(0);
            viewHolder.flGridCell.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setDuration(200)
                    .setInterpolator(INTERPOLATOR)
                    .setStartDelay(500)
                    .start();

        }
    }

    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }
}
