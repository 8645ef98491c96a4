/*
 * Holds a key and name read from a JSON object with `optString`, which tolerates missing fields.
 */
package com.pelmebex.common.trendv2;

import org.json.JSONObject;

public class TrendItem {
    public String key;
    public String name;

    public static TrendItem fromJson(JSONObject object) {
        TrendItem item = new TrendItem();
        item.key = object.optString("key");
        item.name = object.optString("name");
        return item;
    }
}
