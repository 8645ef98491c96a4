/*
 * Static helpers over two private SharedPreferences files. Strings go to "cache", while ints,
 * longs and booleans go to "cache_int", so a key written by putString is not seen by the numeric
 * getters. Getters return "", 0 or false for missing keys, and the unsuffixed getters forward to
 * the versions ending in 2. The class also reports the last known location and decodes an image
 * file scaled down to fit a box. For the image, ImageSizeUtil gives the target size and
 * calculateInSampleSize keeps memory low before the final exact scale.
 */
package com.pelmebex.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;

public class CacheUtil {

    /**
     * Strings live in the "cache" file, separate from the file that putInt, putLong and putBoolean
     * use.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }

    public static void remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
        editor.commit();
    }

    /**
     * 获取cache中的值
     */
    public static String getString2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Ints, longs and booleans share the cache_int file, so one key name must keep one type. On
     * Android, reading a key as a different type than it was written with throws
     * ClassCastException.
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
        editor.commit();
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
        editor.commit();
    }

    /**
     * Returns 0 when the key is absent.
     */
    public static long getLong2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    public static int getInt2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }


    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        editor.commit();
    }

    public static boolean getBoolean2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }


    // The same getters under the names other pages call them by.

    public static String getString(Context context, String key) {
        return getString2(context, key);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean2(context, key);
    }

    public static int getInt(Context context, String key) {
        return getInt2(context, key);
    }

    /**
     * Same file as getInt2, but the caller chooses the value returned for a missing key.
     */
    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences("cache_int", Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    /**
     * Uses the fix the provider already cached and never requests a new one. With no cached fix
     * the result is "0.0,0.0". Longitude comes before latitude in the returned string.
     */
    public static String getLocation(Context context) {
        double _Longitude = 0.0;
        double _Latiude = 0.0;
        // 使用GPS定位精度较高，可以采用
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // When GPS is enabled the network provider is not consulted at all, even if GPS has no
        // cached fix.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                _Latiude = location.getLatitude();
                _Longitude = location.getLongitude();
            }
        } else {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                _Latiude = location.getLatitude();
                _Longitude = location.getLongitude();
            }
        }
        return _Longitude + "," + _Latiude;
    }

    /**
     * Finds the largest power of two that keeps both sides of the subsampled image above the
     * requested size. Example: raw 4000x3000 with a request of 1000x750 gives halves of 2000x1500.
     * At sample size 1 both halves are still larger, so it doubles to 2. At 2, 1000 is not above
     * 1000, so the loop stops and returns 2, which decodes at 2000x1500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * createScaledBitmap may return the same object when the size already matches, so the source
     * is recycled only when a new bitmap was made. Callers must not use the passed bitmap
     * afterwards.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, final int reqWidth, final int reqHeight) {
        Bitmap target = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
        if (bitmap != target)
            bitmap.recycle();
        return target;
    }

    /**
     * Works in three passes: bounds only, then a subsampled decode, then an exact scale to the
     * size ImageSizeUtil fits inside maxWidth by maxHeight with the aspect ratio kept. Returns
     * null when the real decode fails.
     */
    public static Bitmap decodeSampledBitmap(Context context,String filePath, int maxWidth, int maxHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel data is
        // loaded.
        BitmapFactory.decodeFile(filePath, options);
        int rawWidth = options.outWidth;
        int rawHeight = options.outHeight;

        ImageSizeUtil sizeUtil=new ImageSizeUtil(context);
        sizeUtil.fitSize(rawWidth,rawHeight,maxWidth,maxHeight);
        int expectWidth=sizeUtil.getWidth();
        int expectHeight=sizeUtil.getHeight();

        // The sample size must be set before the real decode so a large image is never loaded at
        // full size. The power of two keeps the decoded image at least about the target size, so
        // the final scale only shrinks.
        options.inSampleSize = calculateInSampleSize(options, expectWidth, expectHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap=BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null)
            return null;
        return scaleBitmap(bitmap,expectWidth,expectHeight);
    }
}
