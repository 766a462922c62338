/*
 * Mutable image record with id, Uri and pixel size; imgPos starts at -1 until assigned.
 */
package com.syralor.birthdayvideomaker.tovideo.object;

import android.net.Uri;

public class AlbumImageSelect {
    public Uri imgUri;
    public int imgId;
    public int imgPos = -1;
    public int width;
    public int height;
}
