package com.pelmebex.banner.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.e.b.g;
import com.bumptech.glide.g_2;
import com.pelmebex.banner.listener.OnClickListener;

public class BannerIndicator extends BaseImageLoader {
    @Override
    public void load(Context context, Object url, final ImageView imageView, final OnClickListener listener) {

        // Loads with the application context, so the request is not bound to the caller's
        // lifecycle.
        g_2.b(context.getApplicationContext()).a(url).h().a(new g<Bitmap>() {
            @Override
            public void a(Bitmap resource, com.bumptech.glide.e.a.c<? super Bitmap> glideAnimation) {
                imageView.setImageBitmap(resource);

                if (listener != null) {
                    // Fires once the bitmap is set, not on a user tap.
                    listener.onClick();
                }
            }
        });
    }
}
