/*
 * Holds one image's URL and picture strings plus a selection position, which starts at -1.
 */
package com.syralor.birthdayvideomaker.tovideo.dropbox;

public class DropImageDetail
{
    public String ImgUrl;
    public String ImgPicture;
    public int imgPos = -1;
}
