/*
 * Static helpers that read a JSON key or return a default when the key is absent. A key that is
 * present but cannot be converted makes the org.json getter throw JSONException rather than return
 * the default.
 */
package com.pelmebex.core.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String getStringOrDefault(JSONObject json, String key, String defaultValue) throws JSONException{
        return json.has(key) ? json.getString(key) : defaultValue;
    }

    public static String getString(JSONObject json, String key) throws JSONException{
        return getStringOrDefault(json, key, "");
    }

    public static int getIntOrDefault(JSONObject json, String key, int defaultValue) throws JSONException{
        return json.has(key) ? json.getInt(key) : defaultValue;
    }
}
