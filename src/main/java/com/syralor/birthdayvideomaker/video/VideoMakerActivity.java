/*
 * Previews the selected images as a timed slideshow with an optional theme overlay, colour filter
 * and music, then renders the same images into an MP4 with ffmpeg. onCreate sizes the paging view
 * from the image mode and works out the seconds per slide and the total length. Menu buttons load
 * small menus into llSubMenu, and those menus call back into the public update methods. Playing
 * the preview chains getImage, onImageLoaded, setImage and animate, so each slide's start loads
 * the next image and its end shows it, while a Timer moves the seek bar. Saving runs
 * openSaveDialog, processVideoCreate, CreateImage (which writes numbered JPEG frames),
 * SaveExtraBitmap and ProcessVideoAsync in that order, then opens the player. These steps share
 * state through activity fields, the static lists in Utils and PreferenceManager.
 */
package com.syralor.birthdayvideomaker.video;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.syralor.birthdayvideomaker.Glob;
import com.syralor.birthdayvideomaker.MainActivity;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.images.editpack.IEditImageInfo;
import com.syralor.birthdayvideomaker.images.editpack.PhotoEditorActivity;
import com.syralor.birthdayvideomaker.images.previewpack.PreviewFilterLayoutMenu;
import com.syralor.birthdayvideomaker.images.previewpack.PreviewMusicLayoutMenu;
import com.syralor.birthdayvideomaker.images.previewpack.PreviewTimeLayoutMenu;
import com.syralor.birthdayvideomaker.images.previewpack.ThemeLayoutMenu;
import com.syralor.birthdayvideomaker.tovideo.activity.AudioSelectActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.SelectImageActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.VideoViewActivity;
import com.syralor.birthdayvideomaker.tovideo.drawtext.PhotoThumb;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.netcompss.loader.LoadJNI;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

public class VideoMakerActivity extends Activity {

    /**
     * Full path of the .mp4 being made, built in processVideoCreate. ffmpeg writes to it, a failed
     * run deletes it, and openPlayer passes it to the player.
     */
    String outputPath;
    /**
     * App folder on external storage, set only when a save name is accepted. The numbered frames
     * are written directly into it and removed after encoding, and processVideoCreate builds the
     * mode subfolder under it.
     */
    String folderpath;
    /**
     * The QyzxcTmp folder under the app folder, which holds the prepared images named by index
     * (0.jpg, 1.jpg and so on). Both the preview and CreateImage read from here.
     */
    String tempFolderPath;
    /**
     * Number of selected images, fixed when a CreateImage is built. The frame loop ends once
     * processCnt reaches it.
     */
    int imageCount;
    /**
     * Number of the next frame file. It starts at 1 because frame 0 is written last, by
     * SaveExtraBitmap, as a copy of frame 1.
     */
    int frameNumber = 1;
    ImageLoader imageLoader = null;
    /**
     * True until the music menu is first opened. At that point the bundled track is chosen if its
     * file exists.
     */
    boolean isFirst = true;
    boolean isPlay = false;
    /**
     * Index of the slide being animated, or -1 when the preview is stopped. The animation
     * callbacks check it, which is how previewStop ends the slide chain.
     */
    int lastimageidx = -1;
    /**
     * Size in pixels of the pager, the preview frame and every rendered video frame.
     * prepareViewPager reads it from PreferenceManager, and it is 0 before then.
     */
    int layoutheight = 0;
    int layoutwidth = 0;
    String audioName = null;
    String audioPath = null;
    CustomTextView tvSeekPlayer;
    Toolbar mToolbar;
    ImageButton ivbtnminimize;
    LinearLayout llEditMenu;
    LinearLayout llSubMenu;
    ImageButton ivbtnPreview;
    PreviewMusicLayoutMenu previewmusicLayout;
    /**
     * Music start offset in milliseconds. The preview seeks to it, and ffmpeg gets it in whole
     * seconds through -ss.
     */
    int startAudioProgress;
    /**
     * Track length in milliseconds. It is compared with the video length to choose between the two
     * audio ffmpeg commands.
     */
    int mDuration;
    /**
     * How much the seek bar advances on each 100 ms timer tick; set in previewPlay.
     */
    int seekaddval;
    /**
     * Progress dialog shown while frames and video are made. A failed encode dismisses it, and
     * otherwise openPlayer does.
     */
    ProgressDialog pd;
    /////////VK
    protected static final String TAG = VideoMakerActivity.class.getSimpleName();
    /**
     * Native runner that executes the ffmpeg argument arrays built in ProcessVideoAsync; one
     * instance serves every save.
     */
    private LoadJNI vk;
    /**
     * Launch mode read from the intent. Mode 2 fixes the video at 15 s and saves into the Square
     * folder; mode 11 picks the folder from the image mode.
     */
    public static int instaidx;
    private String workFolder = null;
    private String vkLogPath = null;
    /**
     * Seconds each image stays on screen. The preview hold time and the ffmpeg input rate are both
     * derived from it.
     */
    float secondsPerSlide;
    /**
     * Total video length in seconds. It sets the seek bar maximum, the time label and the music
     * length check before encoding.
     */
    float vMaxLength;
    Context vContext;
    Handler handler = new Handler();

    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by these values.
     */
    public static final int RESULT_FROM_MUSIC = 97;
    public static final int RESULT_FROM_THEMES = 98;
    public static final int RESULT_FROM_EDIT = 99;
    FrameLayout flPreview;
    ImageView ivPreview;
    ImageView ivPreviewTheme;
    /**
     * Bitmap of the slide to show next. onImageLoaded fills it and setImage shows it; null means
     * the slideshow has run past the last image.
     */
    Bitmap previewBitmap;
    SeekBar seekPlayer;
    MediaPlayer mPlayer = null;
    Timer mTimer;
    ViewPager mViewPager;
    private InterstitialAd mFBInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private AdView adView;
    private ViewGroup mNativeAdContainer;
    private static final int COLOR_CTA_BLUE_BG = 0xff4080ff;
    private static final int COLOR_DARK_GRAY = 0xff4e5665;
    private static final int COLOR_LIGHT_GRAY = 0xff90949c;


    /**
     * Shared list of colour filters. Utils.filterIndex is a position in it, and the list is
     * rebuilt on each onCreate.
     */
    public static ArrayList<Filter> FILTER_EFFECT = new ArrayList<>();

    static {
        // Loads the native image-processing library once, when the class is first initialised,
        // before any filter in the list can run.
        System.loadLibrary("NativeImageProcessor");
    }

