/*
 * Static lists and fields that several screens read and write in place, plus display and network
 * helpers. Nothing in this class clears, copies or synchronizes them, so all callers see one
 * shared instance for the life of the process.
 */
package com.syralor.birthdayvideomaker.tovideo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syralor.birthdayvideomaker.images.editpack.IEditImageInfo;
import com.syralor.birthdayvideomaker.tovideo.dropbox.DropImageDetail;
import com.syralor.birthdayvideomaker.tovideo.dropbox.SelectListObject;
import com.syralor.birthdayvideomaker.tovideo.facebook.AlbumWithImageList;
import com.syralor.birthdayvideomaker.tovideo.instagram.InstaImageDetail;
import com.syralor.birthdayvideomaker.tovideo.object.ImageSelect;
import com.syralor.birthdayvideomaker.tovideo.object.SelectBucketImage;

import java.util.ArrayList;

/** The state shared by the screens of one video, and small helpers. */
public class Utils {
    /**
     * CustomViewPagerAdapter takes its page count from selectImageList, so changing this list
     * changes the number of preview pages.
     */
    public static ArrayList<ImageSelect> selectImageList = new ArrayList<ImageSelect>();
    public static ArrayList<IEditImageInfo> editImageList = new ArrayList<IEditImageInfo>();
    public static ArrayList<SelectBucketImage> buckets = new ArrayList<SelectBucketImage>();
    public static ArrayList<AlbumWithImageList> albumimage = new ArrayList<AlbumWithImageList>();
    public static ArrayList<InstaImageDetail> instaPhoto = new ArrayList<InstaImageDetail>();
    public static ArrayList<DropImageDetail> dropPhoto = new ArrayList<DropImageDetail>();
    public static ArrayList<String> arrlink = new ArrayList<String>();
    public static ArrayList<SelectListObject> arraySelList = new ArrayList<SelectListObject>();
    public static ArrayList<Integer> adPositions = new ArrayList<Integer>();

    public static int noOfPics = 0;
    /** -1: no filter. */
    public static int filterIndex = -1;
    /** Drawable id of the theme overlay, 0: none. */
    public static int themeResId = 0;
    public static boolean isPermission = false;
    /**
     * Unassigned longs, so 0 until a caller sets them.
     */
    public static long startDate;
    public static long endDate;
    public static String condition = "";

    public static int dpToPx(int dp) {
        // Scales dp by the display density and rounds: 8 dp at density 2.75 gives 22 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        // Width in pixels of the display in its current orientation, taken from system resources,
        // not a window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
