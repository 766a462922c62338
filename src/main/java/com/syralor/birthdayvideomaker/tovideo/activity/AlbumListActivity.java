/*
 * Lets the user browse the device's gallery folders as albums in a two-column grid, then gathers
 * every picked image into a shared list and opens SelectImageActivity. On resume, LoadAlbumsTask
 * runs getMedia off the main thread; getMedia queries MediaStore and fills data with one cover per
 * folder and Utils.buckets with each folder's images, and the grid adapter is built only after
 * that finishes. Picks live on shared objects as imgPos values, where 0 or more means picked and
 * -1 means not picked. The Next button shows a progress dialog and runs CollectSelectionTask,
 * which copies picks from Utils.buckets, Utils.albumimage and Utils.instaPhoto into the database
 * and Utils.selectImageList. SortSelectionTask then orders that list by imgPos, dismisses the
 * dialog and moves on, after an interstitial when one is loaded. A reveal animation keeps the grid
 * hidden until it finishes, and a native ad is loaded into the layout alongside.
 */
package com.syralor.birthdayvideomaker.tovideo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.syralor.birthdayvideomaker.Glob;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.adapter.AlbumListAdapter;
import com.syralor.birthdayvideomaker.tovideo.dbhelper.AssetsDataBaseHelper;
import com.syralor.birthdayvideomaker.tovideo.object.AlbumImageSelect;
import com.syralor.birthdayvideomaker.tovideo.object.GallaryAlbum;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.object.SelectBucketImage;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.syralor.birthdayvideomaker.tovideo.view.RevealBackgroundView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Implements the reveal view's state listener so that the album grid becomes visible only once the
 * reveal animation reports that it has finished.
 */
public class AlbumListActivity extends AppCompatActivity implements RevealBackgroundView.OnStateChangeListener{
    private static final int ANIM_DURATION_ACTIVITY = 300;
    /**
     * Request code used by callBucketDisplay; when that screen returns, onActivityResult refreshes
     * the grid and replays the slide-in animation, whatever the result code.
     */
    private static final int RESULT_FROM_DISPLAYACTIVITY = 11;
    /**
     * Only RESULT_OK results under these three codes are handled; they call
     * albumAdapter.changeData with source index 0, 1 and 2 respectively.
     */
    private static final int RESULT_FROM_FBACTIVITY = 12;
    private static final int RESULT_FROM_INSTAACTIVITY = 13;
    private static final int RESULT_FROM_DROPBOXACTIVITY = 14;

    /**
     * Extra key for the int[] screen point from which the reveal animation grows;
     * setupRevealBackground reads it.
     */
    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";

    Toolbar mToolbar;
    RevealBackgroundView vRevealBackground;
    RecyclerView rvAlbumList;
    CustomTextView toolbarTitle;
    ImageButton ivBtnBack,ivBtnNext;
    RelativeLayout rlParentView;

    Context mContext;

