package com.pelmebex.core.base.glidemodule;

/**
 * The image url builder that appends "_x.jpg" to the file name.
 */
public class LargeImageUrl implements ImageUrlBuilder {

    private String fileName;

    public LargeImageUrl(String fileName){
        this.fileName = fileName;
    }

    /**
     * Size is ignored: "photo" becomes "photo_x.jpg".
     */
    @Override
    public String buildUrl(int width, int height) {
        return String.format("%s_x.jpg", fileName);
    }
}
