/*
 * Lists saved drafts by name from MyDraftsFragment.remainingProjectList as centred cards, each
 * with a thumbnail read from the draft's folder on external storage. Binding builds a file URL to
 * the draft's first frame and loads it off-view through ImageLoader, then gives the bitmap to the
 * holder only if it still expects that URL. The thumbnail and delete button carry the row position
 * as a tag, which onClick reads to open the draft through the fragment or, after a confirmation
 * dialog, delete its folder and drop it from the shared list. Thumbnails scale in on bind until
 * the animation lock is set.
 */
package com.syralor.birthdayvideomaker.tovideo.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.fragment.MyDraftsFragment;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * List of saved drafts from MyDraftsFragment.remainingProjectList; shows each draft's first frame
 * and allows opening or deleting it.
 */
public class DraftListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    ImageLoader imageLoader;
    MyDraftsFragment mFragment;
    private Context aContext;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Count taken once in the constructor; deleting drafts later does not change it, so the
     * animation lock point stays at the original last index.
     */
    int itemCount = 0;

    // ANIMATION
    private int lastAnimatedItem = 0;
    private boolean lockedAnimations = false;

    public DraftListAdapter(Context aContext, ImageLoader imageLoader, MyDraftsFragment mFragment) {
        this.aContext = aContext;
        this.imageLoader = imageLoader;
        this.mFragment = mFragment;
        // Reads remainingProjectList here, so the list must be loaded before the adapter is
        // created.
        this.itemCount = getItemCount();
    }

    @Override
    public int getItemCount() {
        return MyDraftsFragment.remainingProjectList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type covers every row, so onCreateViewHolder needs no branching.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CellFeedViewHolder cellFeedViewHolder = (CellFeedViewHolder) holder;
        bindDefaultFeedItem(position, cellFeedViewHolder);
    }

    private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {
        // Empty URIs show the trans colour, images decode with power-of-two subsampling into full
        // ARGB_8888 after a 100 ms delay, and the bitmap is shown without a transition effect.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)

                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)

                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())

                .build();
        try {
            String url = "file://" + Environment.getExternalStorageDirectory().getPath() + "/" +
                    aContext.getResources().getString(R.string.app_folder_name) + "/" + MyDraftsFragment.remainingProjectList.get(position) + "/frame_00001.jpg";

            // Stored before loading starts so the completion callback can tell whether this holder
            // has since been rebound to another draft.
            holder.thumbUri = url;
            // NonViewAware requests a 320 x 280 dp target with crop scaling but attaches the
            // bitmap to no view, so the image reaches the screen only through onLoadingComplete.
            imageLoader.displayImage(url.toString(), new NonViewAware(new ImageSize(Utils.dpToPx(320), Utils.dpToPx(280)),
                    ViewScaleType.CROP), options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The holder may have been recycled for another row by the time loading
                    // finishes; it takes only the frame of the draft it was last bound to.
                    if (!imageUri.equals(holder.thumbUri)) return;
                    holder.ivVideoThumb.setImageBitmap(loadedImage);
                    holder.ivVideoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }catch (Exception e){
        }

        // Runs whether or not the load above threw, since the catch swallows every exception; a
        // failed row keeps whatever thumbnail its view last showed.
        holder.tvVideoTitle.setText(MyDraftsFragment.remainingProjectList.get(position));
        // The row position is stored as an Integer tag on both clickable views, and onClick turns
        // it back into an index into remainingProjectList.
        holder.ivVideoThumb.setTag(position);
        holder.ivBtnDelete.setTag(position);
        // Animates before raising lastAnimatedItem, so the lock is judged against the furthest
        // position bound before this one.
        animatePhoto(holder);
        if (lastAnimatedItem < position) {
            lastAnimatedItem = position;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(aContext).inflate(R.layout.row_cardvideo_list, parent, false);
        CellFeedViewHolder cellViewHolder = new CellFeedViewHolder(v);
        cellViewHolder.cardView = (CardView) v.findViewById(R.id.card_view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Utils.dpToPx(320),
                FrameLayout.LayoutParams.WRAP_CONTENT);

        // The side margin centres the fixed 320 dp card: on a 1080 px screen where dpToPx(320) is
        // 960, each side gets (1080 - 960) / 2 = 60 px; a screen narrower than the card gives a
        // negative margin.
        int sideMargin = (Utils.getScreenWidth() - Utils.dpToPx(320)) / 2;
        params.gravity = Gravity.CENTER_VERTICAL;

        params.setMargins(sideMargin, Utils.dpToPx(8), sideMargin, Utils.dpToPx(8));
        cellViewHolder.cardView.setLayoutParams(params);

        cellViewHolder.ivVideoThumb = (ImageView) v.findViewById(R.id.ivVideoThumb);
        // Both clickable views share this adapter as listener, and onClick tells them apart by
        // view id.
        cellViewHolder.ivVideoThumb.setOnClickListener(this);

        cellViewHolder.tvVideoTitle = (CustomTextView) v.findViewById(R.id.tvVideoTitle);

        cellViewHolder.ivBtnDelete = (ImageButton) v.findViewById(R.id.ivBtnDelete);
        cellViewHolder.ivBtnDelete.setOnClickListener(this);

        return cellViewHolder;
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer set at bind; String.valueOf then parseInt turns it back into an
        // int, and an untagged view would throw NumberFormatException here.
        final int position = Integer.parseInt(String.valueOf(view.getTag()));
        switch (view.getId()) {

            case R.id.ivVideoThumb:
                // Passes the draft's folder name to the fragment's callEditIntent.
                mFragment.callEditIntent(MyDraftsFragment.remainingProjectList.get(position));
                break;

            case R.id.ivBtnDelete:
                // The dialog needs a context to be built, so without one the tap does nothing.
                if (aContext != null) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(aContext, R.style.AppDialogTheme);
                    alertDialogBuilder.setMessage("Are you sure to delete this draft ?");
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The folder is deleted first, using the name still at position, and
                            // only then is the entry removed; notifyDataSetChanged rebinds every
                            // row so the position tags match the shortened list.
                            mFragment.deleteProjectFolder(MyDraftsFragment.remainingProjectList.get(position));
                            MyDraftsFragment.remainingProjectList.remove(position);
                            notifyDataSetChanged();
                            Toast.makeText(aContext, "Story Deleted Successfully", Toast.LENGTH_SHORT).show();
                            arg0.dismiss();
                        }
                    });
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    Dialog dialog = alertDialogBuilder.create();
                    dialog.show();

                    // The size is applied after show(), starting from a copy of the dialog's
                    // current window attributes so the other fields are kept.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());

                    // Screens at least 720 px wide get a fixed 320 dp dialog; narrower ones fill
                    // the width with a small side margin.
                    if (Utils.getScreenWidth() >= 720) {
                        lp.width = Utils.dpToPx(320);
                    } else {
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        // horizontalMargin is a fraction of the screen width, so the pixel margin
                        // is divided in float: if dpToPx(8) is 16 on a 480 px screen this gives
                        // about 0.033, where integer division would give 0.
                        lp.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
                    }

                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(lp);
                }
                break;
        }
    }

    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        ImageView ivVideoThumb;
        ImageButton ivBtnDelete;
        CustomTextView tvVideoTitle;
        CardView cardView;
        /**
         * URL of the thumbnail this holder was last bound to, checked in onLoadingComplete.
         */
        String thumbUri;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only the thumbnail scales in, from 0 to full size over 200 ms after a 500 ms delay. Once
     * lastAnimatedItem reaches itemCount - 1, the next bind animates one last time and sets the
     * lock: with 3 drafts, binds of positions 0, 1 and 2 animate, and the fourth bind is the final
     * animated one.
     */
    private void animatePhoto(final CellFeedViewHolder viewHolder) {
        if (!lockedAnimations) {
            if (lastAnimatedItem == itemCount - 1) {
                setLockedAnimations(true);
            }

            viewHolder.ivVideoThumb.setScaleY(0);
            viewHolder.ivVideoThumb.setScaleX(0);
            viewHolder.ivVideoThumb.animate()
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
