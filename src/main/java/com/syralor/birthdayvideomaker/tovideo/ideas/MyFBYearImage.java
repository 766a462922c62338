/*
 * Holds a list of FbYearImageDetail records in the public imageData field.
 */
package com.syralor.birthdayvideomaker.tovideo.ideas;

import java.util.ArrayList;

public class MyFBYearImage {
	public ArrayList<FbYearImageDetail> imageData;
}