    /**
     * Fills the static list with the 29 filters. The index into this list is what
     * Utils.filterIndex selects, so the order must stay fixed.
     */
    public void filter() {
        // The list is static, so without clearing it each new instance of the activity would
        // append another full set after the old one.
        FILTER_EFFECT.clear();

        // Filters using internal lib

        FILTER_EFFECT.add(SampleFilters.getLimeStutterFilter());

        FILTER_EFFECT.add(SampleFilters.getBlueMessFilter());


        FILTER_EFFECT.add(SampleFilters.getNightWhisperFilter());


        FILTER_EFFECT.add(SampleFilters.getStarLitFilter());


        FILTER_EFFECT.add(SampleFilters.getAweStruckVibeFilter());


        // From here the filters are built by hand. The colour overlays all use depth 10 and differ
        // only in their red, green and blue values.
        Filter myFilter6 = new Filter();
        myFilter6.addSubFilter(new VignetteSubFilter(getApplicationContext(), 150));
        FILTER_EFFECT.add(myFilter6);


        Filter myFilter7 = new Filter();
        myFilter7.addSubFilter(new ColorOverlaySubFilter(10, 1f, 2f, 1f));
        FILTER_EFFECT.add(myFilter7);


        Filter myFilter8 = new Filter();
        myFilter8.addSubFilter(new ColorOverlaySubFilter(10, 1f, 1f, 1f));
        FILTER_EFFECT.add(myFilter8);


        Filter myFilter9 = new Filter();
        myFilter9.addSubFilter(new ColorOverlaySubFilter(10, 2f, 1f, 1f));
        FILTER_EFFECT.add(myFilter9);


        Filter myFilter10 = new Filter();
        myFilter10.addSubFilter(new ColorOverlaySubFilter(10, 3f, 1f, 1f));
        FILTER_EFFECT.add(myFilter10);


        Filter myFilter11 = new Filter();
        myFilter11.addSubFilter(new ColorOverlaySubFilter(10, 5.5f, 1.5f, 1.5f));
        FILTER_EFFECT.add(myFilter11);


        Filter myFilter12 = new Filter();
        myFilter12.addSubFilter(new ColorOverlaySubFilter(10, 1f, 3f, 1f));
        FILTER_EFFECT.add(myFilter12);


        Filter myFilter13 = new Filter();
        myFilter13.addSubFilter(new ColorOverlaySubFilter(10, 1.5f, 5.5f, 1.5f));
        FILTER_EFFECT.add(myFilter13);


        Filter myFilter14 = new Filter();
        myFilter14.addSubFilter(new ColorOverlaySubFilter(10, 1f, 1f, 2f));
        FILTER_EFFECT.add(myFilter14);


        Filter myFilter15 = new Filter();
        myFilter15.addSubFilter(new ColorOverlaySubFilter(10, 1f, 1f, 3f));
        FILTER_EFFECT.add(myFilter15);


        Filter myFilter16 = new Filter();
        myFilter16.addSubFilter(new ColorOverlaySubFilter(10, 1.5f, 1.5f, 5.5f));
        FILTER_EFFECT.add(myFilter16);


        Filter myFilter17 = new Filter();
        myFilter17.addSubFilter(new ColorOverlaySubFilter(10, 0.5f, 2.5f, 1.5f));
        FILTER_EFFECT.add(myFilter17);


        Filter myFilter18 = new Filter();
        myFilter18.addSubFilter(new ColorOverlaySubFilter(10, 0f, 0f, 3f));
        FILTER_EFFECT.add(myFilter18);


        Filter myFilter19 = new Filter();
        myFilter19.addSubFilter(new ColorOverlaySubFilter(10, 0f, 3f, 0f));
        FILTER_EFFECT.add(myFilter19);


        Filter myFilter20 = new Filter();
        myFilter20.addSubFilter(new ColorOverlaySubFilter(10, 3f, 0f, 0f));
        FILTER_EFFECT.add(myFilter20);


        Filter myFilter21 = new Filter();
        myFilter21.addSubFilter(new ColorOverlaySubFilter(10, 0.5f, 0.5f, 0.5f));
        FILTER_EFFECT.add(myFilter21);


        Filter myFilter22 = new Filter();
        myFilter22.addSubFilter(new ColorOverlaySubFilter(10, 0.5f, 0.5f, 2.5f));
        FILTER_EFFECT.add(myFilter22);


        Filter myFilter23 = new Filter();
        myFilter23.addSubFilter(new ColorOverlaySubFilter(10, 0.5f, 2.5f, 0.5f));
        FILTER_EFFECT.add(myFilter23);


        Filter myFilter24 = new Filter();
        myFilter24.addSubFilter(new ColorOverlaySubFilter(10, 2.5f, 0.5f, 0.5f));
        FILTER_EFFECT.add(myFilter24);


        Filter myFilter25 = new Filter();
        myFilter25.addSubFilter(new ColorOverlaySubFilter(10, 1.5f, 1.5f, 0.5f));
        FILTER_EFFECT.add(myFilter25);


        Filter myFilter26 = new Filter();
        myFilter26.addSubFilter(new ColorOverlaySubFilter(10, 0.5f, 1.5f, 1.5f));
        FILTER_EFFECT.add(myFilter26);


        Filter myFilter27 = new Filter();
        myFilter27.addSubFilter(new ColorOverlaySubFilter(10, 1.5f, 0.5f, 1.5f));
        FILTER_EFFECT.add(myFilter27);

        // The last two entries change contrast and saturation by 1.5 instead of tinting a colour
        // channel.
        Filter myFilter28 = new Filter();
        myFilter28.addSubFilter(new ContrastSubFilter(1.5f));
        FILTER_EFFECT.add(myFilter28);

        Filter myFilter29 = new Filter();
        myFilter29.addSubFilter(new SaturationSubFilter(1.5f));
        FILTER_EFFECT.add(myFilter29);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked before the layout is set, so the landscape layout is inflated in
        // landscape.
        if(PreferenceManager.getImageMode().equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_create_movie);

        random = new Random();
        // number is between 1 and 10 and is only read by the parity checks before interstitial
        // ads.
        number = random.nextInt(10) + 1;

        vk = new LoadJNI();
        // A new preview starts with no music.
        PreferenceManager.setIsMusic(false);

        // The filter list must exist before any preview or frame asks for the entry at
        // Utils.filterIndex.
        filter();  ///////FOR FILTER

        ///Fb NativeBanner
        mNativeAdContainer = findViewById(R.id.banner_container);

        // The container must be set first, because the load callback renders into whatever
        // mNativeAdContainer points at when it fires.
        createAndLoadNativeAd();


        // When the extra is missing, the mode is 0, the ordinary path.
        instaidx = getIntent().getIntExtra("instaidx", 0);

        vContext = this;
        // Order matters. findViews sets flPreview and ivbtnminimize, which prepareViewPager and
        // the landscape check use, and initImageLoader must run before the adapter receives
        // imageLoader.
        findViews();
        initImageLoader();
        prepareViewPager();
        if(PreferenceManager.getImageMode().equals("landscape")) {
            ivbtnminimize.setVisibility(View.GONE);
        }
        // timeMode is the radio index handed to the time menu. Mode 2 locks the video to 15 s,
        // spreading the slides evenly. Example: 5 images gives 3 s per slide.
        int timeMode = 0;
        secondsPerSlide = 2.0f;
        if(instaidx == 2)
        {
            secondsPerSlide = 15.0f / Utils.selectImageList.size();
            timeMode=1;
            vMaxLength = 15.0f;
        }
        else if(PreferenceManager.getImageMode().equals("square"))
        {
            // Example: 6 images at 2 s each give a 12 s video.
            secondsPerSlide = 2.0f;
            vMaxLength = secondsPerSlide * Utils.selectImageList.size();
            timeMode=0;
        }
        else
        {
            // Portrait and landscape keep the 2 s default, so 4 images give 8 s.
            vMaxLength = secondsPerSlide * Utils.selectImageList.size();
        }
        // Stores the three values back into their fields, shows the length as text and sets the
        // seek bar maximum in milliseconds.
        setTimeMenuUpdation(secondsPerSlide, vMaxLength, timeMode);

    }

    /**
     * Colours applied to the rendered native banner when reloadAdContainer builds its view.
     */
    private int mAdBackgroundColor;
    private int mTitleColor;
    private int mLinkColor;
    private int mContentColor;
    private int mCtaBgColor;

    private NativeBannerAd mNativeBannerAd;
    /**
     * Height variant passed to NativeBannerAdView.render.
     */
    private NativeBannerAdView.Type mViewType = NativeBannerAdView.Type.HEIGHT_120;


