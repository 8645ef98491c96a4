/*
 * Callback pair for requests: onSuccess receives the result and onError the failure, each with its
 * request code and bypass object.
 */
package com.pelmebex.core.datahandler;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public interface ResponseListener {
    void onSuccess(int requestCode, Object result, Object bypass) throws UnsupportedEncodingException, InterruptedException, JSONException;

    boolean onError(int requestCode, Object result, Object bypass);
}
