package com.pelmebex.core.base.glidemodule;

/**
 * The original picture at its url, whatever the view's size.
 */
public class CachedImageOption implements IBitmapOptionReady {
    private final String url;

    public CachedImageOption(String url) {
        this.url = url;
    }

    @Override
    public String buildUrl(int width, int height) {
        return url;
    }
}