    /**
     * Sets the banner colours, creates a native banner for Glob.fb_Native_Banner and starts
     * loading it; the view is only added once onAdLoaded fires. openSaveDialog calls this again
     * after pointing mNativeAdContainer at the dialog's container, so that load lands in the
     * dialog.
     */
    private void createAndLoadNativeAd() {
        mAdBackgroundColor = Color.WHITE;
        mTitleColor = 0xff4e5665;
        mLinkColor = Color.WHITE;
        mContentColor = 0xff90949c;
        mCtaBgColor = 0xff4080ff;

        mNativeBannerAd = new NativeBannerAd(getApplicationContext(), Glob.fb_Native_Banner);

        mNativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.d(TAG, "onMediaDownloaded");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.d(TAG, "onError");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (mNativeBannerAd == null || mNativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                reloadAdContainer();


            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.d(TAG, "onLoggingImpression");
            }
        });


        // Request an ad
        mNativeBannerAd.loadAd();
    }


    private void reloadAdContainer() {
        // Returns without change when no banner has loaded. Otherwise the container is emptied
        // first, so repeated loads do not stack banners.
        if (mNativeBannerAd == null || !mNativeBannerAd.isAdLoaded()) {
            return;
        }
        mNativeAdContainer.removeAllViews();

        // Add the Ad view into the ad container.
        NativeAdViewAttributes viewAttributes = new NativeAdViewAttributes()
                .setBackgroundColor(mAdBackgroundColor)
                .setTitleTextColor(mTitleColor)
                .setDescriptionTextColor(mContentColor)
                .setButtonBorderColor(mCtaBgColor)
                .setButtonTextColor(mLinkColor)
                .setButtonColor(mCtaBgColor);
        View adView = NativeBannerAdView.render(this, mNativeBannerAd, mViewType, viewAttributes);
        mNativeAdContainer.addView(adView, 0);

        // The container's own background is cleared once the banner fills it.
        mNativeAdContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Stops the timer and the music, so neither keeps running while the screen is hidden.
        super.onPause();
        if (isPlay)
            previewStop();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds one edit record per selected image when the list is empty, for example after a
        // save has cleared it.
        if (Utils.editImageList.size() <= 0)
            prepareEditData();

        // With no images left this screen has nothing to show, so it returns to the main screen in
        // a fresh task.
        if (Utils.selectImageList.size() <= 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        // A new adapter reloads the pages, so edits made in other screens appear.
        if (mViewPager != null) {
            CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(this, imageLoader);
            mViewPager.setAdapter(adapter);
        }
    }


    private void findViews() {
        mToolbar = findViewById(R.id.toolbar);

        ImageButton btnback = findViewById(R.id.ivBtnBack);
        btnback.setOnClickListener(onclickBack);

        ImageButton btnnext = findViewById(R.id.ivBtnNext);
        btnnext.setImageResource(R.drawable.ic_select_photo);
        btnnext.setOnClickListener(onclickNext);

        CustomTextView title = findViewById(R.id.toolbar_title);
        // The title shows the image count, for example "Preview (5)".
        title.setText("Preview (" + Utils.selectImageList.size() + ")");

        flPreview = findViewById(R.id.fl_preview);

        ivPreview = findViewById(R.id.iv_preview);
        ivPreviewTheme = findViewById(R.id.iv_preview_theme);

        seekPlayer = findViewById(R.id.seekbar_player);
        // Consuming every touch makes the seek bar display-only; only the preview timer moves it.
        seekPlayer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                return true;
            }
        });
        tvSeekPlayer = findViewById(R.id.tv_seek_player);
        llEditMenu = findViewById(R.id.ll_edit_menu);
        llSubMenu = findViewById(R.id.ll_sub_menu);
        ivbtnminimize = findViewById(R.id.ivbtn_minimize);
        ivbtnminimize.setOnClickListener(onclickMinimize);

        ImageView time = findViewById(R.id.ivbtn_preview_time);
        time.setOnClickListener(onclickTime);

        ImageView music = findViewById(R.id.ivbtn_preview_music);
        music.setOnClickListener(onclickMusic);

        ImageView filter = findViewById(R.id.ivbtn_preview_filter);
        filter.setOnClickListener(onclickFilter);

        ImageView theme = findViewById(R.id.ivbtn_preview_theme);
        theme.setOnClickListener(onclickThemes);
        ivbtnPreview = findViewById(R.id.ivbtn_preview);
        ivbtnPreview.setOnClickListener(onclickPreview);

    }

    OnClickListener onclickBack = new OnClickListener() {
        public void onClick(View v) {

            onBackPressed();
        }
    };

    /**
     * Opens the filter menu with the close icon on the minimise button, then goes through the
     * interstitial steps in getFbads.
     */
    OnClickListener onclickFilter = new OnClickListener() {
        public void onClick(View v) {
            ivbtnminimize.setVisibility(View.VISIBLE);
            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuclose);
            addPreviewFilterLayoutView();

            if (number % 2 == 0) {
                getFbads();
            } else {
                getFbads();
            }

        }

        // When Glob.FbinterstitialAd has loaded, it is shown and Glob.FacebookAd runs after it is
        // dismissed. When no ad is loaded, Glob.FacebookAd runs at once.
        private void getFbads() {
            if (Glob.FbinterstitialAd != null && Glob.FbinterstitialAd.isAdLoaded()) {

                Glob.FbinterstitialAd.show();


                // The listener is attached after show(), and only the dismissal callback does
                // anything.
                Glob.FbinterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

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
                });


            } else {
                Glob.FacebookAd(getApplicationContext());
            }
        }

    };



    /**
     * With a submenu open, the button closes it and shows the edit menu again. Otherwise it
     * toggles the edit menu and swaps the icon between minimise and maximise. In landscape the
     * button is hidden again in both cases.
     */
    OnClickListener onclickMinimize = new OnClickListener() {
        public void onClick(View v) {
            if (isPlay)
                previewStop();
            if (submenuOpen == 1) {
                submenuOpen = 0;
                llSubMenu.setVisibility(View.GONE);
                llEditMenu.setVisibility(View.VISIBLE);
                ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
                if(PreferenceManager.getImageMode().equals("landscape")) {
                    ivbtnminimize.setVisibility(View.GONE);
                }
            } else {
                if(PreferenceManager.getImageMode().equals("landscape")) {
                    ivbtnminimize.setVisibility(View.GONE);
                }
                if (llEditMenu.getVisibility() == View.GONE) {
                    llEditMenu.setVisibility(View.VISIBLE);
                    ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
                } else {
                    llEditMenu.setVisibility(View.GONE);
                    ivbtnminimize.setImageResource(R.drawable.ic_preview_menumaximize);
                }
            }
        }
    };
    /**
     * Opens the music menu, then goes through the same interstitial steps as the filter button.
     */
    OnClickListener onclickMusic = new OnClickListener() {
        public void onClick(View v) {
            ivbtnminimize.setVisibility(View.VISIBLE);
            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuclose);
            addPreviewMusicLayoutView();


            if (number % 2 == 0) {
                getFullFb();
            } else {
                getFullFb();
            }


        }

        // Same ad steps as getFbads in the filter listener: show when loaded and call
        // Glob.FacebookAd on dismissal, or call it at once.
        private void getFullFb() {
            if (Glob.FbinterstitialAd != null && Glob.FbinterstitialAd.isAdLoaded()) {

                Glob.FbinterstitialAd.show();


                Glob.FbinterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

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
                });


            } else {
                Glob.FacebookAd(getApplicationContext());
            }
        }

    };




    /**
     * Playback stops before the dialog opens, so the music and the seek timer are not running
     * while a name is entered.
     */
    OnClickListener onclickNext = new OnClickListener() {
        public void onClick(View v) {
            if (isPlay)
                previewStop();
            openSaveDialog();
        }
    };
    /**
     * Toggles playback. Starting hides the edit menu so the preview frame is not covered; both
     * branches reset the minimise icon.
     */
    OnClickListener onclickPreview = new OnClickListener() {
        public void onClick(View v) {
            llSubMenu.setVisibility(View.GONE);
            if (isPlay) {
                previewStop();
                ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
            } else {
                llEditMenu.setVisibility(View.GONE);
                previewPlay();
                ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
            }
        }
    };


    /**
     * Marks a submenu as open, so back and minimise close it, then fills llSubMenu with a new
     * theme menu.
     */
    OnClickListener onclickThemes = new OnClickListener() {
        public void onClick(View v) {
            ivbtnminimize.setVisibility(View.VISIBLE);
            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuclose);
            submenuOpen = 1;
            llEditMenu.setVisibility(View.GONE);
            llSubMenu.setVisibility(View.VISIBLE);
            llSubMenu.removeAllViews();
            ThemeLayoutMenu themesLayout = new ThemeLayoutMenu(VideoMakerActivity.this);
            llSubMenu.addView(themesLayout.getLayoutView());
        }
    };

    /**
     * Opens the time menu and switches the minimise button to its close icon.
     */
    OnClickListener onclickTime = new OnClickListener() {
        public void onClick(View v) {
            ivbtnminimize.setVisibility(View.VISIBLE);
            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuclose);
            addPreviewTimeLayoutView();
        }
    };

    /**
     * Index of the image CreateImage is handling; it moves from 0 up to imageCount.
     */
    int processCnt = 0;
    /**
     * Time menu option last chosen. addPreviewTimeLayoutView passes it back so the menu reopens
     * with the same choice.
     */
    int radioSelect = 0;


    // video run
    class ProcessVideoAsync extends AsyncTask<Void, Void, Boolean> {
        /**
         * Command array built by doInBackground. The task encodes the frames in folderpath into
         * outputPath off the UI thread and reports whether ffmpeg threw.
         */
        String[] args = null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            // ffmpeg works in the app's private files folder, and the log path is built beside it.
            workFolder = getFilesDir().getAbsolutePath() + "/";
            vkLogPath = workFolder + "vk.log";
            // The flag set by setSelectedMusic and cleared by removeMusic chooses between the two
            // audio commands and the video-only one.
            boolean isMusic = PreferenceManager.getIsMusic();
            if(isMusic) {

                // vt is the video length in whole milliseconds. Example: 7.5 s rounds to 8, giving
                // 8000.
                int vt = Math.round(vMaxLength);
                vt = vt * 1000;
                // The audio left after the start offset; mDuration itself stays, so a save tried
                // again after a failure subtracts the offset only once.
                int audioLeft = mDuration - startAudioProgress;
                // When the audio left is shorter than the video, -shortest is not given, so ffmpeg
                // runs to the end of the longer stream: the whole video is kept and the sound
                // stops early. Example: a 20000 ms track started at 15000 leaves 5000, which is
                // under 8000.
                if(audioLeft < vt) {
                    // The input rate is given as a fraction "1.2/secondsPerSlide", so each frame
                    // lasts secondsPerSlide/1.2 seconds. The audio offset -ss is in whole seconds,
                    // from startAudioProgress in milliseconds.
                    args = new String[]{"ffmpeg", "-y", "-r", "1.2/" + secondsPerSlide, "-i", folderpath + "/frame_%5d.jpg",
                            "-ss", "" + (startAudioProgress/1000), "-i", audioPath, "-map", "0:0", "-map", "1:0",
                            "-vcodec", "libx264", "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p",
                            "-strict", "experimental", "-preset", "ultrafast", outputPath};

                    try {
                        vk.run(args, workFolder, getApplicationContext());
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    // When there is enough audio, -shortest ends the output with the video stream
                    // and cuts off the rest of the track. Example: 60000 minus 5000 leaves 55000,
                    // which is at least 8000.
                    args = new String[]{"ffmpeg", "-y", "-r", "1.2/" + secondsPerSlide, "-i", folderpath + "/frame_%5d.jpg",
                            "-ss", "" + (startAudioProgress/1000), "-i", audioPath, "-map", "0:0", "-map", "1:0",
                            "-vcodec", "libx264", "-acodec", "aac", "-r", "2", "-pix_fmt", "yuv420p",
                            "-strict", "experimental", "-shortest", "-preset", "ultrafast", outputPath};
                    try {
                        vk.run(args, workFolder, getApplicationContext());
                    } catch (Exception e) {
                        return false;
                    }
                }

            }
            else {
                // Without music only the frame sequence is encoded; -r 2 sets the output frame
                // rate, as in the audio commands.
                args = new String[]{"ffmpeg", "-y", "-r", "1.2/" + secondsPerSlide, "-i", folderpath + "/frame_%5d.jpg",
                        "-vcodec", "libx264", "-r", "2", "-pix_fmt", "yuv420p", "-preset", "ultrafast", outputPath};

                try {
                    vk.run(args, workFolder, getApplicationContext());
                } catch (Exception e) {
                    return false;
                }
            }
            // A failed run returns false above, so onPostExecute can tell a made video from a
            // failure.
            System.gc();
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Frames are deleted from folderpath whatever the result, so a later attempt writes a
            // fresh set.
            removeFrameImage(folderpath);
            // A failed run keeps the preview and its images, removes the broken output and says
            // so, instead of opening the player.
            if (!result) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
                new File(outputPath).delete();
                Toast.makeText(vContext, "Video Memory could not be created.", Toast.LENGTH_SHORT).show();
                if (audioPath != null)
                    setSelectedMusic(audioPath, audioName);
                return;
            }
            // On success the temp images are removed, the counter is reset, the media scanner is
            // told about the file, and the player opens 2 s later while the progress dialog is
            // still shown.
            deleteTempFile();
            PreferenceManager.setCounter(0);
            MediaScannerConnection.scanFile(vContext,new String[]{outputPath}, new String[] { "mp4" },null);
            handler.postDelayed(openPlayer, 2000);
        }
    }


    /**
     * Runs 2 s after a successful encode. It dismisses the progress dialog, drops any other
     * pending post of itself, and hands off to getADFb.
     */
    Runnable openPlayer = new Runnable() {
        public void run() {
            if (pd != null && pd.isShowing())
                pd.dismiss();

            // FbInterstitial Ads
            handler.removeCallbacks(openPlayer);
            if (number % 2 == 0) {
                getADFb();
            } else {
                getADFb();
            }

        }

        // Shows the interstitial when one has loaded and opens the player when it is dismissed;
        // with no ad, it opens the player at once. Either way VideoViewActivity starts in a fresh
        // task with the path and the tag "vmaker", this activity finishes and the process exits.
        private void getADFb() {
            if (Glob.FbinterstitialAd != null && Glob.FbinterstitialAd.isAdLoaded()) {

                Glob.FbinterstitialAd.show();


                Glob.FbinterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                        Intent intent = new Intent(vContext, VideoViewActivity.class);
                        intent.putExtra("videourl", outputPath);
                        intent.putExtra("fromactivity", "vmaker");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        System.exit(0);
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
                });


            } else {
                Intent intent = new Intent(vContext, VideoViewActivity.class);
                intent.putExtra("videourl", outputPath);
                intent.putExtra("fromactivity", "vmaker");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                System.exit(0);
                Glob.FacebookAd(getApplicationContext());
            }
        }
    };

    /////////////////////TIMER OPERATION//////////////////
    int seekindex = 0;

    /**
     * Restores the toolbar and edit menu, marks playback as stopped and rewinds the music to
     * startAudioProgress, so the next play starts from the chosen offset.
     */
    void previewStop()
    {
        mToolbar.setVisibility(View.VISIBLE);
        if(!PreferenceManager.getImageMode().equals("landscape")) {
            ivbtnminimize.setVisibility(View.VISIBLE);
        }
        llSubMenu.setVisibility(View.GONE);
        llEditMenu.setVisibility(View.VISIBLE);

        isPlay = false;
        seekPlayer.setProgress(seekPlayer.getMax());
        flPreview.setVisibility(View.GONE);
        ivbtnPreview.setBackgroundResource(R.drawable.preview_play);
        // Setting -1 makes the pending animation callbacks stop instead of loading and showing the
        // next slide.
        lastimageidx=-1;
        if(mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlayer.seekTo(startAudioProgress);
            }
        }
        // Cancelling stops the seek ticks, and the bar is then reset to 0.
        if(mTimer != null)
            mTimer.cancel();
        seekPlayer.setProgress(0);
        // previewPlay emptied the pager with removeAllViews, so a new adapter rebuilds its pages.
        CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(this, imageLoader);
        mViewPager.setAdapter(adapter);
        if(previewBitmap != null)
        {
            previewBitmap.recycle();
        }
        llSubMenu.setVisibility(View.GONE);
    }

    /**
     * Hides the controls, starts the music at the chosen offset, starts the slide chain with image
     * 0 and schedules a 100 ms timer that advances the seek bar.
     */
    void previewPlay()
    {
        mToolbar.setVisibility(View.GONE);
        // Pages are dropped while the preview frame covers them; previewStop rebuilds them.
        mViewPager.removeAllViews();
        ivbtnminimize.setVisibility(View.GONE);
        llSubMenu.setVisibility(View.GONE);
        ivbtnPreview.setBackgroundResource(R.drawable.preview_stop);
        tempFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
        // The chain starts here. From then on, animate loads and shows each following image.
        getImage(0);
        if(mPlayer != null) {

            // Each preview starts the music at the chosen start, as the saved video does.
            mPlayer.seekTo(startAudioProgress);

            mPlayer.start();
        }
        final int seekval =  Math.round(vMaxLength * 1000);
        // Example: 10000 ms gives 10000 / (10000/100) = 100, so each 100 ms tick adds 100 and the
        // bar follows elapsed time. 12500 gives 12500 / 125 = 100 as well.
        seekaddval = seekval / (seekval/100);
        seekPlayer.setMax(seekval);
        seekindex = 0;
        seekPlayer.setProgress(seekindex);
        isPlay = true;
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // Timer ticks run on a background thread, so the seek bar is updated on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        seekindex += seekaddval;
                        seekPlayer.setProgress(seekindex);
                        // When the step reaches the total, the bar is pinned to its maximum and
                        // the timer stops.
                        if(seekindex == seekval)
                        {
                            seekPlayer.setProgress(seekPlayer.getMax());
                            if(mTimer != null)
                                mTimer.cancel();
                        }
                    }
                });
            }
        }, 100, 100);
        llSubMenu.setVisibility(View.GONE);
    }

    public void setTimeMenuUpdation(float slideSeconds, float videoLength, int index) {
        // Stores the slide time, length and option index, then refreshes the label and the seek
        // bar maximum. Later previews and saves use the new values.
        secondsPerSlide = slideSeconds;
        vMaxLength = videoLength;
        radioSelect = index;
        try {
            // The cast applies before the multiply, so fractions drop: 7.5 s becomes 7000 ms and
            // shows "00:07", while the seek maximum below rounds to 7500.
            tvSeekPlayer.setText(formatTimeUnit((long) vMaxLength * 1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        seekPlayer.setMax(Math.round(vMaxLength * 1000));
    }

    public static String formatTimeUnit(long millis) throws ParseException {
        // Minutes, then the seconds left over after whole minutes. Example: 75000 ms is 1 minute
        // and 75 - 60 = 15 seconds, so "01:15". Minutes do not wrap at 60.
        return String.format("%02d:%02d", MILLISECONDS.toMinutes(millis), MILLISECONDS.toSeconds(millis) - MINUTES.toSeconds(MILLISECONDS.toMinutes(millis)));
    }


    /**
     * 1 while a menu fills llSubMenu. Back and minimise then close that menu instead of their
     * usual action.
     */
    int submenuOpen = 0;
    void addPreviewTimeLayoutView() {
        // Shows the time menu. The current slide time, length and option are set after its view is
        // added to llSubMenu.
        submenuOpen = 1;
        llEditMenu.setVisibility(View.GONE);
        llSubMenu.setVisibility(View.VISIBLE);
        PreviewTimeLayoutMenu timemenu = new PreviewTimeLayoutMenu(this);
        View mView = timemenu.getLayoutView();
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        llSubMenu.removeAllViews();
        llSubMenu.addView(mView);
        timemenu.setTimeViewParameter(secondsPerSlide, vMaxLength);
        timemenu.setRadioButton(radioSelect);
    }

    void addPreviewFilterLayoutView() {
        // Shows a new filter menu in place of the edit menu and marks a submenu as open.
        submenuOpen = 1;
        llEditMenu.setVisibility(View.GONE);
        llSubMenu.setVisibility(View.VISIBLE);
        llSubMenu.removeAllViews();
        PreviewFilterLayoutMenu filterMenu = new PreviewFilterLayoutMenu(this);
        llSubMenu.addView(filterMenu.getLayoutView());
    }

    public void applyFilterMenuUpdation() {
        // A new adapter redraws the pages with the current Utils.filterIndex. The theme method
        // below does the same for Utils.themeResId.
        if (mViewPager != null) {
            CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(this,
                    imageLoader);
            mViewPager.setAdapter(adapter);
        }
    }

    public void applyThemeMenuUpdation() {
        if (mViewPager != null) {
            CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(this,
                    imageLoader);
            mViewPager.setAdapter(adapter);
        }
    }

    void addPreviewMusicLayoutView() {
        // Shows the music menu. When a track is already set, its path, name, offset and length are
        // filled in.
        submenuOpen = 1;
        llEditMenu.setVisibility(View.GONE);
        llSubMenu.setVisibility(View.VISIBLE);
        llSubMenu.removeAllViews();
        previewmusicLayout = new PreviewMusicLayoutMenu(this);
        View mView = previewmusicLayout.getLayoutView();
        mView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (audioPath != null)
            previewmusicLayout.setMusicView(audioPath, audioName,
                    startAudioProgress, mDuration);

        // Only on the first opening, the bundled Happy.mp3 in the app's music folder is chosen, if
        // that file is on storage.
        if (isFirst) {
            isFirst = false;
            String path = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/")
                    .append(getResources().getString(R.string.app_folder_name)).append("/music/Happy.mp3").toString();
            if (new File(path).exists())
                setSelectedMusic(path, "Happy");

        }

        llSubMenu.addView(mView);
    }

    public void callMusicIntent(int i) {
        // Opens the track picker with index i. The pick comes back through onActivityResult under
        // RESULT_FROM_MUSIC.
        Intent intent = new Intent(this, AudioSelectActivity.class);
        intent.putExtra("mindex", i);
        startActivityForResult(intent, RESULT_FROM_MUSIC);

    }

    public void downloadMusic(String musicName)
    {
    }

    private int number;
    private Random random;

    public void setSelectedMusic(String mediapath, final String name) {

        // Final copies for use inside the prepared listener.
        final String spath = mediapath;
        final String sname = name;
        audioPath = mediapath;
        audioName = name;

        if (mPlayer != null) {
            // The old player is released before it is dropped.
            mPlayer.release();
            mPlayer = null;
        }
        // The new player is prepared synchronously from the path. On success the music flag is
        // set, so saving includes the audio.
        mPlayer = new MediaPlayer();
        boolean prepared = false;
        try {
            mPlayer.setDataSource(mediapath);
            mPlayer.prepare();
            prepared = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A track that cannot be played is not kept as the music.
        if (!prepared) {
            removeMusic();
            Toast.makeText(vContext, "Selected Music can not be played.", Toast.LENGTH_SHORT).show();
            return;
        }
        mPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                mDuration = mPlayer.getDuration();
                startAudioProgress=0;
                if(previewmusicLayout != null)
                    previewmusicLayout.setMusicView(spath, sname, startAudioProgress, mDuration);
            }
        });
        // Rewinds to the chosen start when the track ends, so a replay starts there.
        mPlayer.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayer.seekTo(startAudioProgress);
            }
        });
        PreferenceManager.setIsMusic(true);
    }

    /*Setting Music Start Position*/
    public void setMusicStartPosition(int progress) {
        // Offset in milliseconds, used by previewPlay and previewStop and given to ffmpeg -ss in
        // whole seconds. Example: 2500 ms gives -ss 2.
        startAudioProgress = progress;
    }

    /*Remove Selected Music*/
    public void removeMusic() {
        // Clears the track and offset and releases the player. The flag turns false, so encoding
        // uses the video-only command. setSelectedMusic also calls this when a track fails to
        // prepare.
        audioPath = null;
        audioName = null;
        startAudioProgress = 0;
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = null;
        PreferenceManager.setIsMusic(false);
    }
    void removePreviewLayoutView() {
        // Empties llSubMenu, hides it and shows the edit menu again.
        llSubMenu.removeAllViews();
        llEditMenu.setVisibility(View.VISIBLE);
        llSubMenu.setVisibility(View.GONE);
    }



    void prepareViewPager() {
        mViewPager = findViewById(R.id.pager);
        // Sizes the pager and the preview frame from the image mode. Landscape swaps the portrait
        // width and height; for example, a portrait size of 720 by 1280 gives 1280 by 720.
        if(PreferenceManager.getImageMode().equals("square"))
        {
            layoutwidth  = PreferenceManager.getSquareWidth();
            layoutheight = PreferenceManager.getSquareWidth();
        }
        else if(PreferenceManager.getImageMode().equals("portrait"))
        {
            layoutwidth  = PreferenceManager.getPortraitWidth();
            layoutheight = PreferenceManager.getPortraitHeight();
        }
        else if(PreferenceManager.getImageMode().equals("landscape"))
        {
            layoutwidth  = PreferenceManager.getPortraitHeight();
            layoutheight = PreferenceManager.getPortraitWidth();
        }
        mViewPager.setLayoutParams(new FrameLayout.LayoutParams(
                layoutwidth , layoutheight , Gravity.CENTER_HORIZONTAL));
        CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(this, imageLoader);
        mViewPager.setAdapter(adapter);

        // flPreview gets the same size and centring, so the slideshow covers the pager exactly. It
        // stays hidden until a preview plays.
        flPreview.setVisibility(View.VISIBLE);
        flPreview.setLayoutParams(new FrameLayout.LayoutParams(
                layoutwidth , layoutheight, Gravity.CENTER));
        flPreview.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back goes up one level at a time. It first stops playback, then closes an open menu, and
        // only then returns to SelectImageActivity.
        if(isPlay)
        {
            previewStop();
            llSubMenu.setVisibility(View.GONE);
            llSubMenu.removeAllViews();
            llEditMenu.setVisibility(View.VISIBLE);
            if(PreferenceManager.getImageMode().equals("landscape")) {
                ivbtnminimize.setVisibility(View.GONE);
            }
            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
        }
        else if (submenuOpen == 1) {
            removePreviewLayoutView();
            if(PreferenceManager.getImageMode().equals("landscape")) {
                ivbtnminimize.setVisibility(View.GONE);
            }
            ivbtnminimize.setImageResource(R.drawable.ic_preview_menuminimize);
            submenuOpen = 0;

            if (previewmusicLayout != null)
                previewmusicLayout = null;

        }
        else
        {
            // Leaving clears the theme choice and deletes the temp images before the image picker
            // opens in a fresh task.
            Utils.themeResId = 0;
            deleteTempFile();

            Intent intent = new Intent(this, SelectImageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }


    private void initImageLoader() {

        // Sets up the shared image loader only once. It caches in memory and on disk, decodes as
        // RGB_565 (2 bytes per pixel instead of 4), fades images in over 400 ms and uses a weak
        // memory cache.
        if (imageLoader == null) {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(defaultOptions).build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    public void callEditImage(int position) {
        // Opens the editor for a page position with viewsave set to 1. The result under
        // RESULT_FROM_EDIT reloads the pages and returns to the position sent back.
        Intent intent = new Intent(vContext, PhotoEditorActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("viewsave", 1);
        startActivityForResult(intent, RESULT_FROM_EDIT);
    }


    void setImage(final int imageIndex) {
        // A null previewBitmap marks the end of the images: the preview stops and whichever menu
        // was open is shown again. Otherwise the bitmap is shown and animated.
        if (previewBitmap == null) {
            flPreview.setVisibility(View.GONE);
            previewStop();
            if(submenuOpen == 1)
                llSubMenu.setVisibility(View.VISIBLE);
            else
                llEditMenu.setVisibility(View.VISIBLE);
            return;
        }

        flPreview.setVisibility(View.VISIBLE);
        ivPreview.setImageBitmap(previewBitmap);
        animate(ivPreview, imageIndex, true);
    }

    void getImage(final int index) {
        // The Runnable runs directly on the calling thread, so this is a plain call. Past the last
        // index, previewBitmap is set to null, which setImage treats as the end.
        new Runnable() {
            @Override
            public void run() {
                if (index >= Utils.selectImageList.size()) {
                    previewBitmap = null;
                    return;
                }

                String imagePath = "file://" + tempFolderPath  + "/" + index + ".jpg";
                // Asks the loader for index.jpg in the temp folder. A failed or cancelled load
                // passes null, so onImageLoaded falls back to decoding the file itself.
                imageLoader.loadImage(imagePath, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        onImageLoaded(null, index);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        onImageLoaded(loadedImage, index);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        onImageLoaded(null, index);
                    }


                });
            }
        }.run();
    }
    void onImageLoaded(Bitmap imgbitmap, int index) {
        String imagePath = "file://" + tempFolderPath  + "/" + index + ".jpg";
        Bitmap bitmap = imgbitmap;
        // When the loader returns nothing, the file is decoded directly. A bounds-only pass reads
        // its size, inSampleSize is chosen for the layout size, and a second pass decodes it
        // reduced.
        if(bitmap == null)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath.replace("file://", ""),options);
            options.inSampleSize = calculateInSampleSize(options,layoutwidth , layoutheight);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imagePath.replace("file://", ""),options);
        }
        previewBitmap = bitmap;
        // -1 means no filter. Otherwise the filter at that index is applied through PhotoThumb.
        if(Utils.filterIndex != -1)
            previewBitmap = new PhotoThumb(this, bitmap).applyEffectToImg(Utils.filterIndex, false);
        // Only image 0 is shown from here, with the theme overlay scaled to the layout. Later
        // images are only stored in previewBitmap and are shown when animate's animation ends.
        if(index == 0)
        {
            if(Utils.themeResId != 0)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), Utils.themeResId,options);
                options.inSampleSize = calculateInSampleSize(options,layoutwidth , layoutheight);
                options.inJustDecodeBounds = false;
                Bitmap curbitmap;
                curbitmap  = BitmapFactory.decodeResource(getResources(), Utils.themeResId,options);
                curbitmap = Bitmap.createScaledBitmap(curbitmap,
                        layoutwidth , layoutheight, false);
                ivPreviewTheme.setImageBitmap(curbitmap);
            }
            else
                ivPreviewTheme.setImageBitmap(null);
            setImage(0);
        }
    }
    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
        /* Raw height and width of image */
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Returns the largest power of 2 that keeps both halved sides above the target. Example:
        // 4000 by 3000 with a target of 1080 by 1080 halves to 2000 and 1500, both over 1080, so
        // the value becomes 2; 1000 is no longer over, so 2 is returned. Images already within the
        // target get 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    /**
     * Shows the image for secondsPerSlide seconds and then fades it out over 1 ms. Example: 2.0
     * gives a 2000 ms hold.
     */
    private void animate(ImageView imageView, final int imageIndex, final boolean forever) {
        int fadeInDuration = (int)(secondsPerSlide * 1000);// Configure time values here
        int timeBetween = 0;
        int fadeOutDuration = 1;
        // The index is recorded so previewStop can end the chain by setting it to -1.
        lastimageidx = imageIndex;
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        // A fade-in of 0 ms shows the image at full opacity at once.
        fadeIn.setDuration(0);

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        // The fade-out starts only after the full hold time.
        fadeOut.setStartOffset(fadeInDuration + timeBetween);
        fadeOut.setDuration(fadeOutDuration);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeIn);
        animation.addAnimation(fadeOut);
        animation.setRepeatCount(1);
        imageView.setAnimation(animation);

        // The listener drives the slideshow. At the start it loads the next image into
        // previewBitmap, and at the end it shows that image through setImage, unless the preview
        // has been stopped.
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation)
            {
                if(lastimageidx != -1)
                    setImage(imageIndex+1);
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationStart(Animation animation) {
                if(lastimageidx != -1)
                    getImage(imageIndex+1);
            }
        });

    }

    private void openStoryNameDialog(){
        final Dialog dialog = new Dialog(this, R.style.AppBaseTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.dialog_story_caption);


        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lpWindow.copyFrom(window.getAttributes());
        // On screens at least 720 px wide the dialog is 320 dp wide. Narrower screens get full
        // width with an 8 dp margin, given as a fraction of the screen width.
        if(Utils.getScreenWidth() >= 720)
            lpWindow.width = Utils.dpToPx(320);
        else
        {
            lpWindow.width = WindowManager.LayoutParams.MATCH_PARENT;
            lpWindow.horizontalMargin = Utils.dpToPx(8) / (float) Utils.getScreenWidth();
        }

        lpWindow.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lpWindow);

        dialog.show();



    }
    private void openSaveDialog(){
        // Asks for a name with a default built from the current time, and starts
        // processVideoCreate only for a name that passes the checks. The dialog also hosts a newly
        // loaded banner.
        final Dialog dialog = new Dialog(this, R.style.mydialogstyle);
        dialog.setContentView(R.layout.dialog_save);

        Button btn_cancel = dialog.findViewById(R.id.btn_cancel);
        Button btn_save = dialog.findViewById(R.id.btn_save);
        // The ad container now points at the dialog, so the banner from the load below is rendered
        // there.
        mNativeAdContainer = dialog.findViewById(R.id.banner_container);

        createAndLoadNativeAd();

        final EditText edName  = dialog.findViewById(R.id.edStoryName);

        long time= System.currentTimeMillis();


        //get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // The pattern gives the month name, day, year, hour, minute and second separated by
        // spaces, in the default locale; the result becomes part of the file name.
        SimpleDateFormat dateformat = new SimpleDateFormat("MMM dd yyyy HH mm ss");
        String strTime = dateformat.format(cal.getTime());
        edName.setText("My Video Memory " + strTime);
        edName.selectAll();
        edName.requestFocus();

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        btn_cancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_save.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                String name = String.valueOf(edName.getText());
                boolean isGo = false;
                // An empty name is rejected and the dialog stays open for another try.
                if(name.equals("")) {
                    Toast.makeText(vContext, "Please Enter Memory Name.", Toast.LENGTH_SHORT).show();
                    edName.setFocusable(true);
                    edName.setSelected(true);
                }
                else
                {
                    isGo = true;
                    // folderpath is set here, before processVideoCreate and CreateImage use it.
                    folderpath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name);

                    // For launch mode 2 no existing-name check is made.
                    if(instaidx == 2)
                    {
                        new File(folderpath + "/Square");
                    }
                    else
                    {
                        File folder;
                        if(PreferenceManager.getImageMode().equals("square"))
                        {
                            folder = new File(folderpath + "/Square");
                        }
                        else if(PreferenceManager.getImageMode().equals("portrait"))
                        {
                            folder = new File(folderpath + "/Portrait");
                        }
                        else
                        {
                            folder = new File(folderpath + "/Landscape");
                        }

                        // A file with the same name in the mode's folder blocks the save; the
                        // dialog stays open.
                        File videoPath = new File(folder, name+".mp4");
                        if(videoPath.exists())
                        {
                            Toast.makeText(vContext, "Memory Name Already Exist.", Toast.LENGTH_SHORT).show();
                            edName.setFocusable(true);
                            edName.setSelected(true);
                            isGo = false;
                        }
                    }
                }
                if(isGo)
                {
                    // The keyboard is hidden before the dialog closes and frame creation begins.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    dialog.dismiss();
                    processVideoCreate(name);
                }
            }
        });
        dialog.show();
    }
    private void processVideoCreate(String name) {
        // Shows a progress dialog that cannot be cancelled, builds outputPath as the mode
        // subfolder plus name.mp4 (creating the folder if needed), then starts the frame chain.
        // Example: the name Party in portrait mode gives folderpath/Portrait/Party.mp4.
        pd = new ProgressDialog(vContext, R.style.AppDialogTheme);
        pd.setMessage("Creating your Video Memory.. ");
        pd.setCancelable(false);
        pd.show();
        // The preview player is released; ffmpeg reads the track from audioPath on its own.
        if(mPlayer != null)
        {
            mPlayer.release();
            mPlayer = null;
        }
        // Mode 2 always uses Square. Mode 11 and the other modes choose Square, Portrait or
        // Landscape from the image mode in the same way.
        if(instaidx == 2)
        {
            outputPath = folderpath  + "/Square";
            File folder =  new File(outputPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            outputPath = folder.getAbsolutePath() + "/" + name +".mp4";
        }
        else {
            if (instaidx == 11) {
                String mode = PreferenceManager.getImageMode();
                if (mode.equals("portrait"))
                    outputPath = folderpath + "/Portrait";
                else if (mode.equals("square"))
                    outputPath = folderpath + "/Square";
                else
                    outputPath = folderpath + "/Landscape";
                File folder = new File(outputPath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                outputPath = folder.getAbsolutePath() + "/" + name + ".mp4";
            } else {
                if (PreferenceManager.getImageMode().equals("square")) {
                    outputPath = folderpath + "/Square";
                    File folder = new File(outputPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    outputPath = folder.getAbsolutePath() + "/" + name + ".mp4";
                } else if (PreferenceManager.getImageMode().equals("portrait")) {
                    outputPath = folderpath + "/Portrait";
                    File folder = new File(outputPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    outputPath = folder.getAbsolutePath() + "/" + name + ".mp4";
                } else {
                    outputPath = folderpath + "/Landscape";
                    File folder = new File(outputPath);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    outputPath = folder.getAbsolutePath() + "/" + name + ".mp4";
                }
            }
        }
        new CreateImage().prepareImage();
    }

    // Deletes the generated .jpg/.png frames in the given folder
    private void removeFrameImage(String folder) {
        // Only files directly in the folder are checked. Any .jpg or .png there is deleted
        // whatever its name, while the contents of subfolders are left alone.
        File dir = new File(folder);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File frame : files) {
                    if (frame.getName().endsWith(".jpg") || frame.getName().endsWith(".png")) {
                        frame.delete();
                    }
                }
            }
        }
    }

    void prepareEditData() {
        // Adds one default record per selected image, so the indexes match selectImageList: no
        // matrix or paths, brightness and contrast 0, saturation 256.
        Utils.editImageList = new ArrayList<>();
        int length = Utils.selectImageList.size();
        for (int i = 0; i < length; i++) {
            IEditImageInfo editInfo = new IEditImageInfo();
            editInfo.matrix = null;
            editInfo.patharr = null;
            editInfo.brightness = 0;
            editInfo.contrast = 0;
            editInfo.saturation = 256;
            Utils.editImageList.add(editInfo);
        }
    }
    private void deleteTempFile()
    {
        // Removes the QyzxcTmp folder with all of its prepared images.
        File file= new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder_name)+"/QyzxcTmp");
        deleteTempDir(file);

    }
    public static boolean deleteTempDir(File dir) {
        // Works depth-first, deleting children before their directory, because a directory must be
        // empty to delete. The first failure stops the walk and returns false. A plain file is
        // deleted directly.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteTempDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    @Override
    protected void onDestroy() {
        // Releases the preview player and clears the image loader's disk and memory caches before
        // the activity goes.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
        super.onDestroy();
    }


    /**
     * Turns the temp images into numbered JPEG frames one at a time. getImage loads an image,
     * onImageLoaded composes it on a layout-size canvas with the theme, and callFurtherLoop writes
     * it and moves on. After the last image, SaveExtraBitmap writes frame 0 and starts encoding.
     */
    public class CreateImage {
        /**
         * Last composed frame, written to disk by callFurtherLoop.
         */
        Bitmap frameBitmap = null;
        /**
         * Theme scaled once to the layout size, or null when no theme is chosen.
         */
        Bitmap themebitmap = null;

        /**
         * Resets the shared counters frameNumber, imageCount and processCnt of the activity, so only one
         * CreateImage should run at a time. The theme bitmap is scaled once here to the layout
         * size and reused for every frame.
         */
        public CreateImage() {
            imageCount = Utils.selectImageList.size();
            frameNumber = 1;
            processCnt = 0;
            tempFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_folder_name) + "/QyzxcTmp";
            if (Utils.themeResId != 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), Utils.themeResId, options);
                options.inSampleSize = calculateInSampleSize(options, layoutwidth, layoutheight);
                options.inJustDecodeBounds = false;
                themebitmap = BitmapFactory.decodeResource(getResources(), Utils.themeResId, options);
                themebitmap = Bitmap.createScaledBitmap(themebitmap,
                        layoutwidth, layoutheight, false);
            }
        }

        void prepareImage()
        {
            // Loads the image at processCnt. Each load ends in callFurtherLoop, which calls this
            // again for the next image.
            getImage(processCnt);
        }
        /**
         * Moves on to the next image after each one is handled. A null bitmap skips the write but
         * still counts the image. When processCnt reaches imageCount, the padding frame is written,
         * which leads on to encoding.
         */
        private void callFurtherLoop() {
            if(frameBitmap == null) {
                processCnt += 1;
                if (processCnt < imageCount)
                    prepareImage();
                else
                    new SaveExtraBitmap().execute();
                return;
            }

            // The frames folder is created if it is missing.
            File nMediaFolder = new File(folderpath);
            if (!nMediaFolder.exists()) {
                nMediaFolder.mkdirs();
            }


            // Frames are numbered from 00001 with five digits to match the frame_%5d.jpg input
            // pattern given to ffmpeg. The counter frameNumber only moves forward for images that were
            // actually written, so skipped images leave no gap in the sequence.
            File frameFile = new File(nMediaFolder, "frame_" + String.format(Locale.US, "%05d", frameNumber) + ".jpg");
            frameNumber++;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(frameFile);
                try {

                    // Frames are stored as JPEG at quality 70.
                    frameBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    fos.close();
                    processCnt += 1;
                    if (processCnt < imageCount) {
                        prepareImage();


                    } else
                        new SaveExtraBitmap().execute();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                processCnt += 1;
                if (processCnt < imageCount)
                    prepareImage();
                else
                    new SaveExtraBitmap().execute();
                return;
            }

            // A failed write moves on in its handler above, so each image advances processCnt
            // once and only one prepareImage or SaveExtraBitmap chain runs.
            processCnt += 1;
            if (processCnt < imageCount) {
                prepareImage();

            } else
                new SaveExtraBitmap().execute();
        }

        public void getImage(final int position) {
            // Same temp file naming as the preview. Success passes the bitmap on, while failure or
            // cancellation passes null so the file is decoded directly.
            imageLoader.loadImage("file://" + tempFolderPath  + "/" + position + ".jpg", new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    onImageLoaded(null, position);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    onImageLoaded(loadedImage, position);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    onImageLoaded(null, position);
                }
            });
        }

        public void onImageLoaded(Bitmap imgbitmap, int index) {
            String imagePath = "file://" + tempFolderPath  + "/" + index + ".jpg";
            // Same fallback decode and filter steps as the preview's onImageLoaded, sized to the
            // layout.
            Bitmap bitmap = imgbitmap;
            if(bitmap == null)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath.replace("file://", ""),options);
                options.inSampleSize = calculateInSampleSize(options,layoutwidth ,layoutheight);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imagePath.replace("file://", ""),options);
            }
            if(Utils.filterIndex != -1)
                bitmap = new PhotoThumb(vContext,bitmap).applyEffectToImg(Utils.filterIndex, false);
            if(bitmap != null) {
                // Each frame gets a new full-size ARGB_8888 canvas. The image is drawn at the
                // top-left without scaling, and the theme is drawn on top of it.
                frameBitmap = Bitmap.createBitmap(layoutwidth , layoutheight,
                        Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(frameBitmap);
                cv.drawBitmap(bitmap, 0, 0, null);
                if (themebitmap != null)
                    cv.drawBitmap(themebitmap, 0, 0, null);

            }
            // Called whether or not a bitmap came back, so the loop always advances.
            callFurtherLoop();
        }

        /**
         * Writes frame_00000.jpg as a re-encoded copy of frame_00001.jpg, so the sequence starts
         * with the first image twice. It then hands over to encoding.
         */
        class SaveExtraBitmap extends AsyncTask<Void,Void,Boolean> {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    File nMediaFolder = new File(folderpath);
                    File frameFile = null;
                    if (nMediaFolder.exists())
                        frameFile = new File(nMediaFolder, "frame_" + String.format(Locale.US, "%05d", 0) + ".jpg");
                    try {
                        FileOutputStream fos = new FileOutputStream(frameFile);
                        try {
                            // Frame 1 is read back from disk, not from memory.
                            String fileStr = folderpath + "/frame_00001.jpg";
                            BitmapFactory.decodeFile(fileStr).compress(Bitmap.CompressFormat.JPEG, 70, fos);
                            fos.flush();
                            fos.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // Runs after frame 0 is written. It clears the edit records (onResume rebuilds
                // them), recycles the preview bitmap and clears the loader caches, then starts
                // ProcessVideoAsync, so encoding begins only once every frame is on disk.
                super.onPostExecute(aBoolean);
                Utils.editImageList.clear();
                if(previewBitmap != null)
                    previewBitmap.recycle();
                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearMemoryCache();
                }
                new ProcessVideoAsync().execute();
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns from the editor and theme screens rebuild the pages whatever the result code,
        // and the editor return also moves to the page position it sends back. A music pick counts
        // only with RESULT_OK and becomes the current track.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RESULT_FROM_EDIT)
        {
            if (mViewPager != null) {
                CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(this,
                        imageLoader);
                mViewPager.setAdapter(adapter);

                int cpos = data.getIntExtra("position", 0);
                mViewPager.setCurrentItem(cpos);
            }
        }
        else if(requestCode == RESULT_FROM_THEMES)
        {
            if (mViewPager != null) {
                CustomViewPagerAdapter adapter = new CustomViewPagerAdapter(this,
                        imageLoader);
                mViewPager.setAdapter(adapter);
            }

        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_FROM_MUSIC:
                    setSelectedMusic(data.getStringExtra("audiopath"), data.getStringExtra("audioname"));
                    break;
            }
        }
    }
}
