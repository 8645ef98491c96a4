/*
 * Image loader that fetches any Glide-loadable source as a bitmap into a given ImageView, then
 * notifies an optional listener.
 */
package com.pelmebex.banner.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelmebex.banner.listener.OnClickListener;

public class BannerIndicator extends BaseImageLoader {
    @Override
    public void load(Context context, Object url, final ImageView imageView, final OnClickListener listener) {

        // Using the application context keeps the request off any Activity lifecycle.
        Glide.with(context.getApplicationContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                imageView.setImageBitmap(resource);

                // Called only from onResourceReady, after the image is set, so a failed load never
                // notifies it.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }
}
