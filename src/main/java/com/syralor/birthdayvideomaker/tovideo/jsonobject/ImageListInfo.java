package com.syralor.birthdayvideomaker.tovideo.jsonobject;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson target of the Graph photo lists ("/{album}/photos", "/me/photos/uploaded"); a photo's
 * "likes" has the same "data" shape.
 */
public class ImageListInfo {
    /**
     * Gson leaves this null when the answer has no "data" field.
     */
    @SerializedName("data")
    public ArrayList<ImageInfo> imgInfo;

    public static class ImageInfo {
        @SerializedName("picture")
        public String ImgPicture;
        @SerializedName("source")
        public String ImgUrl;
        @SerializedName("created_time")
        public String CreatedTime;
        /**
         * The same class nests here; null when the photo's answer has no "likes".
         */
        @SerializedName("likes")
        public ImageListInfo Like;
    }
}
