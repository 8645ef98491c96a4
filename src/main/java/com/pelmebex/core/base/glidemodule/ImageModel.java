package com.pelmebex.core.base.glidemodule;

import com.pelmebex.core.util.AppUtil;

/**
 * Image url resized to the view's width, as webp (Android 4.0 and up).
 */
public class ImageModel extends BaseImageModel {

    public ImageModel(String url) {
        super(url);
    }

    @Override
    protected String resizeQuery(int width) {
        return AppUtil.buildImageQuery(width, true);
    }
}
