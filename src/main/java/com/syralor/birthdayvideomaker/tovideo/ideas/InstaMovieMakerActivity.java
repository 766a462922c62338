/*
 * Shows a three-column grid of a user's Instagram photos and turns the numbered ones into a saved
 * selection for SelectImageActivity. onCreate copies the date range and filter type from the
 * intent into Utils statics and sets up the image loader and grid. loadPhotos then either fetches
 * media with a stored token or starts authorization. The listener's success callback runs
 * LoadImagesTask, which rebuilds the shared Utils.instaPhoto list from the InstagramApp's URL
 * lists and binds the adapter. The next button runs collectSelection, which copies photos with a
 * non-negative position into Utils.selectImageList and the database, then replaces the task with
 * SelectImageActivity.
 */
package com.syralor.birthdayvideomaker.tovideo.ideas;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.SelectImageActivity;
import com.syralor.birthdayvideomaker.tovideo.adapter.FbImageListAdapter;
import com.syralor.birthdayvideomaker.tovideo.dbhelper.AssetsDataBaseHelper;
import com.syralor.birthdayvideomaker.tovideo.instagram.InstaImageDetail;
import com.syralor.birthdayvideomaker.tovideo.instagram.InstagramApp;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;
import com.syralor.birthdayvideomaker.tovideo.view.CustomTextView;
import com.syralor.birthdayvideomaker.tovideo.view.RevealBackgroundView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.Comparator;

