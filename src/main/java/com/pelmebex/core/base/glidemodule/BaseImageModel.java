package com.pelmebex.core.base.glidemodule;

/**
 * An image url that UrlLoader asks for in the size of the view, through the image server's
 * resize query (imageView2).
 */
public abstract class BaseImageModel implements ImageUrlBuilder {
    protected final String url;

    public BaseImageModel(String url) {
        this.url = url;
    }

    /**
     * The resize query for the given width, or "" when the size is not known.
     */
    protected abstract String resizeQuery(int width);

    @Override
    public String buildUrl(int width, int height) {
        return width > 0 ? url + resizeQuery(width) : url;
    }
}
