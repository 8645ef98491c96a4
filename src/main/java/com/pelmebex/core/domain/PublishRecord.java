/*
 * Parses a response's data object into publish records and reads the current issue from the same
 * object. Both methods return an empty result, either an empty list or an empty string, when data
 * is absent.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishRecord {
    public UserInfo user;
    public int id;
    public long createTime;
    public String reviewCount;

    public static ArrayList<PublishRecord> parseList(JSONObject jsonObject){
        ArrayList<PublishRecord> rankList = new ArrayList<PublishRecord>();
        JSONObject data = jsonObject.optJSONObject("data");
        if(data != null){
            JSONArray array = data.optJSONArray("pub_list");
            if(array != null){
                for(int i=0;i<array.length();i++){
                    JSONObject itemJson = array.optJSONObject(i);
                    PublishRecord item = new PublishRecord();
                    item.id = itemJson.optInt("id");
                    // create_time is read as a long, and is 0 when missing.
                    item.createTime = itemJson.optLong("create_time");
                    item.reviewCount = itemJson.optString("review_count");
                    // Records are kept whether or not a user parses.
                    item.user = UserInfo.fromJson(itemJson.optJSONObject("user"));
                    rankList.add(item);
                }
            }
        }

        return rankList;
    }

    public static String parseIssue(JSONObject jsonObject){
        String iss = "";
        JSONObject data = jsonObject.optJSONObject("data");
        if(data != null){
          // The explicit empty fallback keeps the result non-null.
          iss = data.optString("issue", "");
        }

        return iss;
    }
}
