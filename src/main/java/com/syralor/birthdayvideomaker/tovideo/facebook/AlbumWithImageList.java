package com.syralor.birthdayvideomaker.tovideo.facebook;

import java.util.ArrayList;

/**
 * A Facebook album with its photos; count holds how many of them are selected.
 */
public class AlbumWithImageList
{
    public String albumId;
    public String albumName;
    public ArrayList<ImageDetail> imageData;
    public int count = 0;
}
