/*
 * Shows the photos of one album bucket as a grid of cells one third of the screen width tall, and
 * lets the user toggle each photo's selection. Every bind loads the cell image through the shared
 * ImageLoader and paints the selection overlay from the item's imgPos, where zero or more means
 * selected. A tap on the overlay flips imgPos in both DisplayPhotoFragment.data and the bucket's
 * image list, moves the static count and Utils.noOfPics together, and refreshes the album header.
 * Cells scale in from zero on bind until animatePhoto sets its lock.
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
import com.syralor.birthdayvideomaker.tovideo.activity.DisplayAlbumActivity;
import com.syralor.birthdayvideomaker.tovideo.fragment.DisplayPhotoFragment;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Grid adapter over DisplayPhotoFragment.data; tapping a cell toggles its selection and keeps the
 * matching entry in Utils.buckets for bucketPos in step.
 */
public class DisplayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    ImageLoader imageLoader;
    private Context aContext;
    private static final int VIEW_TYPE_DEFAULT = 1;
    private static final int VIEW_TYPE_LOADER = 2;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    /**
     * Static, so one tally is shared by every instance; onClick raises it by one on each selection
     * and lowers it by one on each deselection.
     */
    public static int count = 0;
    /**
     * Index into Utils.buckets; that bucket's images list is updated alongside
     * DisplayPhotoFragment.data through each item's index field.
     */
    int bucketPos = 0;

    /**
     * Snapshot of the item count taken in the constructor; animatePhoto compares against it, so
     * items added later do not move the lock point.
     */
    int itemCount = 0;

    // ANIMATION
    private int lastAnimatedItem = 0;
    private boolean lockedAnimations = false;

    /**
     * itemCount reads DisplayPhotoFragment.data here, so that list must already be filled when the
     * adapter is created.
     */
    public DisplayListAdapter(Context aContext, ImageLoader imageLoader, int bucketPos) {
        this.aContext = aContext;
        this.imageLoader = imageLoader;
        this.itemCount = getItemCount();
        this.bucketPos = bucketPos;
    }

    @Override
    public int getItemCount() {
        // Reads the shared static list on every call, but RecyclerView only redraws the grid when
        // it is notified of a change.
        return DisplayPhotoFragment.data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the default type, so onCreateViewHolder always builds a photo
        // cell.
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;

        if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
            bindDefaultFeedItem(position, cellFeedViewHolder);
        } else if (getItemViewType(position) == VIEW_TYPE_LOADER) {
            bindLoadingFeedItem(cellFeedViewHolder);
        }
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder holder) {
        imageLoader.displayImage(DisplayPhotoFragment.data.get(position).imgUri.toString(), holder.ivPhoto, new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());
        // The overlay carries its own holder as a tag so onClick can find the row and its data
        // from the tapped view alone.
        holder.ivSelection.setTag(holder);

        // Animation runs before lastAnimatedItem is raised, so the lock check sees the previous
        // high-water mark.
        animatePhoto(holder);


        // lastAnimatedItem only ever grows, tracking the furthest position bound so far.
        if (lastAnimatedItem < position) {
            lastAnimatedItem = position;
        }
        // An imgPos of -1 marks an unselected photo; any value from 0 up is the selection id
        // handed out in onClick.
        if (DisplayPhotoFragment.data.get(position).imgPos >= 0) {
            holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
            // #66000000 is black at alpha 0x66 (102 of 255, about 40 %), dimming the selected
            // photo under the tick icon.
            holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            holder.ivSelectionIcon.setImageBitmap(null);
            holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    private void bindLoadingFeedItem(CellFeedViewHolder holder) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_DEFAULT) {
            View v = LayoutInflater.from(aContext).inflate(R.layout.row_photo_list, parent, false);
            CellFeedViewHolder cellViewHolder = new CellFeedViewHolder(v);
            cellViewHolder.flGridCell = (FrameLayout) v.findViewById(R.id.flGridCell);
            cellViewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
            // Height is one third of the screen width, e.g. 360 px on a 1080 px screen; the same
            // params go to the overlay so it covers the photo exactly.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (Utils.getScreenWidth()/3));
            cellViewHolder.ivPhoto.setLayoutParams(params);

            cellViewHolder.ivSelection= (ImageView) v.findViewById(R.id.ivSelection);
            cellViewHolder.ivSelection.setOnClickListener(this);
            cellViewHolder.ivSelection.setLayoutParams(params);

            cellViewHolder.ivSelectionIcon=(ImageView)v.findViewById(R.id.ivSelectionIcon);
            viewHolder = cellViewHolder;
        }
        return viewHolder;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSelection:
                CellFeedViewHolder holder=(CellFeedViewHolder)v.getTag();
                // This local count is the tapped item's current imgPos, not the static tally.
                int count=DisplayPhotoFragment.data.get(holder.getPosition()).imgPos;
                // index points into Utils.buckets.get(bucketPos).images, so both lists must be
                // updated together.
                int index=DisplayPhotoFragment.data.get(holder.getPosition()).index;
                // Deselecting writes -1 to both lists but never hands the id back to the counter,
                // so later selections keep getting fresh, higher ids.
                if(count>=0){
                    DisplayPhotoFragment.data.get(holder.getPosition()).imgPos=-1;
                    Utils.buckets.get(bucketPos).images.get(index).imgPos=-1;
                    DisplayListAdapter.count--;
                    holder.ivSelectionIcon.setImageBitmap(null);
                    holder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
                    Utils.noOfPics--;
                    // Called after noOfPics changes so the header shows the new total.
                    DisplayAlbumActivity.setHeaderText();
                }else{
                    // Selection ids come from the persisted counter: with the counter at 7 this
                    // photo gets imgPos 7 and the counter is saved as 8.
                    int id = PreferenceManager.getCounter();
                    DisplayPhotoFragment.data.get(holder.getPosition()).imgPos = id;
                    Utils.buckets.get(bucketPos).images.get(index).imgPos = id;
                    PreferenceManager.setCounter(id + 1);
                    DisplayListAdapter.count++;
                    holder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
                    holder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
                    Utils.noOfPics++;
                    DisplayAlbumActivity.setHeaderText();
                }

                break;
        }
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        FrameLayout flGridCell;
        ImageView ivPhoto,ivSelection,ivSelectionIcon;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Trace with itemCount 5: binding positions 0 to 4 animates each and raises lastAnimatedItem
     * to 4; the next bind of any row sees 4 == itemCount - 1, sets the lock and still animates
     * once, after which no bind animates. If itemCount was 0 at construction the check compares
     * against -1 and never locks.
     */
    private void animatePhoto(final CellFeedViewHolder viewHolder) {
        if (!lockedAnimations) {
            if (lastAnimatedItem == itemCount - 1) {
                setLockedAnimations(true);
            }

            // The cell starts collapsed to zero scale, then grows to full size over 200 ms after a
            // 500 ms delay on a decelerating curve.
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
