package com.pelmebex.core.util;

import android.graphics.Bitmap;

/**
 * Shrinks picked photos before they are shown and uploaded.
 */
public class BitmapScaler {

    /** Longest edge of a scaled picture, in pixels. */
    private static final int MAX_EDGE = 720;

    /**
     * A copy whose longest edge is at most MAX_EDGE, keeping the aspect ratio; smaller pictures
     * come back unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longest = Math.max(width, height);
        if (longest <= MAX_EDGE) {
            return bitmap;
        }
        float ratio = (float) MAX_EDGE / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)),
                Math.max(1, Math.round(height * ratio)), true);
    }
}
