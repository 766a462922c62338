/*
 * Mutable holder pairing an image id and Uri with two int position fields.
 */
package com.syralor.birthdayvideomaker.tovideo.object;

import android.net.Uri;

public class AlbumImage {
    public int imgId;
    public Uri imgUri;
    public int imgPos;
    public int index;
}
