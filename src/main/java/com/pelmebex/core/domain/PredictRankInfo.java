/*
 * Parses a JSON data array into per-prediction rank tables, each holding a name, an icon and an id
 * plus week and month rankings. Both rankings go through RankEntry2.parseList, which turns each
 * element into a rank and a UserInfo.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PredictRankInfo {
    public String predictName;
    public String predictIcon;
    public int predictId;

    public ArrayList<RankEntry2> weekRank;
    public ArrayList<RankEntry2> monthRank;

    public static class RankEntry2{
       public int rank;
       public UserInfo user;

        public RankEntry2(){
        }

        public static ArrayList<RankEntry2> parseList(JSONArray array){
            ArrayList<RankEntry2> rankList = new ArrayList<RankEntry2>();
            // A null array, which optJSONArray gives for a missing key, yields an empty list, so
            // weekRank and monthRank are never null after the outer parseList.
            if(array != null){
                for(int i=0;i<array.length();i++){
                    RankEntry2 item = new RankEntry2();
                    JSONObject itemJson = array.optJSONObject(i);
                    item.rank = itemJson.optInt("rank");

                    // The entry is added even when fromJson returns null.
                    item.user = UserInfo.fromJson(itemJson.optJSONObject("user"));
                    rankList.add(item);
                }
            }

            return rankList;
        }
    }

    public PredictRankInfo(){
    }

    public static ArrayList<PredictRankInfo> parseList(JSONObject jsonObject){
        ArrayList<PredictRankInfo> rankList = new ArrayList<PredictRankInfo>();
        // An absent data field, or one that is not an array, returns an empty list.
        JSONArray array = jsonObject.optJSONArray("data");
        if(array != null){
            for(int i=0;i<array.length();i++){
                PredictRankInfo data = new PredictRankInfo();
                JSONObject itemJson = array.optJSONObject(i);
                data.predictName = itemJson.optString("predict_name");
                data.predictIcon = itemJson.optString("predict_icon", "");
                // optInt gives 0 when predict_id is missing or not numeric.
                data.predictId = itemJson.optInt("predict_id");

                data.weekRank = RankEntry2.parseList(itemJson.optJSONArray("week_rank"));
                data.monthRank = RankEntry2.parseList(itemJson.optJSONArray("month_rank"));

                rankList.add(data);
            }
        }

        return rankList;
    }
}
