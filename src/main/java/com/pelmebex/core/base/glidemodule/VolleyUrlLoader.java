/*
 * Glide model loader for GlideUrl that gives each load a new VolleyDataFetcher with its own fresh
 * future. GlideModuleConfig registers its Factory, so plain URLs and URLs built by UrlLoader both
 * go through Volley. A Factory created from a Context uses one RequestQueue per process, built on
 * first use.
 */
package com.pelmebex.core.base.glidemodule;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

public class VolleyUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    private final RequestQueue requestQueue;
    private final RequestCreator requestCreator;

    public VolleyUrlLoader(RequestQueue requestQueue, RequestCreator creator) {
        this.requestQueue = requestQueue;
        requestCreator = creator;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Width and height are not used; the URL alone decides the request.
        return new VolleyDataFetcher(requestQueue, model, SyncResponseFuture.<InputStream>create(),
                requestCreator);
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private RequestQueue     requestQueue;
        private final RequestCreator requestCreator;
        private static RequestQueue sharedQueue = null;

        /**
         * Double-checked creation: the queue is built from the first Context passed in and reused
         * by every later Factory made from a Context.
         */
        private static RequestQueue getSharedQueue(Context context) {
            if (sharedQueue == null) {
                synchronized (Factory.class) {
                    // Check again in case sharedQueue was created while we were waiting for the lock
                    if (sharedQueue == null) {
                        sharedQueue = Volley.newRequestQueue(context);
                    }
                }
            }
            return sharedQueue;
        }

        public Factory(Context context) {
            this(getSharedQueue(context));
        }

        /**
         * Uses defaultCreator, whose requests are GETs carrying the GlideUrl's headers.
         */
        public Factory(RequestQueue queue) {
            this(queue, VolleyDataFetcher.defaultCreator);
        }

        public Factory(RequestQueue queue, RequestCreator creator) {
            requestCreator = creator;
            requestQueue = queue;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory genericLoaderFactory) {
            return new VolleyUrlLoader(requestQueue, requestCreator);
        }

        @Override
        public void teardown() {
        }
    }
}
