package com.syralor.birthdayvideomaker;

import android.app.Application;

import com.syralor.birthdayvideomaker.tovideo.utils.PreferenceManager;

/** Gives the static PreferenceManager its context before any screen starts. */
public class BirthdayApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created, so every screen finds
        // PreferenceManager ready.
        PreferenceManager.init(this);
    }
}
