/*
 * Holds a video's name, file path, Uri and isAd flag; the constructor sets all four, and the
 * public fields stay writable.
 */
package com.syralor.birthdayvideomaker.tovideo.object;

import android.net.Uri;

public class MyVideo {
    public String name;
    public String videoPath;
    public Uri videoUri;
    public boolean isAd;

    public MyVideo(String name, String videoPath, Uri videoUri, boolean isAd) {
        this.name = name;
        this.videoPath = videoPath;
        this.videoUri = videoUri;
        this.isAd = isAd;
    }
}
