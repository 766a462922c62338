package com.syralor.birthdayvideomaker;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

/** The home screen: every part of the app starts here. */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    public static int width;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        width = getResources().getDisplayMetrics().widthPixels;
        Utils.isPermission = isGranted();
        if (!Utils.isPermission) {
            requestPermissions(STORAGE, 1);
        }
        Glob.FacebookAd(getApplicationContext());
    }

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
        Utils.isPermission = isGranted();
    }

    @Override
    public void onClick(View v) {
    }
}
