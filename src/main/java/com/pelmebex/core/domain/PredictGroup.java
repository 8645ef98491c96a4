/*
 * Parses a JSON data array into prediction groups, each with an id, a name, an icon and a nested
 * list of PredictMaster entries read from its masters array. Each master carries its rank counters
 * and a UserInfo built by UserInfo.fromJson.
 */
package com.pelmebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PredictGroup {

    public int id;
    public String name;
    public String predictIcon;

    /**
     * Left null when the group's JSON has no masters array, but set to an empty list when the
     * array is present and empty.
     */
    public ArrayList<PredictMaster> masters;

    public static class PredictMaster{
        public int id;
        public int rank;
        public String countInMonth;
        public String maxCount;

        public UserInfo user;

        public PredictMaster(){
        }
    }

    public PredictGroup(){
    }

    public static ArrayList<PredictGroup> parseList(JSONObject jsonObject){
        ArrayList<PredictGroup> rankList = new ArrayList<PredictGroup>();
        // The top-level "data" must be an array; any other shape gives an empty list.
        JSONArray array = jsonObject.optJSONArray("data");
        if(array != null){
            for(int i=0;i<array.length();i++){
                JSONObject itemJson = array.optJSONObject(i);
                PredictGroup item = new PredictGroup();
                item.id = itemJson.optInt("id");
                item.name = itemJson.optString("name");
                // A missing predict_icon becomes the empty string through the explicit fallback.
                item.predictIcon = itemJson.optString("predict_icon", "");

                JSONArray masterArray = itemJson.optJSONArray("masters");
                if(masterArray != null){
                    ArrayList<PredictMaster> masterList = new ArrayList<PredictMaster>();
                    for(int j=0;j<masterArray.length();j++){
                        JSONObject jsonObject2 = masterArray.optJSONObject(j);
                        PredictMaster data = new PredictMaster();
                        data.id = jsonObject2.optInt("id");
                        data.rank = jsonObject2.optInt("rank");
                        data.maxCount = jsonObject2.optString("max_m");
                        data.countInMonth = jsonObject2.optString("n_in_m");
                        // Masters are kept even when fromJson returns null, so callers that read
                        // user must allow for null.
                        data.user = UserInfo.fromJson(jsonObject2.optJSONObject("user"));

                        masterList.add(data);
                    }

                    item.masters = masterList;
                }

                rankList.add(item);
            }
        }

        return rankList;
    }
}
