/*
 * Turns a JSON response into master ranking stats and into a list of issue strings. parseList
 * reads the array at data.masters and copies its fields into MasterHitStat objects. It keeps only
 * those whose user parses to non-null, while parseIssues reads data.issue_list as strings.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterHitStat {
    public String evenCount;
    public String maxInMonth;
    public float hitRate;
    public int rank;
    public String countInMonth;
    public UserInfo user;

    public static ArrayList<MasterHitStat> parseList(JSONObject jsonObject){
        ArrayList<MasterHitStat> rankList = new ArrayList<MasterHitStat>();
        JSONObject data = jsonObject.optJSONObject("data");
        // A missing data object or masters array returns an empty list rather than null.
        if(data != null){
            JSONArray array = data.optJSONArray("masters");
            if(array != null){
                for(int i=0;i<array.length();i++){
                    JSONObject itemJson = array.optJSONObject(i);
                    MasterHitStat item = new MasterHitStat();
                    // A missing or non-numeric hit_rate is read as 0.
                    item.hitRate = (float) itemJson.optDouble("hit_rate", 0);
                    item.rank = itemJson.optInt("rank");
                    item.countInMonth = itemJson.optString("n_in_m");
                    item.maxInMonth = itemJson.optString("max_m");
                    item.evenCount = itemJson.optString("even_in");

                    item.user = UserInfo.fromJson(itemJson.optJSONObject("user"));
                    // Entries for which UserInfo.fromJson returns null are dropped, so the list
                    // can be shorter than the array.
                    if(item.user != null){
                        rankList.add(item);
                    }
                }
            }
        }

        return rankList;
    }

    public static ArrayList<String> parseIssues(JSONObject jsonObject){
        ArrayList<String> issues = new ArrayList<String>();
        JSONObject data = jsonObject.optJSONObject("data");
        if(data != null){
            JSONArray array = data.optJSONArray("issue_list");
            if(array != null){
                for(int i=0;i<array.length();i++){
                    // optString turns elements that are not strings into their text form.
                    issues.add(array.optString(i));
                }
            }
        }

        return issues;
    }
}
