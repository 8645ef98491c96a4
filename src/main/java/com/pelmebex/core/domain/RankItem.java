/*
 * Parses a response whose data field is a JSON array into RankItem rows, copying the rank, the
 * rank change, the counters and a UserInfo for each.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankItem {
    public UserInfo user;
    public String reviewCount;
    public String countInMonth;
    public String maxCount;
    public int rankChange;
    public int rank;

    public RankItem(){
    }

    public static ArrayList<RankItem> parseList(JSONObject jsonObject){
        ArrayList<RankItem> rankList = new ArrayList<RankItem>();
        JSONArray array = jsonObject.optJSONArray("data");
        // A missing data field, or one that is not an array, returns an empty list, never null.
        if(array != null){
            for(int i=0;i<array.length();i++){
                JSONObject dataJson = array.optJSONObject(i);
                RankItem data = new RankItem();
                data.maxCount = dataJson.optString("max_m");
                data.countInMonth = dataJson.optString("n_in_m");
                data.rank = dataJson.optInt("rank");
                // rank_change and rank are 0 when missing, so a 0 cannot tell no change apart from
                // an absent field.
                data.rankChange = dataJson.optInt("rank_change");
                data.reviewCount = dataJson.optString("review_count");

                data.user = UserInfo.fromJson(dataJson.optJSONObject("user"));

                rankList.add(data);
            }
        }

        return rankList;
    }
}
