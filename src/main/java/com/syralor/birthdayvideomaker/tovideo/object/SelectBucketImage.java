/*
 * Groups a bucket id with its list of selected images and an int count.
 */
package com.syralor.birthdayvideomaker.tovideo.object;

import java.util.ArrayList;

public class SelectBucketImage {
    public String bucketId;
    public ArrayList<AlbumImageSelect> images;
    public int count;
}
