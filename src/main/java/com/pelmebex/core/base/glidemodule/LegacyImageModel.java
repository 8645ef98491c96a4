package com.pelmebex.core.base.glidemodule;

import com.pelmebex.core.util.AppUtil;

/**
 * Image url resized to the view's width, in the original format (below Android 4.0, no webp).
 */
public class LegacyImageModel extends BaseImageModel {

    public LegacyImageModel(String url) {
        super(url);
    }

    @Override
    protected String resizeQuery(int width) {
        return AppUtil.buildImageQuery(width, false);
    }
}
