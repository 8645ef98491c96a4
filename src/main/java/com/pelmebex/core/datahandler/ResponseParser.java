/*
 * Turns a raw response into a typed result and may throw IOException or JSONException.
 */
package com.pelmebex.core.datahandler;

import java.io.IOException;

import org.json.JSONException;

public interface ResponseParser<T> {
    T parse(Object response) throws IOException, JSONException;
}