    AlbumListAdapter albumAdapter;
    ImageLoader imageLoader;
    /**
     * Images of the bucket that getMedia is currently scanning; it is replaced with a fresh list
     * at each bucket boundary after being copied into the flushed SelectBucketImage.
     */
    ArrayList<AlbumImageSelect> albumdata = null;
    /**
     * Static, so a value read from one launching intent stays set for later instances; it is
     * passed on to DisplayAlbumActivity and SelectImageActivity.
     */
    static int instaidx;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;
    private NativeAd nativeAd;
    private InterstitialAd mFBInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Random value from 1 to 10 picked in onCreate; SortSelectionTask tests whether it is even.
     */
    private int number;
    private Random random;
    /**
     * The order of steps matters: the image loader must exist before LoadAlbumsTask builds the
     * adapter, views must be found before setupRecyclerFeed and setupRevealBackground use them,
     * and setupRecyclerFeed creates the data list that onResume reads right after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Installs a VM policy built with no detections enabled, which turns off any VM-level
        // StrictMode checks for the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());

        nativead();
        random = new Random();
        number = random.nextInt(10) + 1;
        mContext = AlbumListActivity.this;
        initImageLoader();
        // When the intent has no extras, instaidx keeps its earlier static value; when extras
        // exist but lack the key, it becomes 0.
        if(getIntent()!=null && getIntent().getExtras()!=null) {
            Intent intent = getIntent();
            instaidx = intent.getIntExtra("instaidx", 0);
        }
        rlParentView     = (RelativeLayout) findViewById(R.id.rlParentView);
        mToolbar         = (Toolbar) findViewById(R.id.toolbar);
        findViews();

        setupRecyclerFeed();
        setupRevealBackground(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The reveal grows from startingLocation; when it is null, setupRevealBackground starts no
     * reveal at all.
     */
    public static void startAlbumListFromLocation(int[] startingLocation,Activity startingActivity,int instaidx) {
        Intent intent = new Intent(startingActivity, AlbumListActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra("instaidx",instaidx);
        startingActivity.startActivity(intent);
    }

    /**
     * Same as startAlbumListFromLocation, but the caller receives onActivityResult under
     * requestcode.
     */
    public static void startAlbumListFromLocationAdd(int[] startingLocation,Activity startingActivity,int requestcode,int instaidx) {
        Intent intent = new Intent(startingActivity, AlbumListActivity.class);
        intent.putExtra(ARG_REVEAL_START_LOCATION, startingLocation);
        intent.putExtra("instaidx",instaidx);

        startingActivity.startActivityForResult(intent,requestcode);
    }
    /**
     * Starts an asynchronous native ad load; views are inflated and added only inside onAdLoaded,
     * so on failure the ad container is left untouched.
     */
    public void nativead() {
        nativeAd = new NativeAd(this, Glob.fb_Native);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                nativeAd.unregisterView();
                nativeAdContainer = findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(AlbumListActivity.this);
                // Inflated with attachToRoot false so the container supplies layout params, and
                // the view is then added explicitly on the next line.
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad, nativeAdContainer, false);
                nativeAdContainer.addView(adView);
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(AlbumListActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView, 0);
                AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // INVISIBLE rather than GONE keeps the button's space in the layout when the ad
                // has no call to action.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                // Only the title and the call-to-action button are made clickable; the media and
                // icon views are passed to registerViewForInteraction separately.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }
    /**
     * Loads a small app-install native ad and, when it arrives, replaces whatever fl_adplaceholder
     * holds with the populated ad view; load failures are ignored.
     */
    private void refreshAd()
    {
        AdLoader.Builder builder = new AdLoader.Builder(this, Glob.Native_Small);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                // Show the app install ad.
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder);
                NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater()
                        .inflate(R.layout.google_native_banner, null);
                populateAppInstallAdView(ad, adView);
                // Clearing the placeholder before adding keeps repeated loads from stacking
                // several ads in it.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }
        });
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Each asset view is registered on the ad view and filled from the ad, and setNativeAd then
     * binds the ad to that view, so it comes last.
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.tvHeader));
        adView.setBodyView(adView.findViewById(R.id.tvDescription));
        adView.setCallToActionView(adView.findViewById(R.id.btnAction));
        adView.setIconView(adView.findViewById(R.id.ivLogo));

        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAppInstallAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());
        ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAppInstallAd.getIcon().getDrawable());

        adView.setNativeAd(nativeAppInstallAd);
    }
    /**
     * Albums load only while data is empty, so returning from child screens keeps the current
     * grid; a run that finds no images leaves data empty, so the next resume queries again. The
     * image loader is rebuilt here whenever the field is null.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if ( imageLoader == null) {
            initImageLoader();
        }
        if (data.size() <= 0) {
            try {
                 new LoadAlbumsTask().execute();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Wires the toolbar title and the back and next buttons; it needs the content view set in
     * onCreate.
     */
    private void findViews(){

        vRevealBackground    = (RevealBackgroundView) findViewById(R.id.vRevealBackground);

        toolbarTitle         = (CustomTextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.selectalbum_title));
        ivBtnBack            = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);
        ivBtnNext            = (ImageButton) findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickNext);


    }

    /**
     * Sets up a two-column grid without an adapter, which LoadAlbumsTask attaches once albums are
     * found; creating data here gives onResume an empty list on first start.
     */
    private void setupRecyclerFeed(){


        rvAlbumList          = (RecyclerView) findViewById(R.id.rvAlbumList);
        final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        rvAlbumList.setLayoutManager(layoutManager);
        rvAlbumList.setItemAnimator(new DefaultItemAnimator());
        data = new ArrayList<GallaryAlbum>();
    }

    /**
     * Runs on a background thread. It fills data with one cover entry per bucket, and
     * Utils.buckets with one SelectBucketImage per bucket that holds all of that bucket's images.
     */
    private void getMedia(){
        final Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorting by bucket name, then bucket id, keeps the rows of one bucket together, even when
        // two folders share a name. Sorting _ID descending within a bucket makes the first row, and
        // so the cover, the most recently added image.
        final String orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" ASC"+"," +MediaStore.Images.Media.BUCKET_ID+" ASC"+"," +MediaStore.Images.Media._ID+" DESC";
        final String[] projections = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,MediaStore.Images.Media.WIDTH,MediaStore.Images.Media.HEIGHT};

        // Ids of buckets that already have a cover; contains scans the list, so each row costs
        // time in proportion to the buckets seen so far.
        List<String> bucketId = new ArrayList<String>();
        // Excludes the bucket whose display name equals app_folder_name, so that folder is never
        // offered as an album.
        final String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" != ?";
        Cursor cursor = this.getContentResolver().query(uri, projections,where,new String[]{getResources().getString(R.string.app_folder_name)}, orderBy);

        if(cursor.getCount()>=0){
            if(cursor.moveToFirst()){
                int colBucketName = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int colBucketId   = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int colImageId    = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                // Seeding with the first row's bucket means the first bucket is not treated as a
                // change, so nothing is flushed when its cover is added.
                lastBucketID        = cursor.getString(colBucketId);

                selection=new SelectBucketImage();
                albumdata                 = new ArrayList<AlbumImageSelect>();
                selection.bucketId = lastBucketID;

                do {
                    GallaryAlbum album = new GallaryAlbum();
                    album.bucketName   = cursor.getString(colBucketName);
                    album.bucketId     = cursor.getString(colBucketId);

                    int imgId = cursor.getInt(colImageId);
                    Uri imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(imgId));
                    // Rows whose file is absent on disk are skipped entirely: they give neither a
                    // cover nor an image entry.
                    File file = new File(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                    if (file.exists()) {
                        // Width 0 and height 1 stay when parsing throws, for example on a null
                        // column value; if only the height fails, the parsed width is kept with
                        // height 1.
                        int width = 0, height = 1;
                        try {
                            width = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
                            height = Integer.parseInt(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
                        } catch (Exception e) {


                        }

                        // Only the first surviving row of each bucket reaches this branch, because
                        // its id is recorded here; with _ID descending that row is the newest
                        // existing file.
                        if (!bucketId.contains(album.bucketId)) {
                            bucketId.add(album.bucketId);
                            album.imgUri = imgUri;
                            album.imgId = imgId;
                            data.add(album);

                            // A new bucket started, so the images gathered so far belong to the
                            // previous bucket and are flushed to Utils.buckets before the current
                            // image is added. Example: with rows A1, A2, B1, the flush happens at
                            // B1 with [A1, A2], and B1 starts the new list. A seeded first bucket
                            // whose files were all skipped has no cover, so it is not flushed.
                            if (!lastBucketID.equals(album.bucketId)) {

                                if (data.size() > 1) {
                                    selection.bucketId = lastBucketID;
                                    selection.images = new ArrayList<AlbumImageSelect>();
                                    selection.images.addAll(albumdata);
                                    Utils.buckets.add(selection);
                                }


                                lastBucketID = album.bucketId;
                                selection = new SelectBucketImage();
                                albumdata = new ArrayList<AlbumImageSelect>();
                            }
                        }

                        AlbumImageSelect image = new AlbumImageSelect();
                        image.imgUri = imgUri;
                        image.imgId = imgId;
                        // imgPos -1 marks the image as not picked; CollectSelectionTask collects
                        // only images whose imgPos is 0 or more.
                        image.imgPos = -1;
                        image.width = width;
                        image.height = height;
                        albumdata.add(image);
                    }
                } while (cursor.moveToNext());

                // Buckets are flushed only when the next one starts, so the last bucket is flushed
                // here. Example: rows A1, B1, B2 flush [A1] when B1 arrives and [B1, B2] at this
                // point.
                selection.bucketId = lastBucketID;
                selection.images = new ArrayList<AlbumImageSelect>();
                selection.images.addAll(albumdata);
                Utils.buckets.add(selection);
            }
            cursor.close();
        }
    }
    /**
     * On a fresh start the reveal waits for the first pre-draw, when the view has been measured,
     * and the listener removes itself so it fires once; after recreation the view jumps to its
     * finished frame instead of replaying.
     */
    private void setupRevealBackground(Bundle savedInstanceState) {
        vRevealBackground.setFillPaintColor(Color.WHITE);
        vRevealBackground.setOnStateChangeListener(this);
        if (savedInstanceState == null) {
            final int[] startingLocation = getIntent().getIntArrayExtra(ARG_REVEAL_START_LOCATION);
            if (startingLocation != null) {
                vRevealBackground.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                vRevealBackground.getViewTreeObserver().removeOnPreDrawListener(this);
                                vRevealBackground.startFromLocation(startingLocation);
                                return true;
                            }
                        });
            }
        } else {
            vRevealBackground.setToFinishedFrame();
        }
    }

    /**
     * The grid stays hidden in every state except finished, so it never draws over a reveal that
     * is still running.
     */
    @Override
    public void onStateChange(int state) {
        if(RevealBackgroundView.STATE_FINISHED == state){
            rvAlbumList.setVisibility(View.VISIBLE);
        } else {
            rvAlbumList.setVisibility(View.INVISIBLE);
        }
    }

    View.OnClickListener onclickBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    /**
     * Shows a non-cancelable dialog that CollectSelectionTask or SortSelectionTask dismisses.
     */
    View.OnClickListener onclickNext = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Kept in a field so that CollectSelectionTask or SortSelectionTask can dismiss it
            // after this listener has returned.
            pdSelection = new ProgressDialog(mContext, R.style.AppDialogTheme);
            pdSelection.setMessage("Preparing...");
            pdSelection.setCancelable(false);
            pdSelection.show();
            new CollectSelectionTask().execute();
        }
    };

    /**
     * The display-screen branch runs for any result code, while the other three need RESULT_OK;
     * every handled branch calls endIntroAnimation so the content slides back in from the right.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==RESULT_FROM_DISPLAYACTIVITY){
            if(albumAdapter!=null){
                albumAdapter.notifyDataSetChanged();
            }
            endIntroAnimation();
        }
        if(resultCode==Activity.RESULT_OK) {
            if(requestCode==RESULT_FROM_FBACTIVITY){
                int count = data.getIntExtra("count", 0);

                if(count>0){
                    if(albumAdapter!=null) {
                        albumAdapter.changeData(0, count);
                    }
                }
                endIntroAnimation();
            }
        }
        if(resultCode==Activity.RESULT_OK) {
            if(requestCode==RESULT_FROM_INSTAACTIVITY){
                // Counts picks straight from the shared Utils.instaPhoto list rather than from an
                // extra; for example, imgPos values -1, 0 and 3 give a count of 2.
                int count = 0;
                for(int i=0;i<Utils.instaPhoto.size();i++){
                    if (Utils.instaPhoto.get(i).imgPos >= 0)
                        count++;
                }
                if(count>0){
                    if(albumAdapter!=null) {
                        albumAdapter.changeData(1, count);
                    }
                }
                endIntroAnimation();
            }
        }
        if(resultCode==Activity.RESULT_OK) {
            if(requestCode==RESULT_FROM_DROPBOXACTIVITY){
                int count = data.getIntExtra("count", 0);

                if(count>0){
                    if(albumAdapter!=null) {
                        albumAdapter.changeData(2, count);
                    }
                }
                endIntroAnimation();
            }
        }
    }

    /**
     * Clears the disk and memory caches of the ImageLoader singleton and drops this activity's
     * reference to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(imageLoader!=null){
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
            imageLoader=null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Puts the content one screen width to the right, then after a 300 ms delay slides it to x 0
     * over ANIM_DURATION_ACTIVITY, so it enters from the right edge.
     */
    private void endIntroAnimation() {

         rlParentView.setTranslationX(Utils.getScreenWidth());
         rlParentView.animate()
                         .translationX(0)
                         .setDuration(ANIM_DURATION_ACTIVITY)
                        .setStartDelay(300);
    }
    /**
     * WeakMemoryCache lets the garbage collector reclaim cached bitmaps, and RGB_565 stores 2
     * bytes per pixel instead of 4 for ARGB_8888, halving thumbnail memory; these options are the
     * defaults for display calls that pass none.
     */
    private void initImageLoader()
    {
        WeakMemoryCache memoryCache = new WeakMemoryCache();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(memoryCache)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new FadeInBitmapDisplayer(400))
                        .build())
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }
    /**
     * The int pos is sent under the bucketid key, while the bucket ids held in data are strings;
     * instaidx is forwarded unchanged.
     */
    public void callBucketDisplay(int pos){
        Intent intent=new Intent(mContext,DisplayAlbumActivity.class);
        intent.putExtra("bucketid", pos);
        intent.putExtra("instaidx", instaidx);

        startActivityForResult(intent,RESULT_FROM_DISPLAYACTIVITY);
    }

    /**
     * onPreExecute empties the database table before any row is added; doInBackground then walks
     * three sources in a fixed order, gallery buckets, Utils.albumimage and Utils.instaPhoto,
     * adding each pick to both the database and Utils.selectImageList.
     */
    private class CollectSelectionTask extends AsyncTask<Void, Void, String> {
        AssetsDataBaseHelper db = null;
        @Override
        protected void onPreExecute() {
            try {
                db=new AssetsDataBaseHelper(getApplicationContext());
                db.deleteAll();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                for (int i = 0; i < Utils.buckets.size(); i++) {
                    for (int j = 0; j < Utils.buckets.get(i).images.size(); j++) {
                        int imgPos = Utils.buckets.get(i).images.get(j).imgPos;
                        if (imgPos >= 0) {
                            ImageSelect img = new ImageSelect();
                            // Each pick takes the next stored index id and advances it by one, so
                            // ids keep rising across runs. Example: a stored 7 with two picks
                            // gives ids 7 and 8 and leaves 9 stored.
                            img.indexId = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(img.indexId + 1);

                            img.imgId = Utils.buckets.get(i).images.get(j).imgId;
                            img.imgUri = Utils.buckets.get(i).images.get(j).imgUri.toString();
                            img.cropIndex = -1;
                            // Gallery picks are marked with isFb false and isDropBox false, while
                            // the two later loops mark their picks with isFb true.
                            img.isFb = false;
                            img.imgPos = imgPos;
                            img.isDropBox = false;

                            db.addImageDetail(img);
                            Utils.selectImageList.add(img);
                        }
                    }
                }
                for (int i = 0; i < Utils.albumimage.size(); i++) {
                    for (int j = 0; j < Utils.albumimage.get(i).imageData.size(); j++) {
                        int imgPos = Utils.albumimage.get(i).imageData.get(j).imgPos;
                        if (imgPos >= 0) {
                            ImageSelect img = new ImageSelect();
                            img.indexId = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(img.indexId + 1);

                            // These images have no MediaStore id, so imgId is -1 and the URL
                            // string is the only image reference kept.
                            img.imgId = -1;
                            img.imgUri = Utils.albumimage.get(i).imageData.get(j).ImgUrl.toString();
                            img.cropIndex = -1;
                            img.isFb = true;
                            img.imgPos = imgPos;
                            img.isDropBox = false;

                            db.addImageDetail(img);
                            Utils.selectImageList.add(img);

                            // Unlike gallery picks, these are reset at the source after copying
                            // and the album's count goes to 0, so the source no longer shows them
                            // as picked.
                            Utils.albumimage.get(i).imageData.get(j).imgPos = -1;
                            Utils.albumimage.get(i).count = 0;
                        }
                    }
                }
                for (int j = 0; j < Utils.instaPhoto.size(); j++) {
                    int imgPos = Utils.instaPhoto.get(j).imgPos;
                    if(imgPos>=0){
                        ImageSelect img = new ImageSelect();
                        img.indexId = PreferenceManager.getIndexId();
                        PreferenceManager.setIndexId(img.indexId + 1);

                        img.imgId = -1;
                        img.imgUri = Utils.instaPhoto.get(j).ImgUrl;
                        img.cropIndex = -1;
                        img.isFb = true;
                        img.imgPos = imgPos;
                        img.isDropBox = false;

                        // Cleared at the source as with the album images above, so a later
                        // collection does not pick this photo up again.
                        Utils.instaPhoto.get(j).imgPos=-1;

                        db.addImageDetail(img);
                        Utils.selectImageList.add(img);
                    }
                }
            }catch (ArrayIndexOutOfBoundsException obe){

            }

            return null;
        }

        /**
         * With at least one pick, the shared source lists are cleared and sorting starts; with
         * none, the dialog must be dismissed here because SortSelectionTask will not run to do it.
         */
        @Override
        protected void onPostExecute(String result) {

            if (Utils.selectImageList.size() > 0) {
                if(Utils.buckets.size()>0)
                    Utils.buckets.clear();
                if(Utils.dropPhoto.size()>0)
                    Utils.dropPhoto.clear();
                if(Utils.arrlink.size()>0)
                    Utils.arrlink.clear();
                if(Utils.arraySelList.size()>0)
                    Utils.arraySelList.clear();

                new SortSelectionTask().execute();
            }
            else{
                if(pdSelection!=null && pdSelection.isShowing())
                    pdSelection.dismiss();
                Toast.makeText(mContext,"Select At Least One Image",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Created by onclickNext and dismissed by whichever task ends the flow, either here on an
     * empty selection or after sorting.
     */
    ProgressDialog pdSelection = null;
    /**
     * Bucket that getMedia is currently building; a new one is started at each bucket change.
     */
    SelectBucketImage selection=null;
    /**
     * Id of the bucket whose images albumdata currently holds while getMedia walks the cursor.
     */
    String lastBucketID="";
    /**
     * One GallaryAlbum per bucket that has at least one existing file, in query order; this list
     * backs the grid.
     */
    ArrayList<GallaryAlbum> data = null;
    /**
     * onPreExecute replaces data on the main thread before getMedia appends to it in the
     * background, and the adapter is created only in onPostExecute, so the grid never reads a list
     * still being filled.
     */
    class LoadAlbumsTask extends AsyncTask<Void,Void,String>{


        @Override
        protected void onPreExecute() {
            data = new ArrayList<GallaryAlbum>();
        }

        @Override
        protected String doInBackground(Void... params) {
            getMedia();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(data.size()>0){
                albumAdapter=new AlbumListAdapter(AlbumListActivity.this, imageLoader, data);
                rvAlbumList.setAdapter(albumAdapter);
            }
            else{
                Toast.makeText(AlbumListActivity.this, "No Media Record Found", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Sorts the collected picks by ascending imgPos; for example imgPos 2, 0, 1 become 0, 1, 2,
     * and Collections.sort is stable, so equal values keep their collection order.
     */
    class SortSelectionTask extends AsyncTask<Void,Void,String>{


        @Override
        protected String doInBackground(Void... params) {

            Collections.sort(Utils.selectImageList, new Comparator<ImageSelect>() {
                @Override
                public int compare(ImageSelect pt1, ImageSelect pt2) {
                    return ((Integer) pt1.getImgPos()).compareTo(pt2.getImgPos());
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(pdSelection!=null && pdSelection.isShowing())
                pdSelection.dismiss();

            if (number % 2 == 0) {
                openArrangeAfterAd();
            } else {
                openArrangeAfterAd();
            }

        }
        /**
         * With a loaded shared interstitial, navigation waits until the ad is dismissed; otherwise
         * it happens at once. Either way SelectImageActivity starts with instaidx, this activity
         * finishes and Glob.FacebookAd is called.
         */
        private void openArrangeAfterAd()
        {
            if (Glob.FbinterstitialAd != null && Glob.FbinterstitialAd.isAdLoaded()) {
                Glob.FbinterstitialAd.show();
                Glob.FbinterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        Intent intent = new Intent(AlbumListActivity.this, SelectImageActivity.class);
                        intent.putExtra("instaidx", instaidx);
                        // NEW_TASK together with CLEAR_TASK removes every activity already in the
                        // task, so going back from the next screen does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        Glob.FacebookAd(getApplicationContext());
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }
                });
            } else {
                Intent intent = new Intent(AlbumListActivity.this, SelectImageActivity.class);
                intent.putExtra("instaidx", instaidx);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                Glob.FacebookAd(getApplicationContext());
            }
        }
    }
}
