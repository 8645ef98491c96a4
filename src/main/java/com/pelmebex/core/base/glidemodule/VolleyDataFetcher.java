/*
 * Glide data fetcher that downloads a GlideUrl through Volley and blocks the loading thread until
 * the body arrives. fetchStream builds a request through the RequestCreator and adds it to the
 * queue. It then records the request on the future so that cancel can reach it, and waits on the
 * future. The default ResponseRequest reports errors to the future through Volley's error
 * listener. It reports success through deliverBytes, which wraps the whole body in an in-memory
 * stream.
 */
package com.pelmebex.core.base.glidemodule;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class VolleyDataFetcher implements DataFetcher {
    /**
     * Default creator for {@link Request}.
     */
    public static final RequestCreator     defaultCreator = new RequestCreator() {
        @Override
        public Request<byte[]> createRequest(String url, SyncResponseFuture<InputStream> future,
                                             Request.Priority priority, Map<String, String> headers) {
            return new ResponseRequest(url, future, priority, headers);
        }
    };
    private final RequestQueue             requestQueue;
    private final GlideUrl model;
    private final RequestCreator requestCreator;
    private SyncResponseFuture<InputStream> responseFuture;

    public VolleyDataFetcher(RequestQueue requestQueue, GlideUrl model,
                             SyncResponseFuture<InputStream> future, RequestCreator creator) {
        this.requestQueue = requestQueue;
        this.model = model;
        requestCreator = creator;
        responseFuture = future;
        // A null future is replaced so that the fetcher always owns one to wait on.
        if (future == null) {
            responseFuture = SyncResponseFuture.create();
        }
    }

    public InputStream fetchStream(Priority priority) throws InterruptedException, ExecutionException {
        String url = model.toStringUrl();
        Request<byte[]> request = requestCreator.createRequest(url, responseFuture,
                toRequestPriority(priority), model.getHeaders());
        // The request is attached to the future after queueing, so a cancel that came earlier
        // still reaches it through setRequest. get() has no timeout, so this returns only on a
        // response, an error or a cancel.
        responseFuture.setRequest(requestQueue.add(request));
        return responseFuture.get();
    }

    @Override
    public void cleanup() {
        // Do nothing.
    }

    @Override
    public String getId() {
        // Glide's cache key for the URL serves as the fetcher id.
        return model.getCacheKey();
    }

    @Override
    public void cancel() {
        if (responseFuture != null) {
            responseFuture.cancel(true);
        }
    }

    /**
     * HIGH, LOW and IMMEDIATE map by name; NORMAL and any other value become Volley NORMAL.
     */
    private static Request.Priority toRequestPriority(Priority priority) {
        switch (priority) {
            case HIGH:
                return Request.Priority.HIGH;
            case LOW:
                return Request.Priority.LOW;
            case IMMEDIATE:
                return Request.Priority.IMMEDIATE;
            default:
                return Request.Priority.NORMAL;
        }
    }

    @Override
    public Object loadData(Priority arg0) throws InterruptedException, ExecutionException {
        return fetchStream(arg0);
    }

    /**
     * Default implementation of {@link Request}.
     */
    private static class ResponseRequest extends Request<byte[]> {
        private final SyncResponseFuture<InputStream> future;
        private final Request.Priority      priority;
        private final Map<String, String>   headers;

        @Override
        protected void deliverResponse(byte[] response) {
            deliverBytes(response);
        }

        public ResponseRequest(String url, SyncResponseFuture<InputStream> future, Request.Priority priority,
                               Map<String, String> headers) {
            // Passing the future as the error listener makes a failed request surface as an
            // ExecutionException from fetchStream.
            super(Request.Method.GET, url, future);
            this.future = future;
            this.priority = priority;
            this.headers = headers;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public com.android.volley.Request.Priority getPriority() {
            return priority;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // Response headers are parsed into Volley's cache entry alongside the raw body bytes.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        protected void deliverBytes(byte[] response) {
            future.onResponse(new ByteArrayInputStream(response));
        }
    }
}
