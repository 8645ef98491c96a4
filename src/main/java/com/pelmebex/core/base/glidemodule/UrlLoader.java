package com.pelmebex.core.base.glidemodule;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;

/**
 * Glide loader for converting {@link ImageUrlBuilder} to {@link InputStream} using default generated url.
 */
public class UrlLoader extends BaseGlideUrlLoader<ImageUrlBuilder> {

    /**
     * The default factory for creating {@link UrlLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<ImageUrlBuilder, InputStream> {

        @Override
        public ModelLoader<ImageUrlBuilder, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Each UrlLoader wraps the GlideUrl-to-InputStream loader taken from factories.
            // GlideModuleConfig registers VolleyUrlLoader for that pair, so built URLs are fetched
            // through Volley.
            return new UrlLoader(factories.buildModelLoader(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public UrlLoader(Context context) {
        super(context);
    }

    public UrlLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
        super(concreteLoader, null);
    }

    /**
     * The URL comes from the model with the requested size; the builders shown ignore the size.
     */
    @Override
    protected String getUrl(ImageUrlBuilder model, int width, int height) {
        return buildUrl(model, width, height);
    }

    protected String buildUrl(ImageUrlBuilder urlBuilder, int width, int height) {
        return urlBuilder.buildUrl(width, height);
    }
}
