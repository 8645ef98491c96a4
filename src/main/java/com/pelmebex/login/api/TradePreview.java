/*
 * Parses a trade preview reply into price details, an alert flag and a list of channels.
 */
package com.pelmebex.login.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradePreview {

    public double price;

    public String subject;
    public String weekAddPrice;
    public String monthAddPrice;
    public String basePrice;
    public int masterRank;
    public boolean ifAlert;

    /**
     * One entry read from channel_list.
     */
    public static class Channel {
        public String key, icon, name;
    }

    public ArrayList<Channel> channels;

    /**
     * subject, price and channel_list are required and throw JSONException when missing.
     * week_add_price, month_add_price and base_price fall back to "", master_rank to 0 and
     * if_alert to false.
     */
    public static TradePreview parse(String json) throws JSONException {
        TradePreview objJson = new TradePreview();
        JSONObject jsonObject = new JSONObject(json);

        objJson.subject = jsonObject.getString("subject");
        objJson.price = jsonObject.getDouble("price");
        objJson.weekAddPrice = jsonObject.optString("week_add_price");
        objJson.monthAddPrice = jsonObject.optString("month_add_price");
        objJson.masterRank = jsonObject.optInt("master_rank");
        objJson.basePrice = jsonObject.optString("base_price");
        objJson.ifAlert = jsonObject.optBoolean("if_alert");

        // parse channel list
        objJson.channels = new ArrayList<Channel>();
        // Each channel must carry key, icon and name, or the whole parse fails; channels keep
        // their array order.
        JSONArray channels = jsonObject.getJSONArray("channel_list");
        for (int i = 0; i < channels.length(); i++) {
            Channel channel = new Channel();
            channel.key = channels.getJSONObject(i).getString("key");
            channel.icon = channels.getJSONObject(i).getString("icon");
            channel.name = channels.getJSONObject(i).getString("name");
            objJson.channels.add(channel);
        }
        return objJson;
    }
}
