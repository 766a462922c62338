/*
 * Lets the user sign in to Facebook, fetch the photos they uploaded, pick which ones to use and
 * pass those picks to the image selection screen. onCreate copies a date range and a filter type
 * from the launching intent into static fields on Utils. It then either starts a login or, if a
 * token already exists, calls loadPhotos directly, and a successful login also ends in loadPhotos.
 * loadPhotos runs a Graph request whose callback filters, sorts and caps the photos into the
 * shared Utils.instaPhoto list and attaches the grid adapter. collectSelection later reads the
 * imgPos marks from that list, records the chosen items in the asset database and
 * Utils.selectImageList, and opens SelectImageActivity.
 */
package com.syralor.birthdayvideomaker.tovideo.ideas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.syralor.birthdayvideomaker.R;
import com.syralor.birthdayvideomaker.tovideo.activity.SelectImageActivity;
import com.syralor.birthdayvideomaker.tovideo.adapter.FbImageListAdapter;
import com.syralor.birthdayvideomaker.tovideo.dbhelper.AssetsDataBaseHelper;
import com.syralor.birthdayvideomaker.tovideo.instagram.InstaImageDetail;
import com.syralor.birthdayvideomaker.tovideo.jsonobject.ImageListInfo;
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

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FbMovieMakerActivity extends FragmentActivity {

    /**
     * Bundle key under which the Graph request receives its comma-separated list of requested
     * fields.
     */
    private static final String FIELDS = "fields";
    RecyclerView recyclerView;
    Context pageContext;
    FbImageListAdapter imageListAdapter;
    RevealBackgroundView rbView;
    CustomTextView toolbarTitle;
    ImageLoader imageLoader;
    ImageButton ivBtnBack;
    ImageButton ivBtnNext;
    CallbackManager callbackManager;
    /**
     * Refreshed from AccessToken.getCurrentAccessToken in onCreate and again in loadPhotos, where
     * null means nobody is signed in.
     */
    AccessToken accessToken = null;
    AccessTokenTracker accessTokenTracker = null;
    MyFBYearImage imgList;
    View.OnClickListener onclickBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    /**
     * The next button turns the current imgPos marks into the selection list and moves on to the
     * next screen.
     */
    View.OnClickListener onclickNext = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            collectSelection();
        }
    };

    /**
     * Joins to "source,picture,likes,created_time,from", the photo fields the Graph request asks
     * for.
     */
    private static final String REQUEST_FIELDS_PHOTOS = TextUtils.join(",", new String[]{"source", "picture", "likes", "created_time", "from"});

    /**
     * Kept as a field so that the asynchronous request callback can close the same dialog that
     * loadPhotos opened.
     */
    ProgressDialog pd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //get date
        Utils.startDate = getIntent().getLongExtra("sdate",
                System.currentTimeMillis());
        // Both bounds default to the current time when the extras are missing, so a filtered load
        // without them narrows the range to a single instant.
        Utils.endDate = getIntent().getLongExtra("edate",
                System.currentTimeMillis());
        // Any value other than "all" makes loadPhotos keep only photos whose created_time falls
        // between startDate and endDate.
        Utils.condition = getIntent().getStringExtra("type");
        // The SDK is initialized before the callback manager and login manager below are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Login results come back through onActivityResult, which forwards them to this manager so
        // that the callback registered below runs.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_album_list);
        pageContext = this;

        // The loader has to be configured here because loadPhotos later passes this same instance
        // to the grid adapter.
        initImageLoader();
        rbView = findViewById(R.id.vRevealBackground);
        rbView.setVisibility(View.GONE);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText("Facebook Photos");

        ivBtnBack = findViewById(R.id.ivBtnBack);
        ivBtnBack.setOnClickListener(onclickBack);

        ivBtnNext = findViewById(R.id.ivBtnNext);
        ivBtnNext.setOnClickListener(onclickNext);


        setupRecyclerFeed();

        // The callback is registered before any login starts so it receives the result. Success
        // loads the photos, while cancel and error both close the screen.
        LoginManager
                .getInstance()
                .registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {

                            @Override
                            public void onSuccess(LoginResult result) {
                                loadPhotos();
                                Toast.makeText(FbMovieMakerActivity.this, "login success", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(FbMovieMakerActivity.this, "login Cancel", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                Toast.makeText(FbMovieMakerActivity.this, "login failed", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });

        accessToken = AccessToken.getCurrentAccessToken();

        // With no current token a login asking for photo access is started; otherwise the photos
        // load at once.
        if (accessToken == null) {

            try {
                LoginManager.getInstance().logInWithReadPermissions(
                        FbMovieMakerActivity.this,
                        Arrays.asList("public_profile", "user_photos", "email"));
            } catch (Exception e) {
                // If starting the login throws, the exception is only printed and the screen stays
                // open with an empty grid.
                e.printStackTrace();
            }


        } else {
            loadPhotos();
        }


    }

    private void setupRecyclerFeed() {
        recyclerView = findViewById(R.id.rvAlbumList);
        // Shows the photos in a grid three columns wide.
        recyclerView.setLayoutManager(new GridLayoutManager(pageContext, 3));
    }

    /**
     * The progress dialog is shown before the token check, so each path that ends the request
     * dismisses it.
     */
    private void loadPhotos() {
        pd = new ProgressDialog(this, R.style.AppDialogTheme);
        pd.setMessage("Requesting...");
        pd.setCancelable(false);
        pd.show();

        // The token is read again because this method also runs right after a login completes.
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            pd.dismiss();
            return;
        }

        // Without the user_photos grant, a toast is shown and the dialog is closed.
        if (hasPhotoPermission()) {
            Bundle param = new Bundle();

            param.putString(FIELDS, REQUEST_FIELDS_PHOTOS);

            // Requests the user's uploaded photos asynchronously, and onCompleted runs once the
            // response arrives.
            new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "/me/photos/uploaded", param, HttpMethod.GET,
                    new GraphRequest.Callback() {

                        @Override
                        public void onCompleted(GraphResponse response) {
                            try {
                                // The raw JSON is parsed by Gson. Any exception here or in the
                                // loop below falls through to the catch, which closes the screen.
                                String str = response.getRawResponse();

                                Gson gson = new Gson();
                                ImageListInfo imgInfo = gson.fromJson(
                                        str, ImageListInfo.class);

                                int size = imgInfo.imgInfo.size();


                                // Emptied first so that photos from an earlier load do not mix
                                // with this one.
                                if (Utils.instaPhoto.size() > 0) {
                                    Utils.instaPhoto.clear();
                                }
                                MyFBYearImage imgList = new MyFBYearImage();
                                imgList.imageData = new ArrayList<FbYearImageDetail>();
                                for (int i = 0; i < size; i++) {
                                    Date d = null;
                                    try {
                                        // The pattern accepts timestamps such as
                                        // "2015-06-01T12:00:00+0000", because Z takes an offset
                                        // written as +0000. A parse failure is only printed.
                                        d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(imgInfo.imgInfo
                                                .get(i).CreatedTime);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (Utils.condition.equals("all")) {
                                        FbYearImageDetail img = new FbYearImageDetail();
                                        img.ImgUrl = imgInfo.imgInfo.get(i).ImgUrl;
                                        img.CreatedTime = imgInfo.imgInfo.get(i).CreatedTime;
                                        img.ImgPicture = imgInfo.imgInfo.get(i).ImgPicture;

                                        // LikeCount is the number of entries in the likes list,
                                        // and it stays at its default of 0 when no likes are
                                        // present.
                                        if (imgInfo.imgInfo.get(i).Like != null) {
                                            img.LikeCount = imgInfo.imgInfo.get(i).Like.imgInfo.size();
                                        }
                                        imgList.imageData.add(img);
                                    } else {
                                        // Both bounds are inclusive. With startDate 1000 and
                                        // endDate 2000, a photo at 2000 is kept and one at 2001 is
                                        // dropped.
                                        if (d.getTime() >= Utils.startDate && d.getTime() <= Utils.endDate) {
                                            FbYearImageDetail img = new FbYearImageDetail();
                                            img.ImgUrl = imgInfo.imgInfo.get(i).ImgUrl;
                                            img.CreatedTime = imgInfo.imgInfo.get(i).CreatedTime;
                                            img.ImgPicture = imgInfo.imgInfo.get(i).ImgPicture;

                                            if (imgInfo.imgInfo.get(i).Like != null) {
                                                img.LikeCount = imgInfo.imgInfo.get(i).Like.imgInfo.size();
                                            }
                                            imgList.imageData.add(img);
                                        }
                                    }
                                }

                                // If nothing survives the filter, the code falls through to the
                                // "No images" toast and the screen stays open.
                                int photoCount = imgList.imageData.size();
                                if (photoCount > 0) {
                                    // The most liked photos come first, so they are the ones
                                    // preselected and kept within the 51 limit.
                                    Collections.sort(imgList.imageData, new Comparator<FbYearImageDetail>() {
                                        public int compare(FbYearImageDetail s1, FbYearImageDetail s2) {
                                            // Comparing s2 against s1 gives descending order, so
                                            // like counts 3, 10, 0 become 10, 3, 0.
                                            // Collections.sort is stable, so photos with equal
                                            // counts keep their order.
                                            return Integer.compare(s2.getLikeCount(), s1.getLikeCount());
                                        }
                                    });
                                    // at most 51 images are listed, the first 16 are preselected
                                    for (int i = 0; i < photoCount; i++) {
                                        // With 60 photos, indices 0 to 50 are added, which is 51
                                        // items, and the loop breaks at index 51.
                                        if (i < 51) {
                                            InstaImageDetail photo = new InstaImageDetail();
                                            photo.ImgPicture = imgList.imageData.get(i).ImgPicture;
                                            photo.ImgUrl = imgList.imageData.get(i).ImgUrl;
                                            // Indices 0 to 15 get positions 1 to 16. An imgPos of
                                            // -1 marks an item as unselected, and collectSelection
                                            // skips it.
                                            if (i <= 15) {
                                                photo.imgPos = i + 1;
                                            } else {
                                                photo.imgPos = -1;
                                            }

                                            Utils.instaPhoto.add(photo);
                                        } else {
                                            break;
                                        }

                                    }
                                    // The next pick is numbered 17, after the 16 preselected items.
                                    PreferenceManager.setCounter(17);
                                    // Created only after Utils.instaPhoto has been filled and the
                                    // counter has been set.
                                    imageListAdapter = new FbImageListAdapter(pageContext, imageLoader);
                                    recyclerView.setAdapter(imageListAdapter);
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    return;
                                }


                                Toast.makeText(pageContext, "No images", Toast.LENGTH_SHORT).show();
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } catch (Exception e) {
                                // Any failure while parsing or building the list closes the
                                // dialog, shows "No images" and ends the activity, whereas an
                                // empty result keeps it open.
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                                Toast.makeText(pageContext, "No images", Toast.LENGTH_SHORT).show();
                                finish();


                            }
                        }
                    }).executeAsync();
        } else {
            // The dialog was already shown at the top of the method, so this branch must close it
            // too.
            pd.dismiss();
            Toast.makeText(FbMovieMakerActivity.this, "permission not authorized", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the callback manager so the registered Facebook login callback
        // fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the selection from the imgPos marks in Utils.instaPhoto. On success it opens the next
     * screen; if nothing is selected it stays here.
     */
    private void collectSelection() {
        final ProgressDialog progressDialog = new ProgressDialog(pageContext, R.style.AppDialogTheme);
        progressDialog.setMessage("Preparing...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        AssetsDataBaseHelper db = null;

        try {
            db = new AssetsDataBaseHelper(
                    getApplicationContext());
            // Removes earlier records so the database holds only this selection.
            db.deleteAll();
        } catch (IOException e1) {
            // If the helper cannot be created, db stays null and the selection is handed on
            // without being recorded.
            db = null;
        }
        try {
            // Drops any selection left over from a previous pass before rebuilding it.
            if (Utils.selectImageList.size() > 0) {
                Utils.selectImageList.clear();
            }
            int maxIndex = Utils.instaPhoto.size();

            for (int i = 0; i < maxIndex; i++) {
                int value = Utils.instaPhoto.get(i).imgPos;
                // Only positive positions count as selected, because unselected items carry -1.
                if (value > 0) {
                    ImageSelect sImage = new ImageSelect();
                    // Uses the stored index id as this item's indexId and saves the next value. A
                    // stored 5 gives indexId 5 and leaves 6 for the next item, so ids keep rising
                    // across calls.
                    PreferenceManager.setIndexId((sImage.indexId = PreferenceManager.getIndexId()) + 1);
                    sImage.imgId = -1;
                    sImage.imgUri = Utils.instaPhoto.get(i).ImgUrl.toString();
                    sImage.cropIndex = -1;
                    sImage.isFb = true;
                    sImage.imgPos = value;
                    sImage.isDropBox = false;

                    if (db != null) {
                        db.addImageDetail(sImage);
                    }

                    Utils.selectImageList.add(sImage);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {

        }


        if (Utils.selectImageList.size() > 0) {
            if (Utils.instaPhoto.size() > 0) {
                Utils.instaPhoto.clear();
            }

            // Sorting by ascending imgPos puts the selection in its numbered order, so positions
            // 3, 1, 2 become 1, 2, 3.
            Collections.sort(Utils.selectImageList, new Comparator<ImageSelect>() {
                public int compare(ImageSelect s1, ImageSelect s2) {
                    return Integer.compare(s1.getImgPos(), s2.getImgPos());
                }
            });

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Intent intent = new Intent(FbMovieMakerActivity.this, SelectImageActivity.class);
            intent.putExtra("instaidx", 1);
            // NEW_TASK together with CLEAR_TASK starts the next screen as the root of a fresh task
            // and removes the existing activities from the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Toast.makeText(pageContext, "Select At Least One Image", Toast.LENGTH_SHORT).show();
        }


    }

    private void initImageLoader() {
        // Images are cached in memory and on disk, decoded as RGB_565 at two bytes per pixel, and
        // faded in over 400 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(options)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }

    private boolean hasPhotoPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Returns true only when a token exists and its granted permissions include user_photos.
        return accessToken != null && accessToken.getPermissions().contains("user_photos");
    }

    @Override
    protected void onDestroy() {
        // Removes the keep-screen-on flag that onCreate added.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
