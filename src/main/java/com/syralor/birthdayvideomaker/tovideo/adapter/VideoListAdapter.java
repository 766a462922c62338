/*
 * Shows the saved videos as a list of cards. Each card has a thumbnail loaded through Universal
 * Image Loader, a title with ".mp4" removed, and delete and share buttons. changeCursor swaps in a
 * new list and records the item count that the entry animation checks against. Binding tags each
 * clickable view with its row position. The adapter's single onClick reads that tag back to delete
 * the video after a confirmation dialog, share it after a media scan, or open it in
 * VideoViewActivity. After a delete, the row removal is left to MyVideoActivity.refreshCursor.
 */
package com.syralor.birthdayvideomaker.tovideo.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.VideoViewActivity;
import com.syralor.birthdayvideomaker.tovideo.fragment.MyVideoActivity;
import com.syralor.birthdayvideomaker.tovideo.object.MyVideo;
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

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Used for inflating rows, building dialogs, checking connectivity and starting activities.
     * The delete branch of onClick skips its dialog when this is null.
     */
    Context aContext;
    ImageLoader imageLoader;
    Dialog dialog;
    public static final int DELETE_DIALOG = 1;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();
    ArrayList<MyVideo> data = new ArrayList<>();
    MyVideoActivity videoActivity;
    /**
     * Set only by changeCursor, so it stays 0 until the first list arrives; animatePhoto compares
     * against it.
     */
    int itemCount = 0;
    /**
     * Highest position bound so far. It only grows, which lets animatePhoto tell when the end of
     * the list has been reached.
     */
    private int lastAnimatedItem = 0;
    /**
     * Once true, animatePhoto leaves thumbnails at full size. Only setLockedAnimations changes it.
     */
    private boolean lockedAnimations = false;


    public VideoListAdapter(Context aContext, ImageLoader imageLoader, MyVideoActivity videoActivity) {
        this.aContext = aContext;
        this.imageLoader = imageLoader;
        this.videoActivity = videoActivity;
    }

    /**
     * Replaces the list reference itself, so later changes the caller makes to templist show up
     * here without another call.
     */
    public void changeCursor(ArrayList<MyVideo> templist) {
        this.data = templist;
        // Read after the assignment so getItemCount reports the new list's size.
        itemCount = getItemCount();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates CellFeedViewHolder.
        bindDefaultFeedItem(position, (CellFeedViewHolder) viewHolder);

    }

    private void bindDefaultFeedItem(final int position, final CellFeedViewHolder holder) {
        Uri videoPath = data.get(position).videoUri;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.trans)
                .cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .delayBeforeLoading(100)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Loads into a NonViewAware of 320x280 dp rather than into the ImageView, so the bitmap is
        // set by hand in onLoadingComplete. The holder captured here may have been recycled to
        // another row by the time loading completes, so it takes only the uri it was last bound to.
        holder.thumbUri = videoPath.toString();
        imageLoader.displayImage(videoPath.toString(), new NonViewAware(new ImageSize(Utils.dpToPx(320), Utils.dpToPx(280)), ViewScaleType.CROP), options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (!imageUri.equals(holder.thumbUri)) return;
                holder.ivVideoThumb.setImageBitmap(loadedImage);
                holder.ivVideoThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        holder.ll_contentView.setVisibility(View.VISIBLE);
        // A row whose isAd is set hides its content only while online. Offline it shows like a
        // normal video row.
        if (Utils.isInternetConnected(aContext))
            if (data.get(position).isAd) {
                holder.ll_contentView.setVisibility(View.GONE);
            }
        holder.tvVideoTitle.setText(data.get(position).name.replace(".mp4", ""));
        // Holders are reused across rows, so the position goes into the tags here on every bind
        // rather than once in onCreateViewHolder.
        holder.ivVideoThumb.setTag(position);
        holder.ivBtnDelete.setTag(position);
        holder.ivBtnShare.setTag(position);
        animatePhoto(holder);

        // Updated after animatePhoto, so the lock check there sees the previous maximum. With 5
        // items bound in order, the bind of position 4 still animates and records 4. The next bind
        // finds 4 == itemCount - 1, locks, and animates one last time.
        if (lastAnimatedItem < position)
            lastAnimatedItem = position;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(aContext).inflate(R.layout.row_cardvideo_list, viewGroup, false);
        CellFeedViewHolder vh = new CellFeedViewHolder(itemView);
        vh.ivVideoThumb = (ImageView) itemView.findViewById(R.id.ivVideoThumb);
        vh.ll_contentView = (LinearLayout) itemView.findViewById(R.id.ll_contentView);
        vh.ivVideoThumb.setOnClickListener(this);
        vh.tvVideoTitle = (CustomTextView) itemView.findViewById(R.id.tvVideoTitle);
        vh.ivBtnDelete = (ImageButton) itemView.findViewById(R.id.ivBtnDelete);
        vh.ivBtnDelete.setOnClickListener(this);
        vh.ivBtnShare = (ImageButton) itemView.findViewById(R.id.ivBtnShare);
        vh.ivBtnShare.setOnClickListener(this);
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout.
        return 0;
    }// normal view

    @Override
    public void onClick(final View v) {
        // Tags hold Integer positions, so String.valueOf then parseInt turns a tag of 3 into "3"
        // and back into 3. A view without a tag would give "null", which parseInt rejects.
        final int position = Integer.parseInt(String.valueOf(v.getTag()));
        switch (v.getId()) {
            case R.id.ivBtnDelete:
                if (aContext != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(aContext, R.style.AppDialogTheme);
                    builder.setMessage("Are you sure to delete this video?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position was captured when the button was clicked, so OK acts on
                            // whatever item sits at that index in data when it is pressed.
                            String videoPath = data.get(position).videoPath;
                            Uri videoUri = data.get(position).videoUri;
                            File file = new File(videoPath);
                            // The media store row is removed only when the file existed and was
                            // deleted first. The row stays listed if the file could not be deleted.
                            boolean deleted = true;
                            if (file.exists()) {
                                deleted = file.delete();

                                try {
                                    // This runs whenever the file existed, whatever file.delete()
                                    // returned. An exception from the resolver is only printed.
                                    aContext.getContentResolver().delete(videoUri, null, null);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (deleted)
                                videoActivity.refreshCursor(position);
                            // This is the listener's own DialogInterface parameter, which shadows
                            // the adapter's dialog field.
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                    // Copies the shown dialog's current attributes so that only width, height and
                    // margin change.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    params.copyFrom(dialog.getWindow().getAttributes());
                    // Wide screens get a fixed 320 dp dialog. Narrower ones fill the width, and
                    // the margin is given as a fraction of the screen width. For example, 16 px on
                    // a 480-wide screen gives about 0.033.
                    if (Utils.getScreenWidth() >= 720) {
                        params.width = Utils.dpToPx(320);
                    } else {
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        params.horizontalMargin = (float) Utils.dpToPx(8) / Utils.getScreenWidth();
                    }

                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(params);
                }
                break;
            case R.id.ivBtnShare:
                String videoPath = data.get(position).videoPath;
                // An empty title is passed.
                shareVideo("", videoPath);
                break;
            case R.id.ivVideoThumb:
                String path = data.get(position).videoPath;
                Intent intent = new Intent(aContext, VideoViewActivity.class);
                intent.putExtra("videourl", path);
                intent.putExtra("fromactivity", "main");
                // The extras carry the file path and a "main" origin marker for VideoViewActivity.
                aContext.startActivity(intent);
                break;

            default:
                break;
        }
    }

    public void shareVideo(final String title, String videoPath) {
        // The path is scanned first so the media store returns a content Uri, which is what gets
        // shared. The chooser starts from the scan callback, not synchronously. The title argument
        // is not used.
        MediaScannerConnection.scanFile(aContext, new String[]{videoPath}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    // Runs on the scanner's callback once the file is indexed. uri is the media
                    // store entry for path.
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The chooser is started from the stored context rather than from a view.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        aContext.startActivity(Intent.createChooser(shareIntent, "share"));
                    }
                });
    }

    /**
     * Holds the views found in onCreateViewHolder. thumbUri is the uri of the row most recently
     * bound, which the image callback compares against before setting a bitmap.
     */
    public static class CellFeedViewHolder extends RecyclerView.ViewHolder {
        ImageView ivVideoThumb;
        LinearLayout ll_contentView;
        CustomTextView tvVideoTitle;
        ImageButton ivBtnDelete, ivBtnShare;
        CardView cardView;
        String thumbUri;

        public CellFeedViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each bind shrinks the thumbnail to zero and scales it back to full size over 200 ms after a
     * 500 ms delay, until the lock described at lastAnimatedItem is set.
     */
    private void animatePhoto(CellFeedViewHolder viewHolder) {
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

    /**
     * Public, so a caller can lock or unlock the entry animation from outside. Unlocking does not
     * reset lastAnimatedItem.
     */
    public void setLockedAnimations(boolean lockedAnimations) {
        this.lockedAnimations = lockedAnimations;
    }

}
