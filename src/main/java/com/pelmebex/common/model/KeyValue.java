package com.pelmebex.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A tab of previous forecasts: the play name shown and the id of its forecast.
 */
public class KeyValue {

    public String name;
    public String id;

    /**
     * Entries of the "data" array ("name", "id"); a missing array gives an empty list.
     */
    public static ArrayList<KeyValue> parseList(JSONObject json) {
        ArrayList<KeyValue> list = new ArrayList<KeyValue>();
        JSONArray data = json.optJSONArray("data");
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            KeyValue kv = new KeyValue();
            kv.name = item.optString("name");
            kv.id = item.optString("id");
            list.add(kv);
        }
        return list;
    }
}
