/*
 * Holds one fetched photo's URLs, creation time and like count for sorting.
 */
package com.syralor.birthdayvideomaker.tovideo.ideas;

public class FbYearImageDetail {
	public String ImgUrl;
	public String CreatedTime;
	public int LikeCount=0;
	public String ImgPicture;

	public int getLikeCount(){
		return LikeCount;
	}
 }
