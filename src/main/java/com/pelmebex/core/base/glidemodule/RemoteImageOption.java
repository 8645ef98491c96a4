package com.pelmebex.core.base.glidemodule;

import com.pelmebex.core.util.AppUtil;

/**
 * The thumbnail of a picture: the url resized to the view's width.
 */
public class RemoteImageOption implements IBitmapOptionReady {
    private final String url;

    public RemoteImageOption(String url) {
        this.url = url;
    }

    @Override
    public String buildUrl(int width, int height) {
        return width > 0 ? url + AppUtil.getResizedImageParams(width) : url;
    }
}
