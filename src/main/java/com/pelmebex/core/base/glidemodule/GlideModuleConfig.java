package com.pelmebex.core.base.glidemodule;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

import java.io.InputStream;

/**
 * Sets cache sizes and registers the Volley-backed loaders.
 */
public class GlideModuleConfig implements com.bumptech.glide.module.a {

    /**
     * Disk cache is 1024 * 1024 * 100 = 104,857,600 bytes under "glide_cache". Memory cache and
     * bitmap pool each get one eighth of the max heap: 32 MB of a 256 MB heap.
     */
    @Override
    public void a(Context context, GlideBuilder builder) {
        //Disk Cache
        builder.a(new InternalCacheDiskCacheFactory(context, "glide_cache", 1024 * 1024 * 100));
        //RAM cache
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        builder.a(new com.bumptech.glide.load.engine.cache.f(memoryCacheSize));
        //Bitmap pool
        builder.a(new com.bumptech.glide.load.engine.a.f(memoryCacheSize));
        //prefer ARGB_8888 color if possible
        builder.a(a_2.PREFER_ARGB_8888);
    }

    @Override
    public void a(Context context, g_2 registry) {
        // c models are fetched through the shared Volley queue. ImageUrlBuilder models are first
        // turned into URLs by UrlLoader.
        registry.a(com.bumptech.glide.load.model.c.class, InputStream.class, new VolleyUrlLoader.Factory(context));
        registry.a(ImageUrlBuilder.class, InputStream.class, new UrlLoader.Factory());
    }
}
