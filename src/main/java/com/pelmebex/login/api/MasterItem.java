/*
 * Holds one master entry from a rank list and builds lists of them from JSON text.
 */
package com.pelmebex.login.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterItem {
    public String message;
    public int masterId, views, ups, favs, id, vTag;
    public String name, icon;

    /**
     * Parses the text as a JSON array and converts each element in order. An empty array gives an
     * empty list, while malformed text or a non-object element throws JSONException.
     */
    public static ArrayList<MasterItem> parseList(String jsonStr) throws JSONException {
        JSONArray list = new JSONArray(jsonStr);
        ArrayList<MasterItem> masterItems = new ArrayList<MasterItem>();

        for(int i = 0; i < list.length(); i++) {
            masterItems.add(MasterItem.parse(list.getJSONObject(i)));
        }

        return masterItems;
    }

    /**
     * Every field uses an opt call with a default, so missing keys become "" or 0 and this method
     * never throws for absent fields.
     */
    public static MasterItem parse(JSONObject jsonObject) {
        MasterItem masterItem = new MasterItem();
        masterItem.message = jsonObject.optString("message", "");
        masterItem.masterId = jsonObject.optInt("master_id", 0);
        masterItem.name = jsonObject.optString("name", "");
        masterItem.icon = jsonObject.optString("icon", "");
        masterItem.views = jsonObject.optInt("views", 0);
        masterItem.ups = jsonObject.optInt("ups", 0);
        masterItem.favs = jsonObject.optInt("favs", 0);
        masterItem.id = jsonObject.optInt("id", 0);
        masterItem.vTag = jsonObject.optInt("v_tag", 0);

        return masterItem;
    }
}
