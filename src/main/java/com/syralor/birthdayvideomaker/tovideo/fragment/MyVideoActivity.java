/*
 * Lists the videos that the media store holds under the app's folder, newest first, in a
 * RecyclerView, adds ad rows when the device is online, and offers a share sheet for a chosen
 * video. onCreate requests a native ad, sets up the image loader and the list, queries the media
 * store, fills myVideoList and hands it to VideoListAdapter, which is given this activity.
 * refreshCursor and openBottomSheetShare are public entry points that work on that same list and
 * on videoPath. openBottomSheetShare sets videoPath, and the rebuilt share sheet and its click
 * listener then read it. When no video is found, the create-story panel is shown in place of the
 * list.
 */
package com.syralor.birthdayvideomaker.tovideo.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cocosw.bottomsheet.BottomSheet;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.syralor.birthdayvideomaker.Glob;
import com.syralor.birthdayvideomaker.MainActivity;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.FacebookShareActivity;
import com.syralor.birthdayvideomaker.tovideo.adapter.VideoListAdapter;
import com.syralor.birthdayvideomaker.tovideo.object.MyVideo;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyVideoActivity extends Activity {
    RecyclerView rvVideoList;
    VideoListAdapter videoListAdapter;
    /**
     * Holds video rows and ad rows in display order; an ad row copies the name, path and URI of
     * the video before it, with the ad flag set to true, and the adapter receives this same list
     * through changeCursor.
     */
    ArrayList<MyVideo> myVideoList = new ArrayList<MyVideo>();
    LinearLayout llCreateStory;
    ImageButton ivBtnCreate;
    /**
     * Path of the video being shared; it is set by openBottomSheetShare and read both when the
     * share sheet is built and when an entry is tapped.
     */
    private String videoPath;

    private ImageLoader imageLoader;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        // The ad callback looks up its container views by id, so this call comes after
        // setContentView.
        nativead();

        llCreateStory=(LinearLayout)findViewById(R.id.llCreateStroy);
        ivBtnCreate=(ImageButton)findViewById(R.id.ivBtnCreate);
        ivBtnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.createVideo(MyVideoActivity.this, v);
            }
        });

        // The image loader must exist before the adapter is built because the adapter is given
        // imageLoader, and setupRecyclerFeed assigns rvVideoList, which the code below uses.
        initImageLoader();
        setupRecyclerFeed();
        final String[] projection = {MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.DATE_ADDED};
        final String selection = MediaStore.Video.VideoColumns.DATA + " like ? ";
        // The LIKE pattern matches any path that has a directory named by app_folder_name anywhere
        // in it, so the query picks up videos in that folder on external storage.
        String[] selectionArgs = new String[]{"%/" + getResources().getString(R.string.app_folder_name) + "/%"};
        final String orderBy = MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC";

        Cursor videocursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, orderBy);
        Utils.adPositions.clear();
        // Every tenth position gets an extra ad entry
        for (int viewpos = 0, count = 0; count < videocursor.getCount(); viewpos = viewpos + 10, count++) {
            // Worked example with 25 rows: positions 0, 10, 20 and 30 are added, and the loop
            // stops once 30 is past 25.
            Utils.adPositions.add(viewpos);
            if (viewpos > videocursor.getCount()) {
                break;
            }
        }
        // The else branch runs when the query has no rows; the adapter is still built there with
        // the empty list, so that later calls have an adapter to use.
        if (videocursor.getCount() > 0 && videocursor.moveToFirst()) {
            for (int count = 0; count < videocursor.getCount(); count++) {
                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, getId(videocursor));
                String path = getString(videocursor, MediaStore.Video.VideoColumns.DATA);
                String displayname = getString(videocursor, MediaStore.Video.VideoColumns.DISPLAY_NAME);
                myVideoList.add(new MyVideo(displayname, path, uri, false));
                // Ad rows are added only if the device is online while the list loads, and
                // contains(count) tests the video index, so with 25 videos ad rows follow videos
                // 0, 10 and 20.
                if(Utils.isInternetConnected(this)) {
                    if (Utils.adPositions.contains(count)) {
                        myVideoList.add(new MyVideo(displayname, path, uri, true));
                    }
                }
                // Advancing the cursor at the end keeps each MyVideo built from the current row.
                videocursor.moveToNext();
            }
            videoListAdapter = new VideoListAdapter(MyVideoActivity.this, imageLoader, this);
            rvVideoList.setAdapter(videoListAdapter);
            videoListAdapter.changeCursor(myVideoList);
            videoListAdapter.notifyDataSetChanged();

            // This branch only runs when there are rows, so in practice the list is shown and the
            // panel hidden.
            if (videocursor.getCount() > 0) {
                llCreateStory.setVisibility(View.GONE);
                rvVideoList.setVisibility(View.VISIBLE);
            } else {
                llCreateStory.setVisibility(View.VISIBLE);
                rvVideoList.setVisibility(View.GONE);
            }
        } else {
            videoListAdapter = new VideoListAdapter(MyVideoActivity.this, imageLoader, this);
            rvVideoList.setAdapter(videoListAdapter);
            videoListAdapter.changeCursor(myVideoList);
            videoListAdapter.notifyDataSetChanged();
            if (videocursor.getCount() > 0) {
                llCreateStory.setVisibility(View.GONE);
                rvVideoList.setVisibility(View.VISIBLE);
            } else {
                llCreateStory.setVisibility(View.VISIBLE);
                rvVideoList.setVisibility(View.GONE);
            }
        }
        // The cursor can be closed here because every row has already been copied into MyVideo
        // objects.
        videocursor.close();
    }

    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;


    public void nativead() {
        // The placement id comes from Glob.fb_Native.
        nativeAd = new NativeAd(this, Glob.fb_Native);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Unregister last ad
                nativeAd.unregisterView();


                // Add the Ad view into the ad container.
                nativeAdContainer = findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(MyVideoActivity.this);
                // Inflate the Ad view.
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad, nativeAdContainer, false);
                // The ad view is inflated without being attached to its parent and is then added
                // to the container explicitly.
                nativeAdContainer.addView(adView);

                // Add the AdChoices view
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                // Index 0 puts the AdChoices view first in its container.
                adChoicesContainer.addView(new AdChoicesView(MyVideoActivity.this, nativeAd, true), 0);
                // Set the Text.
                ((TextView) adView.findViewById(R.id.native_ad_title)).setText(nativeAd.getAdvertiserName());
                ((TextView) adView.findViewById(R.id.native_ad_social_context)).setText(nativeAd.getAdSocialContext());
                ((TextView) adView.findViewById(R.id.native_ad_body)).setText(nativeAd.getAdBodyText());
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                // INVISIBLE keeps the button's space in the layout when the ad has no call to
                // action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                ((TextView) adView.findViewById(R.id.native_ad_sponsored_label)).setText(nativeAd.getSponsoredTranslation());

                // Create a list of clickable views
                List<View> clickableViews = new ArrayList<>();
                // Only the title and the call-to-action button respond to clicks; the media and
                // icon views are passed in only so the SDK can fill them.
                clickableViews.add(adView.findViewById(R.id.native_ad_title));
                clickableViews.add(adView.findViewById(R.id.native_ad_call_to_action));

                // Register the Title and CTA button to listen for clicks.
                nativeAd.registerViewForInteraction(
                        adView, (MediaView) adView.findViewById(R.id.native_ad_media), (AdIconView) adView.findViewById(R.id.native_ad_icon), clickableViews);
            }


            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    private void initImageLoader() {
        // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, and decoded thumbnails fade
        // in over 400 ms while being cached in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions)
                .build();
        // ImageLoader is a process-wide singleton, and it is configured here before it is passed
        // to the adapter.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private String getId(Cursor cursor) {
        // The numeric _ID becomes the path segment that is appended to the content URI;
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, and _ID
        // is in the projection.
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
    }

    private String getString(Cursor cursor, String colName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(colName));
    }

    private void setupRecyclerFeed() {

        rvVideoList = (RecyclerView) findViewById(R.id.rvAlubmPhotos);
        // Returning 300 gives the layout manager 300 extra pixels to lay out, so rows just off
        // screen are bound before the user scrolls to them.
        rvVideoList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                return 300;
            }
        });
    }

    /**
     * The position is an index into myVideoList, ad rows included. Example: for [v0, ad0, v1] and
     * position 0, v0 is removed, index 0 now holds ad0 and that is removed as well, leaving [v1].
     * Only the in-memory list and the views change here, and the progress dialog is shown and
     * dismissed within this same call.
     */
    public void refreshCursor(int position) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.AppDialogTheme);
        progressDialog.setMessage("Deleting Video....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        myVideoList.remove(position);
        // The ad entry that followed the video copies its path and URI, so it goes with it.
        if (position < myVideoList.size() && myVideoList.get(position).isAd)
            myVideoList.remove(position);
        videoListAdapter.changeCursor(myVideoList);
        videoListAdapter.notifyDataSetChanged();
        // Visibility here depends on the list size and not on the cursor, because the cursor was
        // closed in onCreate.
        if (myVideoList.size() > 0) {
            llCreateStory.setVisibility(View.GONE);
            rvVideoList.setVisibility(View.VISIBLE);
        } else {
            llCreateStory.setVisibility(View.VISIBLE);
            rvVideoList.setVisibility(View.GONE);
        }
        Toast.makeText(this, "Video Deleted Successfully", Toast.LENGTH_SHORT).show();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private BottomSheet sheet;
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id, Bundle args) {
        // Called through showDialog(0), after removeDialog(0). The sheet is built from videoPath as
        // it stands when the sheet is built.
        sheet = getShareActions(new BottomSheet.Builder(this).grid().title("Share"), "Share with").limit(R.integer.bs_initial_grid_row).build();
        return sheet;
    }

    /**
     * videoPath must be set before showDialog, because getShareActions and the click listener both
     * read it. The sheet built for an earlier video is dropped, so it is built again for this one.
     */
    public void openBottomSheetShare(String path) {
        videoPath = path;
        // removeDialog discards the cached dialog for id 0, so showDialog calls onCreateDialog
        // again and the sheet is built for the new path.
        removeDialog(0);
        showDialog(0);
    }

    private BottomSheet.Builder getShareActions(BottomSheet.Builder builder, String share) {
        PackageManager pm = getPackageManager();
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        // The fixed first entry uses id 0, which the listener sends to FacebookShareActivity.
        builder.sheet(0, getResources().getDrawable(R.drawable.ic_fb_share), "Facebook");

        final List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);
        for (int i = 0; i < list.size(); i++) {
            // Ids stay i + 1 even when an entry is skipped, so the listener recovers the list
            // index by subtracting 1. Example: with three matches where index 1 is skipped, ids 1
            // and 3 are shown, and tapping id 3 opens list.get(2).
            if (!list.get(i).activityInfo.packageName.contains("facebook"))
                builder.sheet(i + 1, list.get(i).loadIcon(pm), list.get(i).loadLabel(pm));
        }
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(MyVideoActivity.this, FacebookShareActivity.class);
                    // The path is passed under the "videourl" extra.
                    intent.putExtra("videourl", videoPath);
                    startActivity(intent);
                } else {
                    final ActivityInfo activity = list.get(which - 1).activityInfo;
                    final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
                    // The shared intent is cloned so that it stays unchanged; setting the
                    // component targets the chosen activity directly, and the flags start it in a
                    // new task.
                    Intent appIntent = (Intent) shareIntent.clone();
                    appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    appIntent.setComponent(name);
                    startActivity(appIntent);
                }
            }
        });
        return builder;
    }

}
