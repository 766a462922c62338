/*
 * One photo's URLs and selection order; imgPos -1 means unselected.
 */
package com.syralor.birthdayvideomaker.tovideo.facebook;

public class ImageDetail
{
	public String ImgPicture;
	public String ImgUrl;
	public int imgPos=-1;
}
