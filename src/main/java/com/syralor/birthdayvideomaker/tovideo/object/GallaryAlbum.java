/*
 * Mutable record of a bucket's name and id, one image Uri and id, and a count.
 */
package com.syralor.birthdayvideomaker.tovideo.object;

import android.net.Uri;

public class GallaryAlbum {
    public String bucketName;
    public String bucketId;
    public Uri imgUri;
    public int imgId;
    public int count;
}
