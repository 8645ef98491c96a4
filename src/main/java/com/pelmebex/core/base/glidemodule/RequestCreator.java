/*
 * Lets VolleyDataFetcher build its Volley request; the request must deliver to the given future,
 * or fetchStream blocks.
 */
package com.pelmebex.core.base.glidemodule;

import com.android.volley.Request;

import java.io.InputStream;
import java.util.Map;

/**
 * Interface for creating new Volley requests.
 */
public interface RequestCreator {
    Request<byte[]> createRequest(String url, SyncResponseFuture<InputStream> future, Request.Priority priority,
                                  Map<String, String> headers);
}
