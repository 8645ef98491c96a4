/*
 * Computes a width and height that keep an image's aspect ratio and fit inside a maximum box;
 * fitSize stores the result, and getWidth and getHeight read it back. For example, 4000x3000
 * fitted into 1000x1000 has aspect 1.33 > 1, giving width 1000 and height 750. A taller image such
 * as 3000x4000 instead fixes height at 1000 and gives width 750.
 */
package com.pelmebex.core.util;

import android.content.Context;

public class ImageSizeUtil {

    private int width;
    private int height;

    private int defaultSize;

    public ImageSizeUtil(Context context) {
        defaultSize = AppUtil.dpToPx(context, 200f);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void fitSize(int imageWidth, int imageHeight, int maxWidth, int maxHeight) {
        float imageAspect = imageWidth * 1f / imageHeight;
        float maxAspect = maxWidth * 1f / maxHeight;

        if (imageAspect > maxAspect) {
            width = maxWidth;
            height = (int) (width / imageAspect);
        } else if (imageAspect == maxAspect) {
            width = maxWidth;
            height = maxHeight;
        } else {
            height = maxHeight;
            width = (int) (height * imageAspect);
        }
    }

}
