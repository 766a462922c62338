package com.syralor.birthdayvideomaker;

import android.content.Context;

import com.facebook.ads.InterstitialAd;
import com.syralor.birthdayvideomaker.tovideo.utils.Utils;

/** Ad placements and the interstitial shared by the screens. */
public class Glob {
    public static String fb_Native_Banner = "fb_native_banner_placement";
    public static String fb_Native = "fb_native_placement";
    public static String fb_Interstitial = "fb_interstitial_placement";
    public static String Native_Small = "admob_native_small_unit";
    public static String Banner = "admob_banner_unit";

    /**
     * Replaced on every FacebookAd call, so screens must read this field again rather than keep
     * the old instance.
     */
    public static InterstitialAd FbinterstitialAd;

    /** Loads the next interstitial; screens show it only once it has loaded. */
    public static void FacebookAd(Context context) {
        // The application context is passed in from MainActivity, so the ad does not hold on to a
        // screen.
        FbinterstitialAd = new InterstitialAd(context, fb_Interstitial);
        FbinterstitialAd.loadAd();
    }

    /**
     * Only an alias for Utils.isInternetConnected.
     */
    public static boolean isOnline(Context context) {
        return Utils.isInternetConnected(context);
    }
}
