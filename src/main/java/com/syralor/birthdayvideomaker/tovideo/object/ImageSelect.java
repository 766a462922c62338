/*
 * Mutable record of one selected image whose seven public fields each have a plain getter. The
 * image Uri is kept as a String, and the two boolean getters are named getIsFb and getIsDropBox.
 */
package com.syralor.birthdayvideomaker.tovideo.object;

public class ImageSelect {
    public int indexId;
    public int imgId;
    public String imgUri;
    public int cropIndex;
    public boolean isFb;
    public int imgPos;
    public boolean isDropBox;

    public int getIndexId() {
        return indexId;
    }

    public int getImgId() {
        return imgId;
    }

    public String getImgUri() {
        return imgUri;
    }

    public int getCropIndex() {
        return cropIndex;
    }

    public boolean getIsFb() {
        return isFb;
    }

    public int getImgPos() {
        return imgPos;
    }

    public boolean getIsDropBox() {
        return isDropBox;
    }
}
