/*
 * Parses a JSON array of news objects into NewsItem instances, reading each field through
 * JsonUtils. A response that is not an array, or an element that is not an object, throws
 * JSONException out of parseList.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem {
    public int id = 0;
    public int type = 0;
    public int weight = 0;
    public String title = "";
    public String summary = "";
    public String author = "";
    public String source = "";
    public String url = "";
    public String cover = "";

    public String publishTime = "2014-01-01 12:00:00";

    public static ArrayList<NewsItem> parseList(String response) throws JSONException {
        JSONArray array = new JSONArray(response);
        // The list is presized to the array length, and the loop keeps input order.
        ArrayList<NewsItem> list = new ArrayList<>(array.length());
        for(int i=0,len=array.length();i<len;++i){
            NewsItem news = parseItem(array.getJSONObject(i));
            list.add(news);
        }
        return list;
    }

    /**
     * summary and cover are never read here, so they keep their empty defaults. publishTime's
     * default is replaced by whatever JsonUtils returns for publish_time.
     */
    public static NewsItem parseItem(JSONObject object) throws JSONException {
        NewsItem newsItem = new NewsItem();
        newsItem.id = JsonUtils.getIntOrDefault(object, "id", 0);
        newsItem.type = JsonUtils.getIntOrDefault(object, "type", 0);
        newsItem.weight = JsonUtils.getIntOrDefault(object, "weight", 0);
        newsItem.author = JsonUtils.getString(object, "author");
        newsItem.source = JsonUtils.getString(object, "source");
        newsItem.title = JsonUtils.getString(object, "title");
        newsItem.url = JsonUtils.getString(object, "url");
        newsItem.publishTime = JsonUtils.getString(object, "publish_time");
        return newsItem;
    }
}
