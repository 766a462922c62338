/*
 * Static getters and setters over one private SharedPreferences file, each with a fixed key and
 * default, plus frame sizes that are computed from the screen, not stored. Setters use apply(), so
 * they return at once and reach disk later. init must run before any stored value is read or
 * written, because prefs starts null.
 */
package com.syralor.birthdayvideomaker.tovideo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** The app's settings, one SharedPreferences file; {@link #init} is called when the app starts. */
public class PreferenceManager {
    /**
     * Null until init; every stored getter and setter dereferences it.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("birthdayvideomaker", Context.MODE_PRIVATE);
    }

    public static String getImageMode() {
        // Returns "square" when no mode was ever saved.
        return prefs.getString("imagemode", "square");
    }

    public static void setImageMode(String mode) {
        prefs.edit().putString("imagemode", mode).apply();
    }

    /**
     * The frame sizes are even, as the video encoder needs, and fit the screen's shorter side, so
     * they stay the same when a screen turns to landscape.
     */
    public static int getSquareWidth() {
        // Halving, then doubling with integer division clears the lowest bit: a 1081-pixel shorter
        // side gives 1080.
        return shorterSide() / 2 * 2;
    }

    public static int getPortraitHeight() {
        return getSquareWidth();
    }

    public static int getPortraitWidth() {
        // Three quarters of the shorter side, made even: 1080 * 3 = 3240, / 8 = 405, * 2 = 810;
        // 1081 also gives 810.
        return shorterSide() * 3 / 8 * 2;
    }

    private static int shorterSide() {
        // Uses system resources, so these sizes need no Context and work before init.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static int getIndexId() {
        return prefs.getInt("indexid", 0);
    }

    public static void setIndexId(int indexId) {
        prefs.edit().putInt("indexid", indexId).apply();
    }

    /**
     * Each stored counter reads as 0 until it is first set.
     */
    public static int getCounter() {
        return prefs.getInt("counter", 0);
    }

    public static void setCounter(int counter) {
        prefs.edit().putInt("counter", counter).apply();
    }

    public static int getShowCaseCounter() {
        return prefs.getInt("showcasecounter", 0);
    }

    public static void setShowCaseCounter(int counter) {
        prefs.edit().putInt("showcasecounter", counter).apply();
    }

    public static boolean getIsMusic() {
        return prefs.getBoolean("ismusic", false);
    }

    public static void setIsMusic(boolean isMusic) {
        prefs.edit().putBoolean("ismusic", isMusic).apply();
    }

    public static String getFbUserName() {
        return prefs.getString("fbusername", "");
    }

    public static void setFbUserName(String name) {
        prefs.edit().putString("fbusername", name).apply();
    }

    public static String getInstaUserName() {
        return prefs.getString("instausername", "");
    }

    public static void setInstaUserName(String name) {
        prefs.edit().putString("instausername", name).apply();
    }
}