public class InstaMovieMakerActivity extends Activity {
    public static final String APIURL = "https://api.instagram.com/v1";
    static final String CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    static final String CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    public static String CALLBACKURL = "http://yourcallback.com/";
    /**
     * Created in loadPhotos. Its URL lists feed LoadImagesTask, and its user name is saved once
     * the grid is bound.
     */
    private InstagramApp mApp;
    Context pageContext;
    CustomTextView toolbarTitle;
    ImageButton ivBtnBack, ivBtnNext;
    ImageLoader imageLoader;
    RevealBackgroundView rbView;
    RecyclerView recyclerView;
    FbImageListAdapter imageListAdapter;
    /**
     * On failure the screen closes and the error text is dropped. On success the grid is filled by
     * a background task.
     */
    InstagramApp.OAuthAuthenticationListener listener = new InstagramApp.OAuthAuthenticationListener() {
        @Override
        public void onSuccess() {
            new LoadImagesTask().execute();
        }

        @Override
        public void onFail(String error) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Missing extras give 0 for both dates. These statics are read again in loadPhotos to pick
        // how InstagramApp is built.
        Utils.startDate = getIntent().getLongExtra("sdate", 0);
        Utils.endDate = getIntent().getLongExtra("edate", 0);
        Utils.condition = getIntent().getStringExtra("type");

        setContentView(R.layout.activity_album_list);
        pageContext = InstaMovieMakerActivity.this;
        // Runs before any photos load, so the adapter created in LoadImagesTask receives a
        // configured loader.
        initImageLoader();

        rbView = findViewById(R.id.vRevealBackground);
        rbView.setVisibility(View.GONE);

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Instagram Photos");

        ivBtnBack = findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);
        ivBtnNext = findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickNext);

        setupRecyclerFeed();
        loadPhotos();
    }

    View.OnClickListener onclickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    View.OnClickListener onclickNext = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            collectSelection();
        }
    };

    private void setupRecyclerFeed() {
        recyclerView = findViewById(R.id.rvAlbumList);
        // Three photos per row.
        recyclerView.setLayoutManager(new GridLayoutManager(pageContext, 3));
    }

    private void loadPhotos() {
        // The type "all" builds the app with zero dates and false as the last argument. Any other
        // type passes the start and end dates from the intent and true.
        if (Utils.condition.equals("all")) {
            mApp = new InstagramApp(this, CLIENT_ID, CLIENT_SECRET, CALLBACKURL, false, 0, 0, false);
        } else {
            mApp = new InstagramApp(this, CLIENT_ID, CLIENT_SECRET, CALLBACKURL, false, Utils.startDate, Utils.endDate, true);
        }
        mApp.setListener(listener);
        // With a saved token the dialog is shown and media is fetched directly. Without one,
        // authorize runs and no dialog is created.
        if (mApp.hasAccessToken()) {
            pd = new ProgressDialog(this, R.style.AppDialogTheme);
            pd.setCancelable(false);
            pd.setMessage("Connecting to Instagram...");
            pd.show();
            mApp.fetchMedia();
        } else {
            mApp.authorize();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared between loadPhotos, which shows it, and LoadImagesTask, which dismisses it. It stays
     * null when authorization ran instead, which is why onPostExecute checks for null.
     */
    ProgressDialog pd = null;

    class LoadImagesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared on the UI thread before doInBackground refills it, so a repeated load does
            // not append duplicate photos.
            if (Utils.instaPhoto.size() > 0) {
                Utils.instaPhoto.clear();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // lowResolutionUrls and thumbnailUrls are read by the same index, so thumbnailUrls must have
            // at least as many entries as lowResolutionUrls or get(i) throws.
            for (int i = 0; i < mApp.lowResolutionUrls.size(); i++) {
                // ImgUrl takes the low-resolution URL and ImgPicture the thumbnail URL at the same
                // index.
                InstaImageDetail instaImg = new InstaImageDetail();
                instaImg.ImgUrl = mApp.lowResolutionUrls.get(i);
                instaImg.ImgPicture = mApp.thumbnailUrls.get(i);
                // The first 16 photos get positions 1 to 16 and count as picked: i = 0 gives 1,
                // and i = 15 gives 16. From i = 16 on, -1 marks a photo as unpicked.
                if (i <= 15) {
                    instaImg.imgPos = i + 1;
                } else {
                    instaImg.imgPos = -1;
                }
                Utils.instaPhoto.add(instaImg);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            super.onPostExecute(loaded);
            if (pd != null && pd.isShowing()) pd.dismiss();
            // The next pick is numbered 17, after the 16 photos given a position in doInBackground.
            PreferenceManager.setCounter(17);
            imageListAdapter = new FbImageListAdapter(InstaMovieMakerActivity.this, imageLoader);
            recyclerView.setAdapter(imageListAdapter);
            // Stores the account name after the adapter is set.
            PreferenceManager.setInstaUserName(mApp.getUserName());
        }
    }

    /**
     * Turns the picked photos (imgPos zero or more) into ImageSelect records, stores them in the
     * database and opens SelectImageActivity; if none qualify, a toast is shown and the screen
     * stays open.
     */
    private void collectSelection() {
        // The selection is built in one of three passes, chosen by what fails. If the helper opens
        // and deleteAll succeeds, neither catch runs and the pass after the error block does the
        // work. If deleteAll throws, its catch builds the selection and leaves. If opening the
        // helper or that catch throws, the error block rebuilds the selection without touching a
        // null helper.
        final ProgressDialog progressDialog = new ProgressDialog(pageContext, R.style.AppDialogTheme);
        progressDialog.setMessage("Preparing...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Declared outside the try so the error block and the final pass can reach it. It is null
        // when the constructor threw.
        AssetsDataBaseHelper db = null;
        Exception error = null;
        try {
            db = new AssetsDataBaseHelper(getApplicationContext());
            try {
                db.deleteAll();
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                    if (Utils.selectImageList.size() > 0) {
                        Utils.selectImageList.clear();
                    }
                    for (int i = 0; i < Utils.instaPhoto.size(); i++) {
                        int pos = Utils.instaPhoto.get(i).imgPos;
                        if (pos >= 0) {
                            ImageSelect imageSelect = new ImageSelect();
                            // Index ids come from preferences and advance by one per stored photo,
                            // so numbering continues across calls. For example, with 5 saved,
                            // three picks get ids 5, 6 and 7, leaving 8 saved.
                            imageSelect.indexId = PreferenceManager.getIndexId();
                            PreferenceManager.setIndexId(imageSelect.indexId + 1);
                            imageSelect.imgId = -1;
                            imageSelect.imgUri = Utils.instaPhoto.get(i).ImgUrl.toString();
                            imageSelect.cropIndex = -1;
                            imageSelect.isFb = true;
                            imageSelect.imgPos = pos;
                            imageSelect.isDropBox = false;
                            db.addImageDetail(imageSelect);
                            Utils.selectImageList.add(imageSelect);
                        }
                    }
                    // Returning here keeps the screen open with instaPhoto intact, so the user can
                    // pick again.
                    if (Utils.selectImageList.size() == 0) {
                        progressDialog.dismiss();
                        Toast.makeText(pageContext, "Select At Least One Image", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Cleared only after a non-empty selection has been built.
                    if (Utils.instaPhoto.size() > 0) {
                        Utils.instaPhoto.clear();
                    }
                    // Sorted by imgPos, the order the photos were picked in.
                    Collections.sort(Utils.selectImageList, new Comparator<ImageSelect>() {
                        @Override
                        public int compare(final ImageSelect object1, final ImageSelect object2) {
                            return Integer.compare(object1.getImgPos(), object2.getImgPos());
                        }
                    });
                    progressDialog.dismiss();
                    Intent iSelectImage = new Intent(InstaMovieMakerActivity.this, SelectImageActivity.class);
                    iSelectImage.putExtra("instaidx", 2);
                    // NEW_TASK with CLEAR_TASK removes this screen and everything beneath it from
                    // the back stack.
                    iSelectImage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(iSelectImage);
                    finish();
                    return;
                } catch (Exception e2) {
                    // A failure inside this recovery lands in the error block below, which starts
                    // the collection over.
                    error = e2;
                }
            }
        } catch (Exception e) {
            error = e;
        }

        // Opening the database or the recovery above failed: collect the images once more
        if (error != null) {
            error.printStackTrace();
            // Cleared first so entries added before the failure are not kept twice.
            if (Utils.selectImageList.size() > 0) {
                Utils.selectImageList.clear();
            }
            for (int i = 0; i < Utils.instaPhoto.size(); i++) {
                int pos = Utils.instaPhoto.get(i).imgPos;
                if (pos >= 0) {
                    ImageSelect imageSelect = new ImageSelect();
                    imageSelect.indexId = PreferenceManager.getIndexId();
                    PreferenceManager.setIndexId(imageSelect.indexId + 1);
                    imageSelect.imgId = -1;
                    imageSelect.imgUri = Utils.instaPhoto.get(i).ImgUrl.toString();
                    imageSelect.cropIndex = -1;
                    imageSelect.isFb = true;
                    imageSelect.imgPos = pos;
                    imageSelect.isDropBox = false;
                    // db is null when its constructor threw. In that case the picks are kept only
                    // in memory.
                    if (db != null) {
                        db.addImageDetail(imageSelect);
                    }
                    Utils.selectImageList.add(imageSelect);
                }
            }
            if (Utils.selectImageList.size() > 0) {
                if (Utils.instaPhoto.size() > 0) {
                    Utils.instaPhoto.clear();
                }
                Collections.sort(Utils.selectImageList, new Comparator<ImageSelect>() {
                    @Override
                    public int compare(final ImageSelect object1, final ImageSelect object2) {
                        return Integer.compare(object1.getImgPos(), object2.getImgPos());
                    }
                });
                progressDialog.dismiss();
                Intent iSelectImage = new Intent(InstaMovieMakerActivity.this, SelectImageActivity.class);
                iSelectImage.putExtra("instaidx", 2);
                iSelectImage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(iSelectImage);
                finish();
                return;
            } else {
                progressDialog.dismiss();
                Toast.makeText(pageContext, "Select At Least One Image", Toast.LENGTH_SHORT).show();
            }
        }

        // Normal pass, reached when the helper opened and deleteAll ran. It rebuilds the selection
        // and stores each pick.
        try {
            if (Utils.selectImageList.size() > 0) {
                Utils.selectImageList.clear();
            }
            for (int i = 0; i < Utils.instaPhoto.size(); i++) {
                int pos = Utils.instaPhoto.get(i).imgPos;
                if (pos >= 0) {
                    ImageSelect imageSelect = new ImageSelect();
                    imageSelect.indexId = PreferenceManager.getIndexId();
                    PreferenceManager.setIndexId(imageSelect.indexId + 1);
                    imageSelect.imgId = -1;
                    imageSelect.imgUri = Utils.instaPhoto.get(i).ImgUrl.toString();
                    imageSelect.cropIndex = -1;
                    imageSelect.isFb = true;
                    imageSelect.imgPos = pos;
                    imageSelect.isDropBox = false;
                    db.addImageDetail(imageSelect);
                    Utils.selectImageList.add(imageSelect);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // keep whatever was collected so far
        }
        // Ends the same way as the passes above. If anything was picked, it sorts by imgPos,
        // dismisses the dialog if it is still up and replaces the task with SelectImageActivity.
        // Otherwise it asks for at least one image.
        if (Utils.selectImageList.size() > 0) {
            if (Utils.instaPhoto.size() > 0) {
                Utils.instaPhoto.clear();
            }
            Collections.sort(Utils.selectImageList, new Comparator<ImageSelect>() {
                @Override
                public int compare(final ImageSelect object1, final ImageSelect object2) {
                    return Integer.compare(object1.getImgPos(), object2.getImgPos());
                }
            });
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent iSelectImage = new Intent(InstaMovieMakerActivity.this, SelectImageActivity.class);
            iSelectImage.putExtra("instaidx", 2);
            iSelectImage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(iSelectImage);
            finish();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(pageContext, "Select At Least One Image", Toast.LENGTH_SHORT).show();
        }
    }

    private void initImageLoader() {
        // Configures the process-wide ImageLoader singleton that is later handed to the adapter.
        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory for the grid. Images
        // are cached in memory and on disk and fade in over 400 ms.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        // WeakMemoryCache holds bitmaps by weak references, so the garbage collector can drop
        // memory cache entries.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        ImageLoader.getInstance().init(config);
    }


    @Override
    protected void onDestroy() {
        // Undoes the keep-screen-on flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

}
