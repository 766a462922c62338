/*
 * Home screen that asks for both storage permissions when either is missing, keeps
 * Utils.isPermission in step with the actual grants, starts loading the shared interstitial and
 * sends all seven buttons through one onClick. Create Video and Facebook Photos both first empty
 * the static selection state in Utils, so picks from an earlier video do not carry into the new
 * one. The Facebook idea screen receives the bounds of the current calendar year as millisecond
 * extras.
 */
package com.syralor.birthdayvideomaker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syralor.birthdayvideomaker.tovideo.activity.AlbumListActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.DraftActivity;
import com.syralor.birthdayvideomaker.tovideo.activity.SettingsActivity;
import com.syralor.birthdayvideomaker.tovideo.facebook.AlbumWithImageList;
import com.syralor.birthdayvideomaker.tovideo.facebook.FbMainActivity;
import com.syralor.birthdayvideomaker.tovideo.facebook.ImageDetail;
import com.syralor.birthdayvideomaker.tovideo.fragment.MyVideoActivity;
import com.syralor.birthdayvideomaker.tovideo.ideas.FbMovieMakerActivity;
import com.syralor.birthdayvideomaker.tovideo.ideas.InstaMovieMakerActivity;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

import java.util.Calendar;

/** The home screen: every part of the app starts here. */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Display width in pixels, refreshed by each onCreate; zero until the first one runs.
     */
    public static int width;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        width = getResources().getDisplayMetrics().widthPixels;
        // Set before any request, so the flag is already right when both permissions were granted
        // earlier; a refused request leaves it false.
        Utils.isPermission = isGranted();
        if (!Utils.isPermission) {
            // The answer arrives in onRequestPermissionsResult, which does not check request code
            // 1.
            requestPermissions(STORAGE, 1);
        }
        Glob.FacebookAd(getApplicationContext());
        int[] buttons = {R.id.btnCreateVideo, R.id.btnMyVideos, R.id.btnMyDrafts, R.id.btnFacebookPhotos,
                R.id.btnFacebookIdea, R.id.btnInstagramIdea, R.id.btnSettings};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Returns false at the first permission not granted, so the result is true only when both are
     * held.
     */
    private boolean isGranted() {
        for (String permission : STORAGE) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-reads the real grants rather than grantResults, so granting only one of the two still
        // gives false.
        Utils.isPermission = isGranted();
    }

    /** A new video starts from empty selection lists, with no photo picked in the Facebook albums kept. */
    private static void startNewVideo() {
        Utils.selectImageList.clear();
        Utils.editImageList.clear();
        Utils.buckets.clear();
        Utils.noOfPics = 0;
        // The loaded albums stay in Utils.albumimage; only each album's count and each photo's
        // imgPos are reset.
        for (AlbumWithImageList album : Utils.albumimage) {
            album.count = 0;
            for (ImageDetail photo : album.imageData) {
                photo.imgPos = -1;
            }
        }
    }

    /** Create video: a new video, with the album list opening from the touched button. */
    public static void createVideo(Activity activity, View button) {
        startNewVideo();
        int[] location = new int[2];
        button.getLocationOnScreen(location);
        // x becomes the horizontal centre of the button while y stays at its top edge; a button at
        // x 100 that is 200 px wide gives x 200.
        location[0] += button.getWidth() / 2;
        AlbumListActivity.startAlbumListFromLocation(location, activity, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCreateVideo:
                createVideo(this, v);
                break;
            case R.id.btnMyVideos:
                startActivity(new Intent(this, MyVideoActivity.class));
                break;
            case R.id.btnMyDrafts:
                startActivity(new Intent(this, DraftActivity.class));
                break;
            case R.id.btnFacebookPhotos:
                // Same reset as Create Video, but no start point is passed to the next screen.
                startNewVideo();
                startActivity(new Intent(this, FbMainActivity.class));
                break;
            case R.id.btnFacebookIdea:
                // This year's photos.
                Calendar start = Calendar.getInstance();
                // Midnight on January 1 of the current year; set(...) leaves the milliseconds
                // alone, so the next line clears them.
                start.set(start.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
                start.set(Calendar.MILLISECOND, 0);
                Calendar end = (Calendar) start.clone();
                end.add(Calendar.YEAR, 1);
                // edate is one millisecond before next January 1, the last instant of December 31,
                // so both ends of the range are inclusive.
                startActivity(new Intent(this, FbMovieMakerActivity.class)
                        .putExtra("sdate", start.getTimeInMillis())
                        .putExtra("edate", end.getTimeInMillis() - 1)
                        .putExtra("type", "year"));
                break;
            case R.id.btnInstagramIdea:
                startActivity(new Intent(this, InstaMovieMakerActivity.class).putExtra("type", "all"));
                break;
            case R.id.btnSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }
}
