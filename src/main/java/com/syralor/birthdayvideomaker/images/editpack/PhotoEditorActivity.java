/*
 * Edits a list of selected photos one at a time. Each photo can be panned, zoomed and rotated
 * through an image matrix, tinted with a brightness, contrast and saturation color filter, drawn
 * on, and given draggable text labels. The edits for every photo live in the shared list
 * `Utils.editImageList`, indexed by `position`. `iEditInfo` is the working copy for the photo on
 * screen: `setIEditInfo` loads it from the list and `setImageMetaDataInfo` writes it back.
 * Switching photos always writes back first and then loads. The draw, adjustment and text tool
 * menus are inflated into `llInflateView`. `onBackPressed` closes whichever menu is open, and with
 * no menu open it finishes and returns `position`. When `viewsave` is nonzero, the composed frame
 * is rendered to a JPEG before moving on, and `afterSave` decides what happens after that.
 */
package com.syralor.birthdayvideomaker.images.editpack;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.syralor.birthdayvideomaker.Glob;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.dragtextview.DragTextView;
import com.syralor.birthdayvideomaker.dragtextview.TextManagerListener;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.syralor.birthdayvideomaker.tovideo.view.SizedFrameLayout;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

//Photo Editor Activity class
public class PhotoEditorActivity extends AppCompatActivity implements View.OnTouchListener,
        TextManagerListener {

    protected static final String TAG = PhotoEditorActivity.class
            .getSimpleName();

    /**
     * Request code for `TEditTextActivity`. `onSingleTapOnTextView` starts that activity with this
     * code, and `onActivityResult` only accepts results that carry it.
     */
    public static final int RESULT_FROM_EDIT_TEXT = 12;

    /**
     * Touch modes for `onTouch`. `DRAG` is set on the first finger down. `ZOOM` is set only when a
     * second finger lands more than 10 px from the first. Any finger lifting returns the mode to
     * `NONE`.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * Working copy of the current photo's edits. `onTouch` replaces its matrix on every touch
     * event, and the tool "done" callbacks replace its paths, adjustment values and text list.
     * Nothing reaches `Utils.editImageList` until `setImageMetaDataInfo` copies it back.
     */
    IEditImageInfo iEditInfo;
    RelativeLayout mToolbar;
    LinearLayout llBottomView, llEditMenu, llInflateView;
    SizedFrameLayout flView;
    FrameLayout flTextManager;
    DrawingView drawView;
    AdjustmentLayoutMenu adjustmentlayoutmenu = null;
    private ImageLoader imageLoader;
    private float startRotation = 0f;
    ImageView ivMatrix;
    CustomTextView tvNoofPhotos;
    DrawLayoutMenu drawlayoutmenu = null;
    int imgarrLength;
    /**
     * Pixel size of the editing frame, set in `findViews` from the stored image mode. It is the
     * target for the initial cover-fit scale, the decode sample size and the size of the saved
     * bitmap.
     */
    int layoutwidth, layoutheight;
    /**
     * Created during field initialisation on the thread that builds the activity, so the
     * `SaveTask` runnables posted to it run on that thread's looper.
     */
    Handler handler = new Handler();
    //Matrix
    private float[] lastEvent = null;
    /**
     * Live matrix applied to `ivMatrix`. `savedMatrix` is its snapshot at the start of a gesture,
     * and each move event rebuilds it from that snapshot instead of adding to the previous move.
     */
    private Matrix matrix = new Matrix();
    //Progress Matrix
    ArrayList<Matrix> matrixList = new ArrayList<Matrix>();
    private PointF mid = new PointF();
    //For Zooming
    private int mode = NONE;
    private float newRot = 0f;
    /**
     * Finger distance at the moment the second finger landed. Each move event divides the current
     * distance by it to get the zoom scale.
     */
    private float oldDist = 1f;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    ImageButton ivBtnBack, ivBtnNext, ivbtnDraw, ivbtnNextPhoto, ivbtnPrevPhoto;
    ImageView ivbtnText;
    private ImageView ivbtn_brightness, ivbtn_contrast, ivbtn_saturation;
    CustomTextView toolbarTitle;
    View.OnClickListener onclickAdjustment = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mToolbar.setVisibility(View.GONE);

            llEditMenu.setVisibility(View.GONE);

        }
    };
    View.OnClickListener onclickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    /**
     * Hides the toolbar, page counter and edit menu before the draw menu opens. `onBackPressed`
     * shows the toolbar and edit menu again and `removeDrawLayoutView` shows the counter.
     */
    View.OnClickListener onclickDraw = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mToolbar.setVisibility(View.GONE);
            findViewById(R.id.numberPager).setVisibility(View.GONE);
            llEditMenu.setVisibility(View.GONE);

            addDrawLayoutView();

        }
    };
    View.OnClickListener onclickNext = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (number % 2 == 0) {


                getFbAds();

            } else {

                getFbAds();

            }

        }


        // If the shared interstitial is loaded, it is shown and the store-or-save step waits for
        // `onInterstitialDismissed`. If it is not, the same step runs straight away, so the user's
        // edits are handled on both paths.
        private void getFbAds() {

            if (Glob.FbinterstitialAd != null && Glob.FbinterstitialAd.isAdLoaded()) {

                Glob.FbinterstitialAd.show();

                Glob.FbinterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    }

                    @Override
                    public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

                        // viewsave 0 stores edits and returns. Any other value saves a flattened
                        // image first, and afterSave 0 means finish after saving.
                        if (viewsave == 0) {
                            setImageMetaDataInfo(position);
                            onBackPressed();
                        } else {
                            // Save Multiple Image
                            afterSave = 0;
                            saveFrameLayoutBitmap();

                            Glob.FacebookAd(getApplicationContext());

                        }

                    }

                    @Override
                    public void onError(com.facebook.ads.Ad ad, AdError adError) {

                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(com.facebook.ads.Ad ad) {

                    }
                });

            } else {
                // Same outcome as dismissing the interstitial. With `viewsave` 0 the current edits
                // are stored into the list and the activity finishes. Otherwise `saveImage`
                // finishes after writing, because `afterSave` is 0.
                if (viewsave == 0) {
                    setImageMetaDataInfo(position);
                    onBackPressed();
                } else {
                    // Save Multiple Image
                    afterSave = 0;
                    saveFrameLayoutBitmap();

                    Glob.FacebookAd(getApplicationContext());


                }
            }

        }
    };
    private Random random;
    private int number;
    /**
     * With `viewsave` 0 the next photo is shown at once. Otherwise the current frame is flattened
     * and saved first, and `afterSave` 2 makes `saveImage` call `nextImages` once the write
     * attempt ends.
     */
    View.OnClickListener onclickNextImage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (viewsave == 0) {
                nextImages();
            } else {
                // Save Multiple Image
                afterSave = 2;
                saveFrameLayoutBitmap();
            }
        }
    };
    /**
     * Mirror of the next-photo handler. `afterSave` 1 makes `saveImage` call `prevImages` after
     * the current frame is written.
     */
    View.OnClickListener onclickPrevImage = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (viewsave == 0) {
                prevImages();
            } else {
                // Save Multiple Image
                afterSave = 1;
                saveFrameLayoutBitmap();
            }
        }
    };
    /**
     * Hides Next, the page counter and the edit menu, opens the text menu, and then adds a new
     * `DragTextView` with placeholder text to the text layer.
     */
    View.OnClickListener onclickText = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ivBtnNext.setVisibility(View.GONE);
            findViewById(R.id.numberPager).setVisibility(View.GONE);
            llEditMenu.setVisibility(View.GONE);

            addTextLayoutView();

            addText();

        }
    };
    /**
     * Index of the photo on screen, shared by `Utils.selectImageList` and `Utils.editImageList`.
     * `prevImages` and `nextImages` keep it within 0 to `imgarrLength - 1`.
     */
    int position = 0;
    private int mAdBackgroundColor;
    private int mContentColor;
    private int mCtaBgColor;
    private int mLinkColor;
    private int mTitleColor;
    /**
     * Native banner shown in the `adView` container once it loads. `onAdLoaded` ignores callbacks
     * for any other ad object.
     */
    private NativeBannerAd mNativeBannerAd;
    private ViewGroup mNativeAdContainer;
    private NativeBannerAdView.Type mViewType = NativeBannerAdView.Type.HEIGHT_120;
    private static final int COLOR_CTA_BLUE_BG = 0xff4080ff;
    private static final int COLOR_LIGHT_GRAY = 0xff90949c;
    private static final int COLOR_DARK_GRAY = 0xff4e5665;

    private com.facebook.ads.InterstitialAd mFBInterstitialAd;

    private Matrix savedMatrix = new Matrix();
    /**
     * Text label that the color, font, layout and edit-text callbacks act on. It is null when no
     * label is selected, and those callbacks then do nothing.
     */
    DragTextView selectview = null;
    private PointF start = new PointF();
    // For Text Layout
    TextLayoutMenu textlayoutmenu = null;
    /**
     * Read from the launching intent. 0 means edits are only kept in memory. Any other value
     * renders each photo's frame to a JPEG before leaving it.
     */
    int viewsave = 0;
    /**
     * Follow-up for `saveImage` once a write attempt ends: 1 shows the previous photo, 2 the next,
     * and any other value stores the edits and calls `onBackPressed`.
     */
    int afterSave = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the "landscape" mode requests landscape orientation. Every other stored mode gets
        // portrait. This runs before `setContentView` so the layout is inflated in the requested
        // orientation.
        if (PreferenceManager.getImageMode().equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_photo_editor);

        // Initializing the Ads
        random = new Random();
        // Random value from 1 to 10, read by the Next button handler.
        number = random.nextInt(10) + 1;

        final RelativeLayout adsContainer = (RelativeLayout) findViewById(R.id.adView);

        // The native banner is only requested when `Glob.isOnline` reports a connection. Otherwise
        // the ad container is left as the layout defines it.
        if (Glob.isOnline(PhotoEditorActivity.this)) {

            createAndLoadNativeAd();

        }


        if (getIntent().getExtras() != null) {
            // Current Position of Image
            position = getIntent().getIntExtra("position", 0);

            // For Multiple Image Save
            viewsave = getIntent().getIntExtra("viewsave", 0);

        }

        // The image loader must be set up before `initImageViewer` calls `SetImage`, whether that
        // happens here or later in `onResume`.
        initImageLoader();

        // `findViews` must come before the edit setup below. That setup needs `ivMatrix`, the
        // layout size, `drawView` and `flTextManager`, all of which `findViews` creates or
        // assigns.
        findViews();

        imgarrLength = Utils.selectImageList.size();

        // With no edit data yet, the image and previews are not set up here. onResume then builds
        // default data and sets them up.
        if (Utils.editImageList.size() > 0) {

            setIEditInfo(position);
            initImageViewer();
            setDrawPreviewInfo();
            setAdjustPreviewInfo();
            setTextPreviewInfo();
        }
        // Set No Of Photos
        SetPhotoNoText();

    }

    /**
     * Sets the colors that `reloadAdContainer` applies, binds the container and starts an
     * asynchronous load. The banner is rendered only from `onAdLoaded`.
     */
    private void createAndLoadNativeAd() {

        mAdBackgroundColor = Color.WHITE;
        mTitleColor = COLOR_DARK_GRAY;
        mLinkColor = Color.WHITE;
        mContentColor = COLOR_LIGHT_GRAY;
        mCtaBgColor = COLOR_CTA_BLUE_BG;
        mNativeAdContainer = (ViewGroup) findViewById(R.id.adView);

        mNativeBannerAd = new NativeBannerAd(getApplicationContext(), Glob.fb_Native_Banner);

        mNativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.d(TAG, "onMediaDownloaded");

            }

            @Override
            public void onError(Ad ad, AdError error) {

                Log.d(TAG, "onError");

            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (mNativeBannerAd == null || mNativeBannerAd != ad) {
                    return;
                }

                reloadAdContainer();

            }

            @Override
            public void onAdClicked(Ad ad) {


                Log.d(TAG, "onAdClicked");

            }

            @Override
            public void onLoggingImpression(Ad ad) {

                Log.d(TAG, "onLoggingImpression");

            }
        });

        mNativeBannerAd.loadAd();


    }

    /**
     * Clears the container and inserts the rendered banner at index 0, then makes the container
     * background transparent so only the banner's white background shows. It returns early if no
     * ad is loaded.
     */
    private void reloadAdContainer() {
        if (mNativeBannerAd == null || !mNativeBannerAd.isAdLoaded()) {

            return;

        }
        mNativeAdContainer.removeAllViews();
        NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes()
                .setBackgroundColor(mAdBackgroundColor)
                .setTitleTextColor(mTitleColor)
                .setDescriptionTextColor(mContentColor)
                .setButtonBorderColor(mCtaBgColor)
                .setButtonTextColor(mLinkColor)
                .setButtonColor(mCtaBgColor);
        View adView = NativeBannerAdView.render(this, mNativeBannerAd, mViewType, viewAttributes);
        mNativeAdContainer.addView(adView, 0);
        mNativeAdContainer.setBackgroundColor(Color.TRANSPARENT);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates one default entry for each selected image when there is no edit data, so every
        // index can be used with get, then shows the image with it.
        if (Utils.editImageList == null || Utils.editImageList.size() <= 0) {
            // `prepareEditData` fills the list with one default entry per selected photo. This
            // makes `setIEditInfo(position)` valid, and because those defaults have no matrix,
            // `onImageLoaded` computes a cover fit.
            prepareEditData();
            setIEditInfo(position);
            initImageViewer();
            setDrawPreviewInfo();
            setAdjustPreviewInfo();
            setTextPreviewInfo();
        }
    }

    // Image Meta Data Information Save
    void setIEditInfo(int position) {
        // General Information
        iEditInfo = new IEditImageInfo();
        if (Utils.editImageList.get(position).matrix != null) {
            iEditInfo.matrix = new Matrix(Utils.editImageList.get(position).matrix);
        }
        iEditInfo.brightness = Utils.editImageList.get(position).brightness;
        iEditInfo.contrast = Utils.editImageList.get(position).contrast;
        iEditInfo.saturation = Utils.editImageList.get(position).saturation;

        if (Utils.editImageList.get(position).patharr != null) {
            iEditInfo.patharr = new ArrayList<>();
            iEditInfo.patharr
                    .addAll(Utils.editImageList.get(position).patharr);
        }

        if (Utils.editImageList.get(position).textarr != null) {
            iEditInfo.textarr = new ArrayList<ITextInfo>();
            iEditInfo.textarr.addAll(Utils.editImageList.get(position).textarr);
        }

    }

    // Initialize Activity
    void findViews() {

        mToolbar = findViewById(R.id.ll_title_bar);

        toolbarTitle = findViewById(R.id.toolbar_title);

        setHeaderText();

        ivBtnBack = findViewById(R.id.ivBtnBack);

        ivBtnBack.setOnClickListener(onclickBack);

        ivBtnNext = findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickNext);
        ivBtnNext.setImageResource(R.drawable.ic_done);

        flView = findViewById(R.id.fl_view);

        IGridLines iGridLines = findViewById(R.id.gridlines);

        ivMatrix = findViewById(R.id.iv_matrix);

        ivMatrix.setOnTouchListener(this);

        ivbtnPrevPhoto = findViewById(R.id.ivbtn_previous_photo);
        ivbtnPrevPhoto.setOnClickListener(onclickPrevImage);
        ivbtnNextPhoto = findViewById(R.id.ivbtn_next_photo);
        ivbtnNextPhoto.setOnClickListener(onclickNextImage);

        tvNoofPhotos = findViewById(R.id.tv_no_photos);
        // Calculate Frame Layout Aspect Ratio
        if (PreferenceManager.getImageMode().equals("square")) {

            layoutwidth = PreferenceManager.getSquareWidth();
            layoutheight = PreferenceManager.getSquareWidth();

            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                    layoutwidth, layoutheight, Gravity.CENTER_HORIZONTAL);
            flParams.topMargin = Utils.dpToPx(16);
            flView.setLayoutParams(flParams);

            iGridLines.setLayoutParams(flParams);
            iGridLines
                    .onPreviewAreaChanged(new RectF(flParams.leftMargin - 32,
                            flParams.topMargin - 32, flParams.width + 32,
                            flParams.height + 32));

            addDrawView(flParams.width, flParams.height);
            addTextManagerView(flParams.width, flParams.height);

        } else if (PreferenceManager.getImageMode().equals("portrait")) {

            layoutwidth = PreferenceManager.getPortraitWidth();
            layoutheight = PreferenceManager.getPortraitHeight();

            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                    layoutwidth, layoutheight, Gravity.CENTER_HORIZONTAL);
            flParams.topMargin = Utils.dpToPx(16);
            flView.setLayoutParams(flParams);

            iGridLines.setLayoutParams(flParams);
            iGridLines
                    .onPreviewAreaChanged(new RectF(flParams.leftMargin - 32,
                            flParams.topMargin - 32, flParams.width + 32,
                            flParams.height + 32));

            addDrawView(flParams.width, flParams.height);
            addTextManagerView(flParams.width, flParams.height);

        } else if (PreferenceManager.getImageMode().equals("landscape")) {

            layoutwidth = PreferenceManager.getPortraitHeight();
            layoutheight = PreferenceManager.getPortraitWidth();

            FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                    layoutwidth, layoutheight, Gravity.CENTER_HORIZONTAL);
            flParams.topMargin = Utils.dpToPx(4);
            flParams.bottomMargin = Utils.dpToPx(4);
            flParams.leftMargin = Utils.dpToPx(4);
            flView.setLayoutParams(flParams);

            iGridLines.setLayoutParams(flParams);
            iGridLines
                    .onPreviewAreaChanged(new RectF(flParams.leftMargin - 32,
                            flParams.topMargin - 32, flParams.width + 32,
                            flParams.height + 32));

            addDrawView(layoutwidth, layoutheight);
            addTextManagerView(layoutwidth, layoutheight);

        }

        llBottomView = findViewById(R.id.ll_bottom_view);
        // A tap is not treated as a swipe. On finger up, a vertical travel beyond the system touch
        // slop counts as a swipe: downward hides the active bottom panel and upward shows it.
        // Returning true keeps the down and up events coming to this listener.
        llBottomView.setOnTouchListener(new View.OnTouchListener() {
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downY = event.getRawY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getRawY() - downY) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    if (event.getRawY() > downY) {
                        swipeTopToBottom();
                    } else {
                        swipeBottomToTop();
                    }
                }
                return true;
            }
        });

        llEditMenu = findViewById(R.id.ll_edit_menu);

        llInflateView = findViewById(R.id.ll_inflate_view);

        ivbtnText = findViewById(R.id.ivbtn_text);
        ivbtnText.setOnClickListener(onclickText);

        ivbtnDraw = findViewById(R.id.ivbtn_draw);
        ivbtnDraw.setOnClickListener(onclickDraw);

        ivbtn_brightness = findViewById(R.id.ivbtn_brightness);
        // Each adjustment button builds a new `AdjustmentLayoutMenu` seeded with the current three
        // values and opens it on its own tab. Brightness passes 0, contrast 1 and saturation 2 to
        // `getBottomDrawView`.
        ivbtn_brightness.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.numberPager).setVisibility(View.GONE);
                ivBtnNext.setVisibility(View.GONE);
                llEditMenu.setVisibility(View.GONE);

                adjustmentlayoutmenu = new AdjustmentLayoutMenu(
                        PhotoEditorActivity.this);
                adjustmentlayoutmenu.setProgressValues(iEditInfo.brightness,
                        iEditInfo.contrast, iEditInfo.saturation);

                llInflateView.addView(adjustmentlayoutmenu
                        .getBottomDrawView(0));

                llInflateView.setVisibility(View.VISIBLE);
            }
        });

        ivbtn_contrast = findViewById(R.id.ivbtn_contrast);
        ivbtn_contrast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ivBtnNext.setVisibility(View.GONE);
                findViewById(R.id.numberPager).setVisibility(View.GONE);
                llEditMenu.setVisibility(View.GONE);
                adjustmentlayoutmenu = new AdjustmentLayoutMenu(
                        PhotoEditorActivity.this);
                adjustmentlayoutmenu.setProgressValues(iEditInfo.brightness,
                        iEditInfo.contrast, iEditInfo.saturation);
                llInflateView.addView(adjustmentlayoutmenu
                        .getBottomDrawView(1));
                llInflateView.setVisibility(View.VISIBLE);
            }
        });

        ivbtn_saturation = findViewById(R.id.ivbtn_saturation);
        ivbtn_saturation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ivBtnNext.setVisibility(View.GONE);
                findViewById(R.id.numberPager).setVisibility(View.GONE);
                llEditMenu.setVisibility(View.GONE);
                adjustmentlayoutmenu = new AdjustmentLayoutMenu(
                        PhotoEditorActivity.this);
                adjustmentlayoutmenu.setProgressValues(iEditInfo.brightness,
                        iEditInfo.contrast, iEditInfo.saturation);
                llInflateView.addView(adjustmentlayoutmenu
                        .getBottomDrawView(2));
                llInflateView.setVisibility(View.VISIBLE);
            }
        });

    }

    public void setHeaderText() {

        toolbarTitle.setText("Edit Photo");
    }

    void initImageViewer() {

        SetImage(Utils.selectImageList.get(position).isDropBox == true ? "file://"
                + Utils.selectImageList.get(position).imgUri
                : Utils.selectImageList.get(position).imgUri);
    }

    void SetImage(final String uri) {
        imageLoader.loadImage(uri, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // A failed or cancelled load still calls `onImageLoaded`, with a null bitmap, so
                // that method's direct-decode fallback runs.
                onImageLoaded(null, uri);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                onImageLoaded(loadedImage, uri);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                onImageLoaded(null, uri);
            }
        });
    }

    /**
     * Uses the loader's bitmap if there is one. Otherwise it decodes the source itself in two
     * passes: a bounds-only pass to read the dimensions, then a real decode downsampled by
     * `calculateInSampleSize` to the layout size. Flagged entries are read as file paths and
     * others through the content resolver. An `IOException` is logged and leaves the bitmap null.
     */
    void onImageLoaded(Bitmap bmp, String iUri) {

        Bitmap bmImg = null;
        if (bmp != null) {
            bmImg = bmp;
        } else {
            // Fall back to decoding the source directly, downsampled to the layout size
            if (Utils.selectImageList.get(position).isDropBox) {
                String imgPath = Utils.selectImageList.get(position).imgUri;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgPath, options);
                options.inSampleSize = calculateInSampleSize(options,
                        layoutwidth, layoutheight);
                options.inJustDecodeBounds = false;
                bmImg = BitmapFactory.decodeFile(imgPath, options);

            } else {
                String imgPath = Utils.selectImageList.get(position).imgUri;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try {
                    Uri uri = Uri.parse(imgPath);
                    InputStream is = getContentResolver().openInputStream(uri);

                    BitmapFactory.decodeStream(is, null, options);
                    is.close();

                } catch (IOException e) {

                    e.printStackTrace();
                }
                options.inSampleSize = calculateInSampleSize(options,
                        layoutwidth, layoutheight);
                options.inJustDecodeBounds = false;
                try {
                    Uri uri = Uri.parse(imgPath);
                    InputStream is = getContentResolver().openInputStream(uri);

                    bmImg = BitmapFactory.decodeStream(is, null, options);
                    is.close();

                } catch (IOException e) {

                    e.printStackTrace();
                }

            }
        }
        ivMatrix.setImageBitmap(bmImg);

        // With no stored matrix, the image is scaled by the larger of the two axis ratios so it
        // covers the whole frame, then centred. For example, a 2000x1000 image in a 1080x1080
        // frame gives ratios 0.54 and 1.08. Scale 1.08 makes it 2160x1080, and the translation
        // works out to (-540, 0).
        if (iEditInfo.matrix == null) {

            int width = ivMatrix.getDrawable().getIntrinsicWidth();
            int height = ivMatrix.getDrawable().getIntrinsicHeight();

            float scaleWidth = layoutwidth / (float) width;
            float scaleHeight = layoutheight / (float) height;
            // Scale so the image covers the whole layout, then center it
            float scaleFactor = scaleWidth >= scaleHeight ? scaleWidth
                    : scaleHeight;
            Matrix matrix = new Matrix();

            matrix.postScale(scaleFactor, scaleFactor);
            matrix.postTranslate(
                    (int) (layoutwidth / 2 - width * scaleFactor * 0.5f),
                    (int) (layoutheight / 2 - height * scaleFactor * 0.5f));
            iEditInfo.matrix = new Matrix(matrix);

            // Both the stored and live matrices get their own copies, so later gestures on the
            // live matrix do not change `iEditInfo.matrix` until `onTouch` copies it back.
            this.matrix = new Matrix(iEditInfo.matrix);
            ivMatrix.setImageMatrix(this.matrix);
        } else {
            // A photo that was already adjusted gets its saved pan, zoom and rotation back.
            matrix = new Matrix(iEditInfo.matrix);
            ivMatrix.setImageMatrix(matrix);
        }
    }

    // Set No Of Photos
    void SetPhotoNoText() {

        // Shows a 1-based counter. For example, `position` 2 with 5 photos reads "3 of 5".
        tvNoofPhotos.setText(new StringBuilder(String.valueOf(position + 1)).append(" of ")
                .append(imgarrLength).toString());

    }

    // Image Save Block
    void saveFrameLayoutBitmap() {

        // Renders `flView` and its child layers into a bitmap the size of the frame, right away,
        // so the snapshot holds the current photo, strokes and text. The file write is posted 100
        // ms later.
        Bitmap bitmap = Bitmap.createBitmap(layoutwidth, layoutheight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        flView.draw(canvas);

        handler.postDelayed(new SaveTask(bitmap), 100);
    }

    /**
     * Runnable that writes the snapshot for the current `position`. The index is read when it
     * runs, not when it is posted.
     */
    class SaveTask implements Runnable {
        Bitmap bmp;

        SaveTask(Bitmap bmp) {

            this.bmp = bmp;

        }

        @Override
        public void run() {
            // Removes any other pending posts of this same runnable before saving.
            handler.removeCallbacks(this);
            saveImage(position, bmp);
        }
    }

    void saveImage(int index, Bitmap bmp) {
        File file = null;
        FileOutputStream fos = null;

        try {
            // The JPEG is named by photo index inside a fixed subfolder of the app folder on
            // external storage, so saving the same photo again replaces its file. Opening the
            // stream throws if that folder is missing, and the outer catch handles it.
            file = new File(Environment.getExternalStorageDirectory().getPath()
                    + "/"
                    + getResources().getString(R.string.app_folder_name)
                    + "/QyzxcTmp", index + ".jpg");
            fos = new FileOutputStream(file);
            try {
                // Quality 70 on the 0 to 100 JPEG scale. Any failure while compressing or closing
                // runs the `afterSave` follow-up and returns, so navigation still happens after a
                // failed write.
                bmp.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                fos.close();
                if (afterSave == 1) {
                    prevImages();
                } else {
                    if (afterSave == 2) {
                        nextImages();
                    } else {
                        setImageMetaDataInfo(position);
                        onBackPressed();
                    }

                }
                return;
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                // The follow-up is wrapped in its own try so that an exception during navigation
                // is swallowed here instead of escaping the save.
                if (afterSave == 1) {
                    prevImages();
                } else {
                    if (afterSave == 2) {
                        nextImages();
                    } else {
                        setImageMetaDataInfo(position);
                        onBackPressed();
                    }

                }
            } catch (Exception e1) {
            }
            return;
        }

        // After a saved image, the chosen action for afterSave runs once (a failed save runs it in its
        // handler): 1 goes to the previous image, 2 to the next, and 0 stores the data and leaves.
        if (afterSave == 1) {
            prevImages();
        } else {
            if (afterSave == 2) {
                nextImages();
            } else {
                setImageMetaDataInfo(position);
                onBackPressed();
            }

        }

    }

    // Prev Images
    void prevImages() {
        // decrement position
        position--;
        if (position >= 0) {

            // Set Current Image Meta Data Info into List
            setImageMetaDataInfo((position + 1));

            // Retrive Matrix & Path Info for Current Image
            setIEditInfo(position);

            // Set the Image
            SetImage(Utils.selectImageList.get(position).isDropBox == true ? "file://"
                    + Utils.selectImageList.get(position).imgUri
                    : Utils.selectImageList.get(position).imgUri);

            // Set No Of Photos
            SetPhotoNoText();

            // Set Draw Path Info
            setDrawPreviewInfo();

            // Set Color Adjustment Info
            setAdjustPreviewInfo();

            // Set Text Info
            setTextPreviewInfo();

        } else {
            position = 0;
        }
    }

    // Next Images
    void nextImages() {

        // increment position
        position++;

        if (position < imgarrLength) {

            // Set Current Image Meta Data Info into List
            setImageMetaDataInfo(position - 1);

            // Retrive Matrix & Path Info for Current Image
            setIEditInfo(position);
            // Set the Image
            SetImage(Utils.selectImageList.get(position).isDropBox == true ? "file://"
                    + Utils.selectImageList.get(position).imgUri
                    : Utils.selectImageList.get(position).imgUri);
            // Set No Of Photos
            SetPhotoNoText();

            // Set Draw Path Info
            setDrawPreviewInfo();

            // Set Color Adjustment Info
            setAdjustPreviewInfo();

            // Set Text Info
            setTextPreviewInfo();

        } else {
            position = imgarrLength - 1;
        }
    }

    /**
     * Clears the drawing layer and gives it the current photo's stroke list, which may be null for
     * a photo that was never drawn on.
     */
    private void setDrawPreviewInfo() {
        // Set Draw Path Info
        if (drawView != null) {
            drawView.resetCanvas();
            drawView.setPathArr(iEditInfo.patharr);
        }

    }

    /**
     * Builds one color filter from the three stored values, applied in the order brightness,
     * contrast, saturation. The defaults from `prepareEditData` (0, 0, 256) turn into an identity
     * matrix, so an unedited photo is shown unfiltered.
     */
    private void setAdjustPreviewInfo() {
        // Set Color Adjustment Info
        ColorMatrix matrix = new ColorMatrix();

        matrix.postConcat(setBrightness(iEditInfo.brightness));
        matrix.postConcat(setContrast(iEditInfo.contrast / 20));
        matrix.postConcat(setSaturation(iEditInfo.saturation));

        ivMatrix.setColorFilter(new ColorMatrixColorFilter(matrix));

    }

    /**
     * Rebuilds the text layer from `iEditInfo.textarr`, one `DragTextView` per entry. Each label
     * gets its text, color, font, position and rotation restored and its border hidden, and
     * `selectview` ends up null. An empty font name keeps the default typeface, and an asset that
     * fails to load is ignored.
     */
    private void setTextPreviewInfo() {
        // Set Text Info
        if (flTextManager != null) {
            flTextManager.removeAllViews();
            if (iEditInfo.textarr != null) {
                int length = iEditInfo.textarr.size();
                for (int trav = 0; trav < length; trav++) {
                    selectview = null;
                    DragTextView dragtextview = new DragTextView(this,
                            "Some Text Here...");
                    dragtextview.initializeView(
                            R.drawable.ic_photo_tview_zoom,
                            R.drawable.ic_photo_tview_delete,
                            R.drawable.border_textview, Utils.dpToPx(24));
                    dragtextview.SetTextString(iEditInfo.textarr.get(trav)
                            .usertext);
                    dragtextview.SetTextColor(iEditInfo.textarr.get(trav)
                            .usercolor);
                    String fontName = iEditInfo.textarr.get(trav).userfont;
                    if (!fontName.equals("")) {
                        try {
                            dragtextview.SetTextFontStyle(Typeface
                                    .createFromAsset(getAssets(), fontName), fontName);
                        } catch (Exception e) {

                        }

                    }
                    dragtextview.setLayoutParamsExistView(
                            iEditInfo.textarr.get(trav).params,
                            iEditInfo.textarr.get(trav).paramsRotation);
                    flTextManager.addView(dragtextview);
                    selectview = null;
                    dragtextview.HideBorderView();
                }
            }
        }
    }

    /**
     * Copies the working edits back into the stored entry at `position`. Paths are replaced only
     * when the working list is non-null. The text list is rebuilt from the live views in
     * `flTextManager`, not from `iEditInfo.textarr`, so labels added or moved since the last Done
     * are kept too.
     */
    private void setImageMetaDataInfo(int position) {
        // Set Current Image Meta Data Info into List
        // General Path
        Utils.editImageList.get(position).matrix = new Matrix(iEditInfo.matrix);

        if (iEditInfo.patharr != null) {
            Utils.editImageList.get(position).patharr = new ArrayList<>();
            Utils.editImageList.get(position).patharr.addAll(iEditInfo.patharr);

        }

        // Adjustment Info
        Utils.editImageList.get(position).brightness = iEditInfo.brightness;
        Utils.editImageList.get(position).contrast = iEditInfo.contrast;
        Utils.editImageList.get(position).saturation = iEditInfo.saturation;
        // Text Info
        if (flTextManager != null) {
            int childCount = flTextManager.getChildCount();

            Utils.editImageList.get(position).textarr = new ArrayList<ITextInfo>();
            for (int trav = 0; trav < childCount; trav++) {
                DragTextView dragtextview = (DragTextView) flTextManager
                        .getChildAt(trav);
                ITextInfo textinfo = new ITextInfo();
                textinfo.params = dragtextview.getTextParams();
                textinfo.paramsRotation = dragtextview.getTextRotation();
                textinfo.usercolor = dragtextview.getTextColor();
                textinfo.usertext = dragtextview.getTextString();
                textinfo.userfont = dragtextview.getTextFontStyle();
                Utils.editImageList.get(position).textarr.add(textinfo);
            }
        }

    }

    /**
     * Live preview while an adjustment slider moves. It leaves `iEditInfo` alone, so closing the
     * menu without Done makes `onBackPressed` reapply the stored values and drop the preview.
     */
    public void onColorAdjustmentChange(ColorMatrix matrix) {
        ivMatrix.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * Stores the finished strokes, then `onBackPressed` closes the draw menu and reloads the
     * drawing layer from the stored paths.
     */
    public void onDrawDoneClick(ArrayList<IPathInfo> patharr) {
        if (patharr != null) {
            iEditInfo.patharr = new ArrayList<>();
            iEditInfo.patharr.addAll(patharr);

        }
        onBackPressed();

    }

    /**
     * Commits the three slider values before `onBackPressed`. `setAdjustPreviewInfo` then rebuilds
     * the filter from these values instead of the last preview matrix.
     */
    public void onAdjustmentDoneClick(int brightness, int contrast, int sat) {
        ivBtnNext.setVisibility(View.VISIBLE);
        findViewById(R.id.numberPager).setVisibility(View.VISIBLE);

        iEditInfo.brightness = brightness;
        iEditInfo.contrast = contrast;
        iEditInfo.saturation = sat;
        onBackPressed();
    }

    /**
     * Takes a snapshot of every live label into a new working text list, then closes the text menu
     * through `onBackPressed`.
     */
    public void onTextDoneClick() {
        ivBtnNext.setVisibility(View.VISIBLE);
        findViewById(R.id.numberPager).setVisibility(View.VISIBLE);
        if (flTextManager != null) {
            int childCount = flTextManager.getChildCount();

            iEditInfo.textarr = new ArrayList<ITextInfo>();
            for (int trav = 0; trav < childCount; trav++) {
                DragTextView dragtextview = (DragTextView) flTextManager
                        .getChildAt(trav);
                ITextInfo textinfo = new ITextInfo();
                textinfo.params = dragtextview.getTextParams();
                textinfo.paramsRotation = dragtextview.getTextRotation();
                textinfo.usercolor = dragtextview.getTextColor();
                textinfo.usertext = dragtextview.getTextString();
                textinfo.userfont = dragtextview.getTextFontStyle();
                iEditInfo.textarr.add(textinfo);
            }
        }
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Applies the edited string and rectangle data to the selected label. If the result is
        // empty, `onBackPressed` runs, and while the text menu is open that removes the empty
        // label.
        if ((resultCode == RESULT_OK) && (requestCode == RESULT_FROM_EDIT_TEXT)
                && (selectview != null)) {
            String userstring = data.getStringExtra("stringtext");
            String rectstring = data.getStringExtra("rectstring");

            selectview.SetTextString(userstring, rectstring);

            if (selectview.getTextString().equals("")) {
                onBackPressed();
            }

        }

    }

    // For Bottom Layout Drag Gesture
    public void swipeTopToBottom() {
        // Panels are checked in priority order: text, then draw, then adjustment. Only the first
        // one open reacts, and with none open the swipe hides the main edit menu.
        if (textlayoutmenu != null) {
            textlayoutmenu.HideInnerBottomView();
        } else if (drawlayoutmenu != null) {
            drawlayoutmenu.HideInnerBottomView();
        } else if (adjustmentlayoutmenu != null) {
            adjustmentlayoutmenu.HideInnerBottomView();
        } else {
            llEditMenu.setVisibility(View.GONE);
        }
    }

    public void swipeBottomToTop() {
        if (textlayoutmenu != null) {
            textlayoutmenu.ShowInnerBottomView();
        } else if (drawlayoutmenu != null) {
            drawlayoutmenu.ShowInnerBottomView();
        } else if (adjustmentlayoutmenu != null) {
            adjustmentlayoutmenu.ShowInnerBottomView();
        } else {
            llEditMenu.setVisibility(View.VISIBLE);
        }
    }

    void addDrawLayoutView() {

        // The drawing layer is put in state 1 while the draw menu is open. `removeDrawLayoutView`
        // and `addDrawView` return it to 0.
        setDrawViewState(1);
        drawlayoutmenu = new DrawLayoutMenu(this, drawView, position);
        llInflateView.addView(drawlayoutmenu.getBottomDrawView());
        llInflateView.setVisibility(View.VISIBLE);
    }

    void removeDrawLayoutView() {
        setDrawViewState(0);
        findViewById(R.id.numberPager).setVisibility(View.VISIBLE);
        llInflateView.removeAllViews();
        drawlayoutmenu = null;
    }


    void removeAdjustmentLayoutView() {
        ivBtnNext.setVisibility(View.VISIBLE);
        findViewById(R.id.numberPager).setVisibility(View.VISIBLE);
        llInflateView.removeAllViews();
        adjustmentlayoutmenu = null;
    }

    // For Text

    void addTextLayoutView() {
        textlayoutmenu = new TextLayoutMenu(this);
        llInflateView.addView(textlayoutmenu.getBottomDrawView());
        llInflateView.setVisibility(View.VISIBLE);
    }

    void removeTextLayoutView() {
        ivBtnNext.setVisibility(View.VISIBLE);
        findViewById(R.id.numberPager).setVisibility(View.VISIBLE);
        llInflateView.removeAllViews();
        textlayoutmenu = null;
    }


    /**
     * Back closes one layer at a time. An open draw, adjustment or text menu is closed and the
     * edit menu shown again. Only with no menu open does the activity finish, returning `position`
     * in the result intent.
     */
    @Override
    public void onBackPressed() {

        if (drawlayoutmenu != null) {
            mToolbar.setVisibility(View.VISIBLE);

            removeDrawLayoutView();
            llEditMenu.setVisibility(View.VISIBLE);
            setDrawPreviewInfo();
        } else if (adjustmentlayoutmenu != null) {
            mToolbar.setVisibility(View.VISIBLE);

            removeAdjustmentLayoutView();
            llEditMenu.setVisibility(View.VISIBLE);
            setAdjustPreviewInfo();
        } else if (textlayoutmenu != null) {
            mToolbar.setVisibility(View.VISIBLE);

            // A selected label whose text is empty is removed from the layer. Any other selected
            // label just has its border hidden and is deselected.
            if (selectview != null) {
                if (selectview.getTextString().equals("")) {
                    flTextManager.removeView(selectview);
                    selectview = null;
                } else {
                    // Hide Text Border
                    selectview.HideBorderView();
                    selectview = null;
                }
            }

            removeTextLayoutView();
            llEditMenu.setVisibility(View.VISIBLE);

        } else {
            Intent i = new Intent();

            i.putExtra("position", position);

            setResult(RESULT_OK, i);
            finish();
        }
    }

    /**
     * The drawing view is sized to the frame, starts with drawing cache enabled, and starts in
     * state 0.
     */
    private void addDrawView(int width, int height) {
        drawView = new DrawingView(this, 0, width, height);
        drawView.setDrawingCacheEnabled(true);
        flView.addView(drawView);
        setDrawViewState(0);
    }

    private void setDrawViewState(int state) {
        if (drawView != null) {
            drawView.setViewState(state);
        }
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request. For
     * example, a 4000x3000 source with a 1080x1080 request has halves 2000 and 1500. Those pass at
     * 1 so the factor doubles to 2, then 750 fails, so the result is 2. Sources within the request
     * return 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts from the current matrix and touch point, and any earlier
                // two-finger state is cleared.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                lastEvent = null;

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // Fingers closer than 10 px do not switch to zoom, which avoids dividing by a tiny
                // starting distance.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                // The second-finger positions are stored so the move handler knows a two-finger
                // gesture is active. startRotation is the starting angle that later rotation is measured from.
                lastEvent = new float[4];
                lastEvent[0] = event.getX(0);
                lastEvent[1] = event.getX(1);
                lastEvent[2] = event.getY(0);
                lastEvent[3] = event.getY(1);
                startRotation = rotation(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                lastEvent = null;
                break;
            case MotionEvent.ACTION_MOVE:

                // In drag mode the matrix is rebuilt from the snapshot plus the total finger
                // offset since `ACTION_DOWN`, so repeated moves do not pile up.
                if (mode != ZOOM) {

                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY()
                            - start.y);

                } else {

                    // Zoom scales the snapshot by the distance ratio around the midpoint recorded
                    // when the second finger landed. For example, fingers going from 100 px apart
                    // to 150 px apart give scale 1.5.
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);

                    }
                    // Rotation is the change in finger angle since the second finger landed. It
                    // turns around the point found by adding half the view size times the current
                    // x scale to the matrix translation. When exactly two pointers are not down,
                    // the matrix falls back to a plain translation from the snapshot.
                    if (lastEvent != null && event.getPointerCount() == 2) {
                        newRot = rotation(event);
                        float r = newRot - startRotation;
                        float[] values = new float[9];
                        matrix.getValues(values);
                        float tx = values[2];
                        float ty = values[5];
                        float sx = values[0];
                        float xc = (view.getWidth() / 2) * sx;
                        float yc = (view.getHeight() / 2) * sx;
                        matrix.postRotate(r, tx + xc, ty + yc);
                    } else {
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - start.x, event.getY()
                                - start.y);
                    }

                }
                break;

        }

        view.setImageMatrix(matrix);

        // Every touch event copies the live matrix into the working edits, so the pan, zoom and
        // rotation survive photo switches and saves without a separate commit step.
        iEditInfo.matrix = new Matrix(matrix);

        return true;
    }

    /**
     * Determine the space between the first two fingers
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of pointers 0 and 1 into the given point, which is reused instead of
     * allocated each time.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0, so subtracting
     * two readings gives the turn in between.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    void calculateFrameLayoutAspectRatio() {
        DisplayMetrics metrics = new DisplayMetrics();
        int sw;
        int sh;
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (PreferenceManager.getImageMode().equals("square")) {
            sw = metrics.widthPixels;
            sh = metrics.widthPixels;
        } else {
            sw = metrics.widthPixels;
            sh = metrics.heightPixels;
        }
        float ratio = (float) sh / (float) sw;
        int heightInPixels;

        int w = flView.getWidth();
        int h = flView.getHeight();
        do {
            heightInPixels = (int) (w * ratio);
            w = w - 10;
        } while (heightInPixels > h);

    }

    /**
     * Adds the same offset to red, green and blue and leaves alpha alone. For example, brightness
     * 50 raises a channel of 100 to 150, and results are clamped to 0 to 255 by the color filter.
     */
    public ColorMatrix setBrightness(int bright) {
        ColorMatrix matrix = new ColorMatrix(new float[]{
                1,
                0,
                0,
                0,
                bright, // red
                0,
                1,
                0,
                0,
                bright, // green
                0,
                0,
                1,
                0,
                bright, // blue
                0,
                0,
                0,
                1,
                0 // alpha

        });
        return matrix;

    }

    public ColorMatrix setContrast(int contrast) {
        // The incoming value is already divided by 20 in `setAdjustPreviewInfo`, so stored values
        // 0 to 19 give factor 1 and no change. Stored 40 gives 2, then 3 here. The channel is
        // scaled by 3 with offset 0.5 × (1 − 3) × 255 = −255, which stretches values away from
        // mid-gray 127.5.
        contrast += 1;
        float contrastf = contrast;
        float t = (0.5f * (1.0f - contrastf)) * 255.0f; // translation
        ColorMatrix matrix = new ColorMatrix(new float[]{
                contrastf,
                0,
                0,
                0,
                t, // red
                0,
                contrastf,
                0,
                0,
                t, // green
                0,
                0,
                contrastf,
                0,
                t, // blue
                0,
                0,
                0,
                1.0f,
                0 // alpha

        });

        return matrix;
    }

    /**
     * 256 maps to 1.0, which leaves colors unchanged. 0 gives grayscale, and 512 doubles
     * saturation.
     */
    public ColorMatrix setSaturation(int saturation) {

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation / 256.0f);
        return matrix;
    }

    private void initImageLoader() {
        // Configuration happens only when this activity instance has no loader yet. The 565 bitmap
        // config uses half the memory of ARGB_8888, and loaded images fade in over 400 ms.
        if (imageLoader == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(true).cacheOnDisk(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .displayer(new FadeInBitmapDisplayer(400))
                                    .build()).build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    /**
     * Text layer sized to match the frame, so label layout parameters are in the same coordinates
     * as the drawing layer and the saved bitmap.
     */
    private void addTextManagerView(int width, int height) {
        // Initialize Text Manager
        flTextManager = new FrameLayout(this);
        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(width,
                height);
        flTextManager.setLayoutParams(flParams);
        flView.addView(flTextManager);

    }

    private void addText() {
        // New label with placeholder text and the zoom, delete and border drawables. No text entry
        // is stored until Done or a photo switch takes a snapshot of the layer.
        DragTextView dragtextview = new DragTextView(this, "Some Text Here...");
        dragtextview.initializeView(R.drawable.ic_photo_tview_zoom,
                R.drawable.ic_photo_tview_delete,
                R.drawable.border_textview, Utils.dpToPx(24));

        flTextManager.addView(dragtextview);
    }

    /**
     * Color and font changes from the text menu go only to the selected label, and are ignored
     * when none is selected.
     */
    public void onTextColorChange(int color) {
        if (selectview != null) {
            selectview.SetTextColor(color);
        }
    }


    public void onTextFontChange(Typeface typeface, String choosefont) {
        if (selectview != null) {
            selectview.SetTextFontStyle(typeface, choosefont);
        }
    }

    /**
     * Opens the text editor with the selected label's string, or an empty string if none is
     * selected. The answer comes back through `onActivityResult`.
     */
    @Override
    public void onSingleTapOnTextView() {
        Intent i = new Intent(PhotoEditorActivity.this, TEditTextActivity.class);
        String selectstring = (selectview != null) ? selectview.getTextString()
                : "";
        i.putExtra("stringtext", selectstring);
        startActivityForResult(i, RESULT_FROM_EDIT_TEXT);
    }

    @Override
    public void onDoubleTapOnTextView() {

    }

    @Override
    public void onLayoutParamsTvModified(FrameLayout.LayoutParams params) {
        if (selectview != null) {
            selectview.setLayoutParamsExistView(params);
        }

    }

    /**
     * Taps are ignored while the draw or adjustment menu is open. The tapped view's grandparent is
     * taken as the `DragTextView`. A newly tapped label becomes selected with its border shown and
     * every other label's border hidden. The Runnable runs at once on this thread. The text menu
     * opens if it is not already open.
     */
    @Override
    public void onTapListener(View v) {
        if ((drawlayoutmenu == null) && (adjustmentlayoutmenu == null)) {
            DragTextView tappedView = (DragTextView) v.getParent()
                    .getParent();
            if (tappedView != selectview) {
                selectview = tappedView;
                // Hide Border For all other TextViews
                selectview.ShowBorderView(R.drawable.border_textview);
                new Runnable() {

                    @Override
                    public void run() {
                        int childCount = flTextManager.getChildCount();
                        DragTextView child;
                        for (int i = 0; i < childCount; i++) {
                            child = (DragTextView) flTextManager
                                    .getChildAt(i);
                            if (child != selectview) {
                                child.HideBorderView();
                            }
                        }
                    }
                }.run();
            }
            if (textlayoutmenu == null) {
                llEditMenu.setVisibility(View.GONE);
                addTextLayoutView();
            }
        }

    }

    /**
     * Removes the selected label and, if the text menu is open, closes it and shows the edit menu
     * again. With no selection nothing happens.
     */
    @Override
    public void onTextDeleteTapListener() {
        if (selectview != null) {
            flTextManager.removeView(selectview);
            selectview = null;
            if (textlayoutmenu != null) {
                llEditMenu.setVisibility(View.VISIBLE);
                removeTextLayoutView();
            }
        }
    }

    /**
     * The label reported by this callback becomes the selection that the color, font and edit-text
     * actions apply to.
     */
    @Override
    public void onAddViewListener(DragTextView draglabelview) {
        selectview = draglabelview;
    }

    /**
     * Rebuilds the shared list with one default entry per selected photo: no matrix, no paths,
     * brightness and contrast 0, and saturation 256. That gives an identity color filter and lets
     * `onImageLoaded` compute the initial fit. Any earlier edits in the list are discarded.
     */
    void prepareEditData() {
        Utils.editImageList = new ArrayList<IEditImageInfo>();

        int len = Utils.selectImageList.size();
        IEditImageInfo iEditInfo = null;
        for (int trav = 0; trav < len; trav++) {
            iEditInfo = new IEditImageInfo();
            iEditInfo.matrix = null;
            iEditInfo.patharr = null;
            iEditInfo.brightness = 0;
            iEditInfo.contrast = 0;
            iEditInfo.saturation = 256;
            Utils.editImageList.add(iEditInfo);
        }
    }

}
