/*
 * Compresses an image file with fixed settings: at most 1080×1920, JPEG at quality 80, ARGB_8888.
 * The work is done by BitmapCompressor.compressToFile, which writes into a "Compressor" folder
 * under the app cache directory. One shared instance is created lazily by getInstance.
 */
package com.pelmebex.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class Compressor {

    private Context context;
    private float maxWidth = 1080f;
    private float maxHeight = 1920f;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;
    private int quality = 80;
    private String cachePath;

    private Compressor(Context context) {
        this.context = context;
        // The cache path comes from the context of the first construction, and the shared instance
        // keeps it for its whole life.
        cachePath = this.context.getCacheDir().getPath() + File.separator + "Compressor";
    }

    /**
     * 获得压缩对象
     *
     * @param context 上下文
     * @return Compressor对象
     */
    public static Compressor getInstance(Context context) {
        // Double-checked locking on a volatile field creates at most one instance, so every later
        // call ignores its context argument.
        if (instance == null) {
            synchronized (Compressor.class) {
                if (instance == null) {
                    instance = new Compressor(context);
                }
            }
        }
        return instance;
    }

    private static volatile Compressor instance;


    public static class Builder {
        private Compressor compressor;

        public Builder(Context context) {
            compressor = new Compressor(context);
        }
    }

    /**
     * 压缩图片
     *
     * @param imageFile 图片文件
     * @return 返回压缩后的图片文件
     */
    public File compressFile(File imageFile) {
        return BitmapCompressor.compressToFile(context, Uri.fromFile(imageFile), maxWidth, maxHeight,
                format, config, quality, cachePath);
    }
}
