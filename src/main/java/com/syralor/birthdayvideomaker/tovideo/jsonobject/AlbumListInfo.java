/*
 * Gson maps the answer's "data" array to albuminfo, and each element's "id" and "name" to AlbumId
 * and AlbumName.
 */
package com.syralor.birthdayvideomaker.tovideo.jsonobject;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson target of the Graph "/me/albums" answer.
 */
public class AlbumListInfo {
    @SerializedName("data")
    public ArrayList<AlbumInfo> albuminfo;

    public static class AlbumInfo {
        @SerializedName("id")
        public String AlbumId;
        @SerializedName("name")
        public String AlbumName;
    }
}
