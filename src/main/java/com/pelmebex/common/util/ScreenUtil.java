package com.pelmebex.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screen size in pixels, and a file cache for the last shown ad image.
 */
public class ScreenUtil {

    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Writes the bitmap as a PNG into the app cache directory; a failure is only logged.
     */
    public static void cacheBitmap(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(context.getCacheDir(), "ad_dialog_image.png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
