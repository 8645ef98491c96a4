package com.pelmebex.experimentalprediction.module;

import com.pelmebex.core.domain.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One entry of the experts' latest activity: who (user), when (time, ms), what (content); title and
 * url name the lottery and the expert the entry opens. type 0: a new plan, otherwise other news.
 */
public class RealtimeInfo {
    public int type;
    public UserInfo user;
    public long time;
    public String content;
    public String title;
    public String url;

    /** The entries of the response's "data" array. */
    public static ArrayList<RealtimeInfo> parseList(String json) throws JSONException {
        ArrayList<RealtimeInfo> list = new ArrayList<>();
        JSONArray array = new JSONObject(json).optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                RealtimeInfo info = new RealtimeInfo();
                info.type = item.optInt("type");
                info.user = item.has("user") ? UserInfo.fromJson(item.optJSONObject("user")) : null;
                info.time = item.optLong("time");
                info.content = item.optString("content");
                info.title = item.optString("title");
                info.url = item.optString("url");
                list.add(info);
            }
        }
        return list;
    }
}
