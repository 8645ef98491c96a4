/*
 * Builds an image URL for a requested width and height; UrlLoader calls it.
 */
package com.pelmebex.core.base.glidemodule;

public interface ImageUrlBuilder {

    String buildUrl(int width, int height);
}
