package com.pelmebex.core.base.glidemodule;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Sets cache sizes and registers the Volley-backed loaders.
 */
public class GlideModuleConfig implements GlideModule {

    /**
     * Disk cache is 1024 * 1024 * 100 = 104,857,600 bytes under "glide_cache". Memory cache and
     * bitmap pool each get one eighth of the max heap: 32 MB of a 256 MB heap.
     */
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //Disk Cache
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide_cache", 1024 * 1024 * 100));
        //RAM cache
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        //Bitmap pool
        builder.setBitmapPool(new LruBitmapPool(memoryCacheSize));
        //prefer ARGB_8888 color if possible
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // GlideUrl models are fetched through the shared Volley queue. ImageUrlBuilder models are first
        // turned into URLs by UrlLoader.
        registry.register(GlideUrl.class, InputStream.class, new VolleyUrlLoader.Factory(context));
        registry.register(ImageUrlBuilder.class, InputStream.class, new UrlLoader.Factory());
    }
}
