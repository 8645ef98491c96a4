/*
 * Error type that keeps the response JSON alongside its message, for handlers that need fields
 * beyond the text.
 */
package com.pelmebex.core.datahandler;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ResponseError extends VolleyErrorUserWithUserVisibleMessage {
    public JSONObject responseJson;

    public ResponseError(String message, JSONObject responseJson) {
        super(message);
        this.responseJson = responseJson;
    }
}
