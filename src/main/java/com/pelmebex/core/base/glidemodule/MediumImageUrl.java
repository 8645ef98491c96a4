/*
 * Appends "_m.jpg" to the given file name; width and height are not used, so every size maps to
 * one URL.
 */
package com.pelmebex.core.base.glidemodule;

public class MediumImageUrl implements ImageUrlBuilder {
    private String fileName;

    public MediumImageUrl(String fileName){
        this.fileName = fileName;
    }

    @Override
    public String buildUrl(int width, int height) {
        return String.format("%s_m.jpg", fileName);
    }
}
