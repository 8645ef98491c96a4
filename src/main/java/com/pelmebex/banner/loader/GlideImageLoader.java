/*
 * Loads an image from any path Glide accepts as a bitmap, puts it into the given ImageView, and
 * then calls the callback to report that the image is ready.
 */
package com.pelmebex.banner.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelmebex.banner.listener.OnClickListener;

public class GlideImageLoader extends BaseImageLoader {
    @Override
    public void load(Context context, Object path, final ImageView imageView, final OnClickListener callback) {
        // Uses the application context, so the request is tied to the application's lifecycle and
        // not to a single screen.
        Glide.with(context.getApplicationContext())
                .load(path)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                        // The callback runs only from onResourceReady, after the bitmap is set,
                        // and never when loading fails.
                        if (callback != null) {
                            callback.onClick();
                        }
                    }
                });
    }
}
