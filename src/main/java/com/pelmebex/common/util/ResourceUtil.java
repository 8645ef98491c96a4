package com.pelmebex.common.util;

import com.pelmebex.common.DoubleBallApplication;

/**
 * Reads resources through the application context, for code that has no context at hand; the
 * application must have been created.
 */
public class ResourceUtil {

    public static String getString(int resId) {
        return DoubleBallApplication.getInstance().getString(resId);
    }

    /**
     * The dimension in pixels.
     */
    public static float getDimension(int resId) {
        return DoubleBallApplication.getInstance().getResources().getDimension(resId);
    }
}
