package com.syralor.birthdayvideomaker.tovideo.object;

import android.net.Uri;

public class MyVideo {
    public String name;
    public String videoPath;
    public Uri videoUri;
    public boolean isAdd;

    public MyVideo(String name, String videoPath, Uri videoUri, boolean isAdd) {
        this.name = name;
        this.videoPath = videoPath;
        this.videoUri = videoUri;
        this.isAdd = isAdd;
    }
}
