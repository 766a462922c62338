/*
 * Shows the photos of one album as a grid, scales cells in during the first pass, and toggles
 * selection on tap. Selection is stored on the image objects inside Utils.buckets, so it is held
 * outside this adapter. Each toggle also changes the static count and Utils.noOfPics and refreshes
 * the header through DisplayAlbumActivity.setHeaderText. Selection order comes from a counter kept
 * by PreferenceManager, which numbers picks across albums.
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
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Photo grid for the album at index bucketPos in Utils.buckets. A photo counts as selected when
 * its imgPos is 0 or more; the value records its selection order.
 */
public class DisplayAllListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    private Context aContext;
    private static final int VIEW_TYPE_LOADER = 2;
    private static final int VIEW_TYPE_DEFAULT = 1;
	/**
	 * Static, so it is shared by every instance; each toggle adds or removes 1 and nothing here
	 * resets it.
	 */
	public static int count=0;
	/**
	 * Index of the album in Utils.buckets; it must be a valid index while Utils.buckets is
	 * non-empty.
	 */
	int bucketPos=0;
	/**
	 * Set once in the constructor; animatePhoto locks after the last item has been bound.
	 */
	int itemCount=0;
	ImageLoader imageLoader;
	public DisplayAllListAdapter(Context aContext, ImageLoader imageLoader, int pos) {
		this.aContext=aContext;
		this.imageLoader=imageLoader;
		this.bucketPos=pos;
		// A snapshot of the count at construction time; the lock check in animatePhoto uses this
		// value even if the album changes later.
		this.itemCount=getItemCount();
	}
	
    @Override
    public int getItemCount() {
        // Returns 0 when Utils.buckets is empty; otherwise returns the size of the album at
        // bucketPos.
        if(Utils.buckets.size()>0){
            return Utils.buckets.get(bucketPos).images.size();

        }
        return 0;
    }

    /**
     * Static, so one interpolator is shared by all instances.
     */
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    /**
     * The highest position bound so far; together with lockedAnimations it stops the scale-in
     * after the first full pass.
     */
    private int lastAnimatedItem = 0;
    private boolean lockedAnimations = false;
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;

        if (getItemViewType(position) == VIEW_TYPE_DEFAULT) {
            bindDefaultFeedItem(position, cellFeedViewHolder);
        } else if (getItemViewType(position) == VIEW_TYPE_LOADER) {
            bindLoadingFeedItem(cellFeedViewHolder);
        }
    }

    private void bindDefaultFeedItem(int position, CellFeedViewHolder cellFeedViewHolder) {
        // A transparent placeholder, memory and disk caching, EXIF orientation, and RGB_565 at 2
        // bytes per pixel instead of 4 for ARGB_8888. The options object is rebuilt on every bind.
        imageLoader.displayImage(Utils.buckets.get(bucketPos).images.get(position).imgUri.toString(), cellFeedViewHolder.ivPhoto, new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build());

        cellFeedViewHolder.ivSelection.setTag(cellFeedViewHolder); // SETTING THE HOLDER AS TAG SO THE CLICK HANDLER CAN REACH THE ROW //

        animatePhoto(cellFeedViewHolder);

        // This is updated after animatePhoto, so the lock check there sees the previous value.
        if ( lastAnimatedItem < position) lastAnimatedItem = position;

        // An imgPos of 0 or more means selected and gets the check icon over a translucent dark
        // overlay; a negative imgPos clears both.
        if(Utils.buckets.get(bucketPos).images.get(position).imgPos>=0)
        {
            cellFeedViewHolder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
            cellFeedViewHolder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
        }
        else
        {
            cellFeedViewHolder.ivSelectionIcon.setImageBitmap(null);
            cellFeedViewHolder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    private void bindLoadingFeedItem(final CellFeedViewHolder holder) {
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {

                case VIEW_TYPE_DEFAULT:
                    View v = LayoutInflater.from(aContext).inflate(R.layout.row_photo_list, parent, false);
                    CellFeedViewHolder cellFeedViewHolder = new CellFeedViewHolder(v);
                    cellFeedViewHolder.flGridCell = (FrameLayout) v.findViewById(R.id.flGridCell);
                    cellFeedViewHolder.ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
                    // Height is a third of the screen width. The same params object is given to
                    // the photo and to the overlay, so the overlay covers the photo exactly.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getScreenWidth()/3);
                    cellFeedViewHolder.ivPhoto.setLayoutParams(params);
                    cellFeedViewHolder.ivSelection = (ImageView) v.findViewById(R.id.ivSelection);
                    cellFeedViewHolder.ivSelection.setOnClickListener(this);
                    cellFeedViewHolder.ivSelection.setLayoutParams(params);
                    cellFeedViewHolder.ivSelectionIcon = (ImageView) v.findViewById(R.id.ivSelectionIcon);
                    holder = cellFeedViewHolder;
                    break;
            }

            return holder;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSelection:
                // UPDATING USER SELECTED & UNSELECTED PICS WHEN CLICKED //
                CellFeedViewHolder cellHolder = (CellFeedViewHolder) v.getTag();
                // The holder's position is read at click time, so it names the row shown now even
                // after recycling.
                if(Utils.buckets.get(bucketPos).images.get(cellHolder.getPosition()).imgPos>=0)
                {
                    Utils.buckets.get(bucketPos).images.get(cellHolder.getPosition()).imgPos=-1;
                    count--;
                    cellHolder.ivSelectionIcon.setImageBitmap(null);
                    cellHolder.ivSelection.setBackgroundColor(Color.TRANSPARENT);
                    Utils.noOfPics--;
                    DisplayAlbumActivity.setHeaderText();
                }
                else
                {
                    // The shared counter gives this photo its order and is then stored plus one;
                    // for example, counter 4 gives imgPos 4 and saves 5. Unselecting does not
                    // return the number, so orders can have gaps.
                    int counter = PreferenceManager.getCounter();
                    Utils.buckets.get(bucketPos).images.get(cellHolder.getPosition()).imgPos = counter;
                    PreferenceManager.setCounter(++counter);
                    count++;
                    cellHolder.ivSelectionIcon.setImageResource(R.drawable.ic_select_photo);
                    cellHolder.ivSelection.setBackgroundColor(Color.parseColor("#66000000"));
                    Utils.noOfPics++;
                    DisplayAlbumActivity.setHeaderText();
                }
                break;
        }
    }

    private void animatePhoto(CellFeedViewHolder holder) {
        if (!lockedAnimations) {
            // With itemCount 9, binding position 8 sets lastAnimatedItem to 8 after animating. The
            // next bind sees 8 == 8 and locks, still animating that row, and later binds skip the
            // animation.
            if (lastAnimatedItem == itemCount - 1) {
                setLockedAnimations(true);
            }

            // Scaling to 0 first makes the animation grow the cell from nothing; it starts after a
            // 500 ms delay and runs for 200 ms, slowing as it ends.
            holder.flGridCell.setScaleY(0);
            holder.flGridCell.setScaleX(0);


            holder.flGridCell.animate()
                    .scaleY(1)
                    .scaleX(1)
                    .setDuration(200)
                    .setInterpolator(INTERPOLATOR)
                    .setStartDelay(500)
                    .start();
        }
    }

    /**
     * Once this is true, animatePhoto does nothing; nothing in this adapter sets it back to false.
     */
    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }
    /**
     * Its fields are filled once in onCreateViewHolder; the whole holder is also kept as the
     * ivSelection tag so onClick can reach it.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        FrameLayout flGridCell;
        ImageView ivPhoto;
        ImageView ivSelection;
        ImageView ivSelectionIcon;

        public CellFeedViewHolder(View itemView) {
            super(itemView);

        }
    }

}
