/*
 * Holds one Instagram photo's two image address strings and an int position.
 */
package com.syralor.birthdayvideomaker.tovideo.instagram;

public class InstaImageDetail {
    public String ImgUrl;
    public String ImgPicture;
    public int imgPos;
}
