/*
 * Shows the selected photos as a reorderable grid of rendered tiles and turns them into either a
 * draft folder of JPEG frames or a temporary set of frames that VideoMakerActivity picks up. The
 * selection and the per-photo edit records live in the shared lists Utils.selectImageList and
 * Utils.editImageList, which must stay index-aligned, so moves, deletes and additions update both.
 * Every render pass goes through the inner CreateImage chain. In it, getImage loads one photo,
 * onImageLoaded draws it with its saved matrix, colour adjustments, paths and text, and
 * finishImage runs 120 ms later. A mode-specific step then saves or inflates the result and loads
 * the next index. The flags isdraft and isnext choose that step; with neither set, the results
 * become grid tiles.
 */
package com.syralor.birthdayvideomaker.tovideo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.syralor.birthdayvideomaker.Glob;
import com.syralor.birthdayvideomaker.MainActivity;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.dragtextview.DragTextView;
import com.syralor.birthdayvideomaker.dragtextview.TextManagerListener;
import com.syralor.birthdayvideomaker.images.editpack.DrawingView;
import com.syralor.birthdayvideomaker.images.editpack.IEditImageInfo;
import com.syralor.birthdayvideomaker.images.editpack.IPathInfo;
import com.syralor.birthdayvideomaker.images.editpack.PhotoEditorActivity;
import com.syralor.birthdayvideomaker.tovideo.dbhelper.AssetsDataBaseHelper;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.syralor.birthdayvideomaker.video.VideoMakerActivity;
import com.syralor.birthdayvideomaker.views.DraggableGridView;
import com.syralor.birthdayvideomaker.views.OnRearrangeListener;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class SelectImageActivity extends Activity implements View.OnTouchListener,TextManagerListener{

    Context mContext;
    /**
     * Process-wide image loader, set up by initImageLoader; its disk and memory caches are cleared
     * before each render pass and in onDestroy.
     */
    ImageLoader imageLoader = null;
    /**
     * Request code for the album picker; onActivityResult acts on it only when the result code is
     * not RESULT_OK.
     */
    private static final int RESULT_FROM_ADD_ACTIVITY =98;
    /**
     * Request code for PhotoEditorActivity; any return with it rebuilds the whole grid, whatever
     * the result code.
     */
    private static final int RESULT_FROM_MOVE_ACTIVITY = 99;
    /**
     * Output folder of the current render pass; the CreateImage constructor sets it from
     * folderPath and saveFolder, and onclickNext overwrites it afterwards with the temporary
     * folder.
     */
    String savePath;
    ProgressDialog pdProcess;
    AssetsDataBaseHelper db = null;
    /**
     * Number in the next output file name. It starts at 1 for drafts, giving frame_00001.jpg
     * first; onclickNext resets it to 0 for the 0.jpg, 1.jpg sequence.
     */
    int frameNumber = 1;
    /**
     * Each child is tagged with the list index of the photo it shows, and onTouch reads that tag
     * to pick the photo to edit or delete.
     */
    public static DraggableGridView dragGridView;
    /**
     * Root app folder on external storage; it is rebuilt in onCreate, and in onResume and the save
     * dialog when it is null.
     */
    private static String folderPath;
    Toolbar mToolBar;
    CustomTextView toolbarTitle;
    ImageButton ivBtnBack, ivBtnNext, ivBtnAddPhoto;
    FrameLayout fl_tmanager,flcontainer,flview;
    ImageView ivMatrix;
    /**
     * Taken from the launching intent. 0 enables the save-draft dialog on back, 11 keeps
     * Utils.themeResId when Next is pressed, and the value is forwarded to the album list and
     * VideoMakerActivity.
     */
    int instaidx =0;
    /**
     * Read by finishImage: isdraft (set in saveStory) takes precedence over isnext (set by Next);
     * with neither set, the rendered images become grid tiles.
     */
    boolean isdraft = false;
    boolean isnext = false;
    
    View.OnClickListener onShowCaseClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Stores the same counter value that onBackPressed stores.
			PreferenceManager.setShowCaseCounter(2);
			
		}
	};

    /**
     * Opens the album list, animated from the horizontal centre of the add button. The grid is
     * emptied first, because onActivityResult renders it again from the full selection when it is
     * empty.
     */
    View.OnClickListener onclickAddPhoto = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if(dragGridView.getChildCount()>0)
            {
                dragGridView.removeAllViews();
            }

            // Screen position of the button's left edge, shifted by half its width to its centre;
            // a left edge of 600 and a width of 72 give x 636.
            int[] location = new int[2];
            ivBtnAddPhoto.getLocationOnScreen(location);

            location[0]+=ivBtnAddPhoto.getWidth()/2;

            AlbumListActivity.startAlbumListFromLocationAdd(location,SelectImageActivity.this, RESULT_FROM_ADD_ACTIVITY, instaidx);
            // Zero animation resources suppress the default window transition for this launch.
            overridePendingTransition(0, 0);

        }
    };

    View.OnClickListener onclickBack = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();

        }
    };
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;

    private Random random;
    private int number;

    /**
     * Renders every photo at output size into a temporary folder and opens VideoMakerActivity once
     * all are processed. At least two photos are needed; with fewer, only a toast is shown.
     */
    View.OnClickListener onclickNext = new View.OnClickListener() {

        public void onClick(View v) {
            saveFolder = null;

            Utils.filterIndex = -1;

            if(instaidx!=11){
                Utils.themeResId = 0;
            }

            // Edit records must exist before rendering, because onImageLoaded reads the matrix and
            // adjustments at each index.
            if(Utils.editImageList.size()<=0)
                prepareEditData();

            if (Utils.selectImageList.size()>1) {
                pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
                pdProcess.setMessage("Preparing Preview.. ");
                pdProcess.setCancelable(false);
                pdProcess.show();

                // Caches are cleared so that each photo is loaded again from its source for this
                // pass.
                if (imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearMemoryCache();
                }

                // Constructed before savePath is assigned. The constructor sets savePath from
                // saveFolder, so the assignment below is the one the render pass uses.
                CreateImage ci = new CreateImage();

                savePath = Environment.getExternalStorageDirectory().getPath()
                        + "/"
                        + getResources().getString(R.string.app_folder_name)
                        + "/"+"QyzxcTmp";

                // Deletes leftover .jpg and .png files from an earlier run, so the folder holds
                // only this pass's numbered frames.
                removeFrameImage(savePath);

                // isnext routes finishImage to callFurtherLoopVmaker, and frameNumber 0 makes the
                // first file 0.jpg.
                isnext = true;
                frameNumber = 0;
                File dirFile = new File(savePath);
                if (!dirFile.exists())
                    dirFile.mkdirs();

                try {
                    // An empty .nomedia file tells the Android media scanner not to index the
                    // images in this folder.
                    File nomedia = new File(dirFile,".nomedia");
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ci.prepareImage();
            }
            else
            {
                Toast.makeText(mContext, "Select at Least 2 Images",Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Deletes only top-level entries of the app folder whose names end in .jpg, without visiting
     * subfolders. It then creates the folder if it is missing and returns its path, which onResume
     * does not use.
     */
    private String createimagesdir() {

        String folder_path = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name);

        File dirFile = new File(folder_path);
        if(dirFile.exists())
        {
            File tmplist[] = dirFile.listFiles();
            if (tmplist != null) {
                for (File f : tmplist) {
                    if (f.getName().endsWith(".jpg")) {
                        f.delete();
                    }
                }
            }
        }

        if (!dirFile.exists())
            dirFile.mkdirs();

        return folder_path;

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
     * length and processCnt are the cursor of the CreateImage chain. The constructor resets
     * processCnt to 0 and sets length to the selection size; each mode step increments processCnt
     * and stops the chain at length.
     */
    int length;
    int processCnt = 0;
    /**
     * Draft folder name. It comes from the foldername extra or from the save dialog, and it is
     * reset to null when Next is pressed.
     */
    String saveFolder = null;
    /**
     * Output size in pixels, chosen by the CreateImage constructor from the preferred image mode;
     * the decode sample size, the crop matrix and every rendered bitmap use it.
     */
    int layoutheight = 0;
    int layoutwidth = 0;

    /**
     * Reads foldername and instaidx from the intent, adds the add-photo button to the toolbar in
     * code, binds the views, and creates edit records before the first render pass so every index
     * has one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_edit_photo);

        nativead();
        random = new Random();
        // Value from 1 to 10 whose parity editImageClick and callFurtherLoopVmaker test; both
        // branches call the same ad-gated method.
        number = random.nextInt(10) + 1;

        mContext = this;
        initImageLoader();
        Utils.noOfPics = 0;

        if(getIntent() != null && getIntent().getExtras() != null){

            saveFolder = getIntent().getStringExtra("foldername");
            instaidx = getIntent().getIntExtra("instaidx", 0);

        }
        folderPath = Environment.getExternalStorageDirectory().getPath()
                + "/"
                + getResources().getString(R.string.app_folder_name);

        mToolBar = findViewById(R.id.toolbar);

        ivBtnAddPhoto = new ImageButton(mContext);
        // Button is 24 dp square, right-aligned, vertically centred, with an 8 dp right margin.
        int w = Utils.dpToPx(24);
        Toolbar.LayoutParams iParam = new Toolbar.LayoutParams(w, w);
        iParam.gravity = Gravity.CENTER_VERTICAL| Gravity.RIGHT;
        iParam.setMargins(0, 0, Utils.dpToPx(8), 0);
        ivBtnAddPhoto.setLayoutParams(iParam);
        ivBtnAddPhoto.setBackgroundResource(R.drawable.ic_insert_photo);
        ivBtnAddPhoto.setOnClickListener(onclickAddPhoto);
        mToolBar.addView(ivBtnAddPhoto);

        findViews();
        prepareEditData();
        addViewToGrid();
    }

    /**
     * Title text followed by the selection count in brackets, for example (5) for five photos; it
     * is refreshed after deletes and at each grid load.
     */
    void setHeaderText() {
        toolbarTitle.setPadding(Utils.dpToPx(16), 0, 0, 0);
        toolbarTitle.setText(getResources().getString(R.string.editphoto_title) + " (" + Utils.selectImageList.size() + ")");

    }

    /**
     * Binds the views. A rearrange in the grid is mirrored into both shared lists and the database
     * by moveImage.
     */
    private void findViews() {


        dragGridView = (DraggableGridView) findViewById(R.id.dragView);
        dragGridView.setOnRearrangeListener(new OnRearrangeListener() {
            public void onRearrange(int oldIndex, int newIndex) {
                moveImage(oldIndex, newIndex);
            }
        });
        if(dragGridView.getChildCount()>0)
        {
            dragGridView.removeAllViews();
        }

        toolbarTitle = (CustomTextView) findViewById(R.id.toolbar_title);
        setHeaderText();

        ivBtnBack = (ImageButton) findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);
        // The on-screen back button stays hidden, so the back key reaches onBackPressed directly.
        ivBtnBack.setVisibility(View.GONE);

        ivBtnNext = (ImageButton) findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickNext);

        fl_tmanager = (FrameLayout) findViewById(R.id.fl_tmanager);
        flcontainer = (FrameLayout) findViewById(R.id.flcontainer);
        flview = (FrameLayout) findViewById(R.id.fl_view);

        ivMatrix = (ImageView) findViewById(R.id.iv_matrix);
    }

    /**
     * Sampling factor used to decode a photo at no less than the output size. It starts at 2, so
     * every photo is decoded at half size or smaller, even a small one. For 8000x6000 with
     * 1080x1080 requested, the halves are 4000x3000. At factor 2 they give 2000x1500, which still
     * exceeds 1080 on both sides, so the factor doubles to 4. At 4 they give 1000x750, which ends
     * the loop, and 4 is returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }
    /**
     * Turns presses on a tile's bottom corners into actions. An x within w of the left edge opens
     * the editor, and an x within w of the right edge asks to delete. In both cases y must lie
     * within w of the bottom, measured against the view width. With width 300 px and w 96 px, edit
     * needs x<96 and y>204, and delete needs x>204 and y>204. Other touches return false and are
     * left to the grid.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {

        int w = Utils.dpToPx(32);
        int width = v.getWidth();

        int x = (int) event.getX();
        int y = (int) event.getY();

        if(x<w && y>(width-w))
        {
            // Only the press acts; other events inside the zone are consumed and do nothing.
            if(event.getAction()!= MotionEvent.ACTION_DOWN)
                return true;

            // The tag holds the photo's current list index, which moveImage, deletePerform and
            // callFurtherLoopInflate keep in step.
            int pos = Integer.parseInt(v.getTag().toString());
            editImageClick(pos);

            return true;

        }
        else if(x>(width-w) && y > (width-w)){

            if(event.getAction()!= MotionEvent.ACTION_DOWN)
                return true;

            int pos = Integer.parseInt(v.getTag().toString());
            deleteImageClick(pos);
            return true;
        }
        return false;
    }

    /**
     * Refreshes the title and, when photos are selected, starts a render pass under a
     * non-cancellable progress dialog. With neither mode flag set, the pass ends in
     * callFurtherLoopInflate, which adds one tile per photo.
     */
    private void addViewToGrid() {

        setHeaderText();

        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
        if(Utils.selectImageList.size()>0)
        {
            pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
            pdProcess.setMessage("Loading Photos.. ");
            pdProcess.setCancelable(false);
            pdProcess.show();

            CreateImage ci = new CreateImage();
            ci.prepareImage();
        }
    }
    /**
     * The tile shows the rendered bitmap as its background with the drag_image_frame drawable on
     * top; FIT_XY stretches that frame to the tile.
     */
    private void dragViewInflate(Bitmap b, int pos) {

        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        BitmapDrawable drawable = new BitmapDrawable(getResources(), b);
        imageView.setBackground(drawable);
        imageView.setImageResource(R.drawable.drag_image_frame);

        imageView.setOnTouchListener(SelectImageActivity.this);
        // The tag is the list index that onTouch uses for edit and delete.
        imageView.setTag(pos);

        dragGridView.addView(imageView);
        dragGridView.invalidate();
    }
    /**
     * Same pass as addViewToGrid without the title refresh; onActivityResult empties the grid
     * before calling it.
     */
    private void dragViewUpdate() {
        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
        if(Utils.selectImageList.size()>0)
        {
            pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
            pdProcess.setMessage("Loading Photos.. ");
            pdProcess.setCancelable(false);
            pdProcess.show();

            CreateImage ci = new CreateImage();
            ci.prepareImage();
        }
    }

    /**
     * Moves one photo from oldPos to newPos and shifts the photos between them by one step. The
     * shift is applied to both lists, to each stored imgPos and database row, and to the tile
     * tags. For old 3 and new 1, item 3 is held aside, item 2 moves to 3 and item 1 to 2, and the
     * held item goes to 1 with imgPos 1. This method changes only tags; it does not reorder the
     * tiles.
     */
    void moveImage(int oldPos, int newPos) {

        if (oldPos != newPos) {

            if (oldPos > newPos) {

                // One-element holders keep the moving entries while their slots are overwritten by
                // the shift.
                ArrayList<ImageSelect> imgselect = new ArrayList<ImageSelect>();
                ArrayList<IEditImageInfo> imgedit = new ArrayList<IEditImageInfo>();
                imgselect.add(Utils.selectImageList.get(oldPos));
                imgedit.add(Utils.editImageList.get(oldPos));
                // Child oldPos gets its new index first; each shifted child then takes the index
                // one step toward oldPos.
                dragGridView.getChildAt(oldPos).setTag(newPos);

                for (int i = oldPos; i > newPos; i--) {
                    Utils.selectImageList.get(i-1).imgPos = i;
                    db.updateImgPos(Utils.selectImageList.get(i-1).indexId, i);
                    Utils.selectImageList.set(i, Utils.selectImageList.get(i-1));
                    Utils.editImageList.set(i, Utils.editImageList.get(i-1));
                    dragGridView.getChildAt(i-1).setTag(i);
                }

                imgselect.get(0).imgPos = newPos;
                db.updateImgPos(imgselect.get(0).indexId, newPos);
                Utils.selectImageList.set(newPos, imgselect.get(0));
                Utils.editImageList.set(newPos, imgedit.get(0));

            } else if (oldPos < newPos) {

                ArrayList<ImageSelect> imgselect = new ArrayList<ImageSelect>();
                ArrayList<IEditImageInfo> imgedit = new ArrayList<IEditImageInfo>();
                imgselect.add(Utils.selectImageList.get(oldPos));
                imgedit.add(Utils.editImageList.get(oldPos));
                dragGridView.getChildAt(oldPos).setTag(newPos);

                for (int i = oldPos; i < newPos; i++) {
                    Utils.selectImageList.get(i+1).imgPos = i;
                    db.updateImgPos(Utils.selectImageList.get(i+1).indexId, i);
                    Utils.selectImageList.set(i, Utils.selectImageList.get(i+1));
                    Utils.editImageList.set(i, Utils.editImageList.get(i+1));
                    dragGridView.getChildAt(i+1).setTag(i);
                }

                imgselect.get(0).imgPos = newPos;
                db.updateImgPos(imgselect.get(0).indexId, newPos);
                Utils.selectImageList.set(newPos, imgselect.get(0));
                Utils.editImageList.set(newPos, imgedit.get(0));
            }
        }
    }
    int delPos = 0;

    /**
     * Both parities lead to openEditorAfterAd.
     */
    public void editImageClick(final int position) {


        if(number %2 == 0){

            openEditorAfterAd(position);
        } else {
            openEditorAfterAd(position);
        }
    }

    /**
     * Opens PhotoEditorActivity for the given photo with viewsave 0. When an interstitial is
     * loaded, it is shown first and the editor starts only once it is dismissed; either way
     * Glob.FacebookAd is then called with the application context. The editor's return arrives
     * with RESULT_FROM_MOVE_ACTIVITY, which rebuilds the grid.
     */
    private void openEditorAfterAd(final int position) {
        if (Glob.FbinterstitialAd != null && Glob.FbinterstitialAd.isAdLoaded()) {
            Glob.FbinterstitialAd.show();
            Glob.FbinterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    Intent intent = new Intent(SelectImageActivity.this, PhotoEditorActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("viewsave", 0);

                    startActivityForResult(intent, RESULT_FROM_MOVE_ACTIVITY);
                    Glob.FacebookAd(getApplicationContext());
                }

                // Only dismissal opens the editor; the other callbacks are left empty.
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
            Intent intent = new Intent(this, PhotoEditorActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("viewsave", 0);

            startActivityForResult(intent, RESULT_FROM_MOVE_ACTIVITY);
            Glob.FacebookAd(getApplicationContext());
        }
    }

    /**
     * Stores the index in delPos for deletePerform and asks for confirmation; Cancel only closes
     * the dialog.
     */
    public void deleteImageClick(int pos) {
        delPos = pos;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setMessage("Are you sure to delete this photo?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deletePerform();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());

        // Screens at least 720 px wide get a fixed 320 dp dialog. Narrower ones stretch to full
        // width with an 8 dp margin given as a fraction of the screen width; 16 px on a 480 px
        // screen is about 0.033.
        if (Utils.getScreenWidth() >= 720) {
            layoutParams.width = Utils.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = Utils.dpToPx(8) / (float) Utils.getScreenWidth();
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Removes the photo at delPos from both lists and removes its tile, then renumbers the tags of
     * the following tiles to match the shifted list. Deleting index 1 of four, the tiles now at
     * positions 1 and 2 get tags 1 and 2.
     */
    public void deletePerform() {

        Utils.selectImageList.remove(delPos);
        Utils.editImageList.remove(delPos);

        setHeaderText();
        dragGridView.removeViewAt(delPos);
        dragGridView.invalidate();

        if (Utils.selectImageList.size() > 0) {
            for (int i = delPos; i < Utils.selectImageList.size(); i++) {
                dragGridView.getChildAt(i).setTag(i);
            }

            dragGridView.invalidate();
        }

    }

    /**
     * Add result: only when the code is not RESULT_OK, an empty grid is rendered from the full
     * selection and edit records are appended for any new photos. Editor result: the grid is
     * emptied and rendered again, whatever the result code, as long as any photo remains.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (
                resultCode != RESULT_OK
                        && requestCode != RESULT_FROM_MOVE_ACTIVITY) {
            if (requestCode == RESULT_FROM_ADD_ACTIVITY) {

                if(dragGridView.getChildCount()<=0) //first time
                {
                    addViewToGrid();
                }

                prepareEditDataonAdd();
            }
        }

        if (requestCode == RESULT_FROM_MOVE_ACTIVITY
                && Utils.selectImageList.size() > 0) {
            dragGridView.removeAllViews();
            dragViewUpdate();
        }

    }



    /**
     * Stores the show-case counter, then shows the save-draft dialog only when instaidx is 0.
     * super is never called, so the key does not finish the activity by itself.
     */
    @Override
    public void onBackPressed() {

        PreferenceManager.setShowCaseCounter(2);

        if(instaidx == 0){
            openSaveProjectDialog();
        }
    }

    /**
     * Opens the asset database helper once per instance. With no photos selected, it restores the
     * selection in the background; otherwise it creates edit records if none exist. It then makes
     * sure folderPath is set, and createimagesdir removes top-level JPEGs from the app folder.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try{
            if (db == null){
                db = new AssetsDataBaseHelper(getApplicationContext());
            }

        }catch(IOException e)
        {
            e.printStackTrace();
        }


        if(Utils.selectImageList.size()<=0) {
            new LoadSavedSelectionTask().execute();
        }
        // The reload prepares the edit records when it ends; doing it here too races with it.
        else if(Utils.editImageList.size()<=0)
            prepareEditData();

        if(folderPath ==null) {
            folderPath = Environment.getExternalStorageDirectory().getPath()
                    + "/" + getResources().getString(R.string.app_folder_name);
        }

        createimagesdir();

    }

    /**
     * Runs getAllImageDetail off the UI thread. Any exception, or a selection that is still empty
     * afterwards, sends the user to MainActivity in a new cleared task and finishes. Otherwise
     * edit records are created if missing and the grid is rendered.
     */
    class LoadSavedSelectionTask extends AsyncTask<Void, Void, Boolean>{

        @Override
        protected Boolean doInBackground(Void... params) {
            try{
                db.getAllImageDetail();
            }catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if(!success)
            {
                Intent intent = new Intent(SelectImageActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }else
            {
                if(Utils.selectImageList.size()>0)
                {
                    if(Utils.editImageList.size()<=0)
                        prepareEditData();
                    addViewToGrid();
                }
                else
                {
                    Intent intent = new Intent(SelectImageActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Clears the image caches and the keep-screen-on flag; the database is closed after super, and
     * errors from close are ignored.
     */
    @Override
    protected void onDestroy() {

        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        if(db != null)
        {
            try{
                db.close();
            }catch (Exception e) {
            }
        }
    }

    /**
     * Asks for a draft name. The field is prefilled with saveFolder, or else with Draft followed
     * by the current time in MMM dd yyyy HH mm ss form, and it is fully selected with the keyboard
     * shown. Discard returns to MainActivity in a cleared task, and Cancel only closes the dialog.
     */
    private void openSaveProjectDialog()
    {
        final Dialog dialog = new Dialog(mContext, R.style.AppDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ask_savedrafts);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());

        if (Utils.getScreenWidth() >= 720) {
            layoutParams.width = Utils.dpToPx(320);
        } else {
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.horizontalMargin = Utils.dpToPx(8) / (float) Utils.getScreenWidth();
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        final EditText edName = (EditText) dialog.findViewById(R.id.edDraftName);
        if(saveFolder!=null)
        {
            edName.setText(saveFolder);
        }
        else
        {
            long time = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy HH mm ss");
            String currDatetime = sdf.format(cal.getTime());

            edName.setText("Draft "+currDatetime);
        }
        edName.requestFocus();
        edName.selectAll();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        CustomTextView tvDiscard = (CustomTextView) dialog
                .findViewById(R.id.tvDiscard);
        CustomTextView tvSave = (CustomTextView) dialog
                .findViewById(R.id.tvSave);
        CustomTextView tvCancel = (CustomTextView) dialog
                .findViewById(R.id.tvCancel);

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        tvDiscard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SelectImageActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                dialog.dismiss();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Save rejects an empty name and any name whose folder already exists under
                // folderPath. On rejection, saveFolder returns to null and the dialog stays open.
                boolean fopen = true;
                if(folderPath==null)
                {
                    folderPath = Environment.getExternalStorageDirectory().getPath()
                            + "/" + getResources().getString(R.string.app_folder_name);
                }
                saveFolder = String.valueOf(edName.getText());

                if(saveFolder.equals(""))
                {
                    Toast.makeText(mContext, "Please Enter Memory Name.", Toast.LENGTH_SHORT).show();
                    edName.setFocusable(true);
                    edName.setSelected(true);
                    saveFolder = null;
                    fopen = false;
                }
                else
                {
                    if(new File(folderPath, saveFolder).exists())
                    {
                        Toast.makeText(mContext, "Memory Name Already Exist.", Toast.LENGTH_SHORT).show();
                        edName.setFocusable(true);
                        edName.setSelected(true);
                        saveFolder = null;
                        fopen = false;
                    }
                }

                if(fopen)
                {
                    saveStory(dialog);
                }
            }


        });
        dialog.show();
    }

    /**
     * Needs at least two photos; with fewer, it only shows a toast and leaves the dialog open.
     * Otherwise it creates the draft folder with a .nomedia file, sets isdraft, and starts a
     * render pass that writes frame_NNNNN.jpg files into the folder.
     */
    private void saveStory(Dialog dialog) {

        int size = Utils.selectImageList.size();

        if(size==0){
            Toast.makeText(mContext, "Select At Least 1 Photo.", Toast.LENGTH_SHORT).show();
        }
        else if(size==1) {
            Toast.makeText(mContext, "Select At Least 2 Photos For Good Video Memory.", Toast.LENGTH_SHORT).show();
        }
        else {
            isdraft = true;

            if(Utils.selectImageList.size()>0)
            {
                pdProcess = new ProgressDialog(mContext, R.style.AppDialogTheme);
                pdProcess.setMessage("Saving Draft.. ");
                pdProcess.setCancelable(false);
                pdProcess.show();

                folderPath = Environment.getExternalStorageDirectory().getPath()
                        + "/" + getResources().getString(R.string.app_folder_name);

                File storyDir;
                if(saveFolder==null)
                {
                    // The tmp folder is used only when saveFolder is null; the CreateImage
                    // constructor still sets savePath from folderPath and saveFolder.
                    storyDir = new File(folderPath + "/" +"tmp");
                }
                else
                {
                    storyDir = new File(folderPath + "/" + saveFolder);
                }
                if(!storyDir.exists())
                    storyDir.mkdirs();

                try {
                    File nomedia = new File(storyDir,".nomedia");
                    nomedia.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CreateImage ci = new CreateImage();
                ci.prepareImage();
            }

            // The dialog closes at once, and the pass continues under the progress dialog.
            dialog.dismiss();
        }

    }

    /**
     * Renders each selected image in turn, using the chain getImage, onImageLoaded, finishImage
     * and a callFurtherLoop variant. Output size is set by the preferred image mode, and landscape
     * swaps the portrait dimensions.
     */
    public class CreateImage {

        /**
         * previewbitmap holds the image being rendered and is null when its load failed;
         * drawcanvas draws into it and receives the text layer in finishImage.
         */
        Bitmap previewbitmap;
        Canvas drawcanvas;

        /**
         * Sets the output size and makes the three frame layouts exactly that size, so the text
         * layer that getTextBitmap captures lines up pixel for pixel with previewbitmap. If
         * portrait width and height were 720 and 1280, landscape would give 1280 by 720. A mode
         * that matches none of the three keeps the previous size.
         */
        public CreateImage() {
            length = Utils.selectImageList.size();

            processCnt = 0;

            if(PreferenceManager.getImageMode().equals("square")) {
                layoutwidth = PreferenceManager.getSquareWidth();
                layoutheight = PreferenceManager.getSquareWidth();
            } else if(PreferenceManager.getImageMode().equals("portrait")) {
                layoutwidth = PreferenceManager.getPortraitWidth();
                layoutheight = PreferenceManager.getPortraitHeight();
            } else if(PreferenceManager.getImageMode().equals("landscape")) {
                layoutwidth = PreferenceManager.getPortraitHeight();
                layoutheight = PreferenceManager.getPortraitWidth();
            }

            fl_tmanager.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(layoutwidth, layoutheight));
            flcontainer.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(layoutwidth, layoutheight));
            flview.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(layoutwidth, layoutheight));

            savePath = folderPath +"/"+saveFolder;
        }

        /**
         * Starts or continues the chain at the current processCnt.
         */
        void prepareImage() {
            getImage(processCnt);
        }

        /**
         * Handler bound to the thread that creates this object, which is the UI thread in each
         * caller, so finishImage runs there.
         */
        Handler handler = new Handler();
        Runnable finishImage = new Runnable() {

            @Override
            public void run() {

                // Draws onto drawcanvas only when this image loaded; a failed load leaves
                // previewbitmap null, and drawcanvas is still null if it was the first image.
                if (previewbitmap != null)
                    drawcanvas.drawBitmap(
                            getTextBitmap(layoutwidth,
                                    layoutheight), 0, 0, null);
                // Drops any other pending run, so each image advances the chain only once.
                handler.removeCallbacks(finishImage);
                if(isdraft){
                    callFurtherLoop();
                }else if(isnext){
                    callFurtherLoopVmaker();
                }else{
                    callFurtherLoopInflate();
                }
            };
        };

        /**
         * Draft mode: writes each rendered preview as frame_NNNNN.jpg numbered from the outer
         * counter frameNumber, then moves to the next image; after the last one SaveExtraBitmap runs.
         */
        private void callFurtherLoop()
        {
            // An image that failed to load is skipped without using up a frame number.
            if(previewbitmap==null)
            {
                processCnt++;
                if(processCnt<length)
                {
                    prepareImage();
                }
                else
                {
                    new SaveExtraBitmap().execute();
                }
            }
            else
            {
                File file = new File(savePath,"frame_"
                        + String.format(Locale.US, "%05d", frameNumber)
                        + ".jpg");

                // Incremented before writing, so a failed write still uses up its number.
                frameNumber = frameNumber + 1;

                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        previewbitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try { out.close(); } catch (Exception e1) { }
                        processCnt++;
                        if(processCnt<length)
                        {
                            prepareImage();
                        }
                        else
                        {
                            new SaveExtraBitmap().execute();
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    processCnt++;
                    if(processCnt<length)
                    {
                        prepareImage();
                    }
                    else
                    {
                        new SaveExtraBitmap().execute();
                    }
                    return;
                }

                // Reached only after a successful write; each failure above has already moved on.
                processCnt++;
                if (processCnt < length) {
                    prepareImage();
                } else {
                    new SaveExtraBitmap().execute();
                }
            }
        }

        /**
         * Copies frame_00001.jpg to frame_00000.jpg in the draft folder, so the set starts with a
         * frame 0 showing the first photo. callDraftSaveIntent runs whatever the outcome.
         */
        class SaveExtraBitmap extends AsyncTask<Void, Void, Boolean> {

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    File dirFile = new File(savePath);
                    File file = null;
                    if(dirFile.exists()) {
                        file = new File(dirFile,"frame_"
                                + String.format(Locale.US, "%05d", 0)
                                + ".jpg");
                    }

                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            // Frame 1 is the first file a draft pass writes, because frameNumber
                            // starts at 1.
                            Bitmap b = BitmapFactory.decodeFile(savePath +"/frame_00001.jpg");
                            b.compress(Bitmap.CompressFormat.JPEG, 70, out);
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            try { out.close(); } catch (Exception e1) { }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                catch (Exception e) {
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                callDraftSaveIntent();

            }

        }

        /**
         * Next mode: writes previews as 0.jpg, 1.jpg ... into savePath (onclickNext resets frameNumber to
         * 0), then opens VideoMakerActivity once every image is processed.
         */
        private void callFurtherLoopVmaker()
        {
            if(previewbitmap==null)
            {
                processCnt++;
                if(processCnt<length)
                {
                    prepareImage();
                }
                else
                {
                    // After a final failed load, the video screen opens through the ad-gated
                    // openPreviewAfterAd; the write paths below start it directly.
                    if (pdProcess != null) pdProcess.dismiss();

                    if(number %2 == 0){
                        openPreviewAfterAd();
                    } else {
                        openPreviewAfterAd();
                    }
                }
            }
            else
            {
                // Files are named by the bare frame number, giving 0.jpg, then 1.jpg.
                File file = new File(savePath, frameNumber + ".jpg");

                frameNumber = frameNumber + 1;
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        previewbitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        out.flush();
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try { out.close(); } catch (Exception e1) { }
                        // On a compress failure, VideoMakerActivity starts once no images remain;
                        // otherwise the next image is prepared.
                        processCnt++;
                        if(processCnt>=length)
                        {
                            if (pdProcess != null) pdProcess.dismiss();
                            Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                            // NEW_TASK together with CLEAR_TASK starts VideoMakerActivity in a
                            // fresh task, so back does not return to this screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("instaidx", instaidx);
                            startActivity(intent);
                            finish();
                        }
                        else
                            prepareImage();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    processCnt++;
                    if(processCnt<length)
                    {
                        prepareImage();
                        return;
                    }
                    else
                    {
                        if (pdProcess != null) pdProcess.dismiss();
                        Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("instaidx", instaidx);
                        startActivity(intent);
                        finish();
                        return;
                    }
                }

                processCnt++;
                if (processCnt < length) {
                    prepareImage();
                } else {
                    if (pdProcess != null) pdProcess.dismiss();
                    Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("instaidx", instaidx);
                    startActivity(intent);
                    finish();
                }
            }
        }

        /**
         * Uses the same gating as openEditorAfterAd: with a loaded interstitial, the video screen
         * starts after the ad is dismissed; otherwise it starts at once.
         */
        private void openPreviewAfterAd() {
            if (Glob.FbinterstitialAd != null && Glob.FbinterstitialAd.isAdLoaded()) {
                Glob.FbinterstitialAd.show();
                Glob.FbinterstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("instaidx", instaidx);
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
                Intent intent = new Intent(SelectImageActivity.this, VideoMakerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("instaidx", instaidx);
                startActivity(intent);
                finish();
                Glob.FacebookAd(getApplicationContext());
            }
        }

        /**
         * Grid mode: each rendered image becomes a tile tagged with processCnt, its list index,
         * and an image that failed gets no tile. The progress dialog closes after the last index.
         */
        private void callFurtherLoopInflate()
        {
            if(previewbitmap==null)
            {
                processCnt++;
                if(processCnt<length)
                {
                    prepareImage();
                }
                else
                {
                    if (pdProcess != null) pdProcess.dismiss();
                }

                return;
            }

            dragViewInflate(previewbitmap, processCnt);
            processCnt++;
            if(processCnt<length)
            {
                prepareImage();
            }
            else
            {
                if (pdProcess != null) pdProcess.dismiss();
            }
        }

        /**
         * Loads the image at pos asynchronously; every listener outcome funnels into
         * onImageLoaded, so the per-image chain advances even when loading fails or is
         * cancelled.
         */
        public void getImage(final int pos) {

            String imgurl = Utils.selectImageList.get(pos).imgUri;

            if (Utils.selectImageList.get(pos).isDropBox) {

                imgurl = "file://" + Utils.selectImageList.get(pos).imgUri;
            }

            imageLoader.loadImage(imgurl,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {

                            // Failures and cancellations pass null, so onImageLoaded attempts a
                            // direct decode.
                            onImageLoaded(null, pos);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {

                            onImageLoaded(loadedImage, pos);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                            onImageLoaded(null, pos);
                        }
                    });
        }

        /**
         * Called once per image in the chain. On a null bitmap it retries a direct decode from the
         * stored path or content URI, then renders the photo with its saved matrix and colour
         * adjustments, overlays drawn paths and text, and schedules finishImage 120 ms later so the
         * text layer has been laid out before it is captured.
         */
        public void onImageLoaded(Bitmap b, final int pos) {

            if (b == null) {

                // Fallback decode sampled to the output size; if it also fails, b stays null.
                if (Utils.selectImageList.get(pos).isDropBox) {

                    String path = Utils.selectImageList.get(pos).imgUri;
                    // First decode with inJustDecodeBounds=true to check dimensions
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path,  options);

                    // Calculate inSampleSize
                    options.inSampleSize = calculateInSampleSize(options, layoutwidth, layoutheight);
                    // Decode bitmap with inSampleSize set
                    options.inJustDecodeBounds = false;

                    b = BitmapFactory.decodeFile(path,  options);
                } else {

                    String path = Utils.selectImageList.get(pos).imgUri;

                    // First decode with inJustDecodeBounds=true to check dimensions
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // Content streams are opened twice because the bounds pass reads the first
                    // one. That pass only fills outWidth and outHeight, without allocating pixels.
                    options.inJustDecodeBounds = true;

                    try {
                        InputStream in = getContentResolver().openInputStream(Uri.parse(path));
                        BitmapFactory.decodeStream(in, null, options);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Calculate inSampleSize
                    options.inSampleSize = calculateInSampleSize(options, layoutwidth, layoutheight);

                    // Decode bitmap with inSampleSize set
                    options.inJustDecodeBounds = false;
                    try {
                        InputStream in = getContentResolver().openInputStream(Uri.parse(path));
                        b = BitmapFactory.decodeStream(in, null, options);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The preview ImageView shows the raw photo, or nothing after a failed decode.
            ivMatrix.setImageBitmap(b);

            if (b != null) {

                Matrix matrix;

                // On a photo's first render, a centre-crop is computed. The larger of the two
                // scales covers the whole output, and the overflow is split evenly on both sides.
                // A 2000x1000 photo into 1080x1080 gives scales 0.54 and 1.08 and picks 1.08. It
                // then shifts x by 540 minus 1080, which is -540, and y by 0. A copy is stored so
                // later passes reuse the same crop.
                if (Utils.editImageList.get(pos).matrix == null) {

                    int bWidth = b.getWidth();
                    int bHeight = b.getHeight();

                    float scaleX = layoutwidth / (float) bWidth;
                    float scaleY = layoutheight / (float) bHeight;
                    float startScale = scaleX >= scaleY ? scaleX : scaleY;

                    matrix = new Matrix();
                    matrix.postScale(startScale, startScale);
                    matrix.postTranslate((int) (layoutwidth / 2 - (bWidth * startScale / 2)),
                            (int) (layoutheight / 2 - (bHeight * startScale / 2)));

                    Utils.editImageList.get(pos).matrix = new Matrix(matrix);
                } else {
                    // Copied, so drawing never alters the stored matrix.
                    matrix = new Matrix(Utils.editImageList.get(pos).matrix);
                }

                previewbitmap = Bitmap.createBitmap(layoutwidth, layoutheight,
                        Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                // The record's brightness, contrast and saturation are applied as one colour
                // filter while the photo is drawn.
                paint.setColorFilter(new ColorMatrixColorFilter(setAdjustPreviewInfo(pos)));

                drawcanvas = new Canvas(previewbitmap);
                drawcanvas.drawBitmap(b, matrix, paint);

                //Text
                if (fl_tmanager != null) {
                    // The text layer is rebuilt for every image, so only this photo's paths and
                    // texts are captured.
                    fl_tmanager.removeAllViews();
                }
                setTextPreviewInfo(pos, layoutwidth, layoutheight, Utils.editImageList.get(pos).patharr);
            } else {
                previewbitmap = null;
            }

            // Scheduled whether or not a bitmap was produced; with previewbitmap null, the
            // callFurtherLoop variants skip this image.
            handler.postDelayed(finishImage,120);
        }

        /**
         * Combines the adjustments in the order brightness, contrast, saturation. Contrast is
         * divided by 20 in integer arithmetic, so stored values from -19 to 19 leave it unchanged,
         * and 20 to 39 give a scale of 2.
         */
        private ColorMatrix setAdjustPreviewInfo(int pos) {

            ColorMatrix filterMatrix = new ColorMatrix();
            filterMatrix.postConcat(setBrightness(Utils.editImageList.get(pos).brightness));
            filterMatrix.postConcat(setContrast(Utils.editImageList.get(pos).contrast / 20));
            filterMatrix.postConcat(setSaturation(Utils.editImageList.get(pos).saturation));

            return filterMatrix;
        }

        /**
         * Draws the whole text layer, paths and text views together, into a new transparent bitmap
         * of the given size.
         */
        private Bitmap getTextBitmap(int w, int h) {
            Bitmap bitmap = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            fl_tmanager.draw(canvas);
            return bitmap;
        }

        /**
         * Rebuilds the photo's overlay in fl_tmanager. A DrawingView replays the saved paths, then
         * a full-size frame receives one DragTextView per saved text. Each view is placed with its
         * stored layout and rotation, and its border is hidden so only the text is captured.
         */
        private void setTextPreviewInfo(int pos, int w, int h,
                                        ArrayList<IPathInfo> patharr) {
            DrawingView drawingView = new DrawingView(mContext, 0, w, h);
            drawingView.setDrawingCacheEnabled(true);
            fl_tmanager.addView(drawingView);

            drawingView.setPathArr(patharr);

            // Drag n Drop Text
            FrameLayout overlayLayout;

            overlayLayout = new FrameLayout(mContext);
            overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(w, h));
            fl_tmanager.addView(overlayLayout);

            overlayLayout.removeAllViews();
            if (Utils.editImageList.get(pos).textarr != null) {

                DragTextView dragTextView;

                int tSize = Utils.editImageList.get(pos).textarr.size();
                for (int i = 0; i < tSize; i++) {
                    dragTextView = new DragTextView(mContext, "Hello...");
                    dragTextView.initializeView(R.drawable.ic_photo_tview_zoom, R.drawable.ic_photo_tview_delete, R.drawable.border_textview, Utils.dpToPx(24));
                    dragTextView.SetTextString(Utils.editImageList.get(pos).textarr.get(i).usertext);
                    dragTextView.SetTextColor(Utils.editImageList.get(pos).textarr.get(i).usercolor);
                    String fonturl = Utils.editImageList.get(pos).textarr.get(i).userfont;
                    // An empty font path keeps the default typeface; a font that fails to load is
                    // ignored in the same way.
                    if(!fonturl.equals(""))
                    {
                        try{
                            Typeface fontFace = Typeface.createFromAsset(getAssets(), fonturl);
                            dragTextView.SetTextFontStyle(fontFace,fonturl);
                        }
                        catch(Exception e){}
                    }
                    dragTextView.setLayoutParamsExistView(Utils.editImageList.get(pos).textarr.get(i).params,Utils.editImageList.get(pos).textarr.get(i).paramsRotation);
                    overlayLayout.addView(dragTextView);
                    dragTextView.HideBorderView();
                }
            }


        }

        /**
         * Adds value to red, green and blue and leaves alpha alone; 30 lifts a channel of 100 to
         * 130, and results are clamped to 0..255 by the colour filter.
         */
        public ColorMatrix setBrightness(int value) {
            ColorMatrix matrix = new ColorMatrix(new float[] {
                    1, 0, 0, 0, value, 0, 1, 0, 0, value, 0, 0, 1, 0, value, 0, 0,
                    0, 1, 0 });

            return matrix;
        }

        /**
         * Scales each colour channel around mid-grey, with an offset that keeps 127.5 fixed. For
         * value 1, the scale is 2 and the offset is (-1 + 0.5) times 255, which is -127.5. So
         * 127.5 stays, and 200 becomes 272.5, which is clamped to 255.
         */
        public ColorMatrix setContrast(int value) {
            float scale = value + 1.f;
            float o = (-0.5f * scale + 0.5f) * 255.f;

            ColorMatrix matrix = new ColorMatrix(new float[] { scale, 0, 0, 0, o, 0,
                    scale, 0, 0, o, 0, 0, scale, 0, o, 0, 0, 0, 1, 0 });

            return matrix;
        }

        /**
         * Saturation is stored against 256: 256 gives 1.0 and leaves colours unchanged, 0 gives
         * greyscale, and 512 doubles it.
         */
        public ColorMatrix setSaturation(int value) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(value / 256.0f);

            return matrix;
        }
    }

    /**
     * Ends a draft pass: closes the progress dialog and clears the caches. When a draft name is
     * set, it also returns to MainActivity in a cleared task.
     */
    public void callDraftSaveIntent()
    {
        if(pdProcess!=null)
            pdProcess.dismiss();

        if (imageLoader != null) {
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }

        if(saveFolder!=null)
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        onDestroy();
    }
    /**
     * Configures the shared loader once per activity instance, with a weak-reference memory cache,
     * memory and disk caching, RGB_565 decoding and a 400 ms fade-in.
     */
    private void initImageLoader() {
        if (imageLoader == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    getApplicationContext()).memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .displayer(new FadeInBitmapDisplayer(400)).build())
                    .build();

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }
    }

    /**
     * Ensures there is one edit record per selected photo. An empty list is replaced by a fresh
     * one with a default record per photo. Otherwise defaults are appended only past the current
     * end, so existing edits are kept. A default record has no matrix (onImageLoaded then computes
     * a centre-crop), no paths, brightness and contrast 0, and saturation 256, which leave the
     * photo unchanged.
     */
    void prepareEditData()
    {
        if(Utils.editImageList.size()<=0)
        {
            Utils.editImageList = new ArrayList<IEditImageInfo>();

            int len = Utils.selectImageList.size();
            for(int i=0; i<len; i++)
            {
                IEditImageInfo editinfo = new IEditImageInfo();
                editinfo.matrix = null;
                editinfo.patharr = null;
                editinfo.brightness=0;
                editinfo.contrast=0;
                editinfo.saturation=256;
                Utils.editImageList.add(editinfo);
            }
        }
        else
        {
            int len = Utils.editImageList.size();
            int len2 = Utils.selectImageList.size();
            for(int i=len; i<len2; i++)
            {
                IEditImageInfo editinfo = new IEditImageInfo();
                editinfo.matrix = null;
                editinfo.patharr = null;
                editinfo.brightness=0;
                editinfo.contrast=0;
                editinfo.saturation=256;
                Utils.editImageList.add(editinfo);
            }
        }
    }

    /**
     * Appends default records for photos added after the list was built; with 3 records and 5
     * photos, it adds records 3 and 4.
     */
    void prepareEditDataonAdd()
    {
        int len2 = Utils.selectImageList.size();
        int len = Utils.editImageList.size();
        for(int i=len; i<len2; i++)
        {
            IEditImageInfo editinfo = new IEditImageInfo();
            editinfo.matrix = null;
            editinfo.patharr = null;
            editinfo.brightness=0;
            editinfo.contrast=0;
            editinfo.saturation=256;
            Utils.editImageList.add(editinfo);
        }
    }

    /**
     * Deletes .jpg and .png files directly inside the folder; subfolders and other files stay, and
     * a missing folder is ignored.
     */
    private void removeFrameImage(String folder_path) {

        File dirFile = new File(folder_path);
        if (dirFile.exists()) {
            File tmplist[] = dirFile.listFiles();
            if (tmplist != null) {
                for (File f : tmplist) {
                    if (f.getName().endsWith(".jpg")) {
                        f.delete();
                    }
                    else if (f.getName().endsWith(".png")) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * These TextManagerListener callbacks are left empty; the text views on this screen are only
     * drawn for capture.
     */
    @Override
    public void onTextDeleteTapListener() {

    }



    @Override
    public void onSingleTapOnTextView() {

    }

    @Override
    public void onDoubleTapOnTextView() {

    }

    @Override
    public void onTapListener(View v) {

    }

    @Override
    public void onLayoutParamsTvModified(FrameLayout.LayoutParams mLayoutParams) {
    }

    @Override
    public void onAddViewListener(DragTextView dragTextView) {

    }

    /**
     * Loads a native ad. Once it arrives, its layout is inflated into native_ad_container, filled
     * with the ad's texts and an ad-choices view, and registered with the title and call-to-action
     * as clickable views. A load error leaves the container empty.
     */
    public void nativead(){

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
                nativeAd.unregisterView();

                nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(SelectImageActivity.this);

                adView = (LinearLayout) inflater.inflate(R.layout.native_ad, nativeAdContainer, false);
                nativeAdContainer.addView(adView);

                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(SelectImageActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView, 0);

                AdIconView nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                TextView sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                nativeAdTitle.setText(nativeAd.getAdvertiserName());
                nativeAdBody.setText(nativeAd.getAdBodyText());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                // When the ad has no call to action, the button is made invisible but keeps its
                // space.
                nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                nativeAd.registerViewForInteraction(
                        adView,
                        nativeAdMedia,
                        nativeAdIcon,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

}
