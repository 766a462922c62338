/*
 * Pairs an integer position with an image URI string in package-private fields.
 */
package com.syralor.birthdayvideomaker.tovideo.dropbox;

public class SelectListObject
{
    int pos;
    String imgUri;
}
