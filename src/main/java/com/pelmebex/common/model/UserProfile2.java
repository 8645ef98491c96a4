/*
 * Turns a user-profile JSON response into public-field objects: favourite, honour and review
 * counts, a favourite flag, a list of medals with their nested issue lists, and the user's
 * identity fields. The static parse method walks data, then each medal and its issues, then the
 * user object, creating the nested objects as it goes; nothing else here fills them.
 */
package com.pelmebex.common.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfile2{
    public int favCount;
    public int honorCount;
    public boolean isFav;
    public int reviewCount;
    public UserInfo2 user;

    public static class UserInfo2{
        public int id;
        public String name;
        public String icon;
        public String deviceId;
        public String regIp;
        public int vTag;
    }

    public static class Medal {
        public String content;
        public String honorText;
        public String lotteryKey;

        public String icon;
        public int id;
        public int count;
        public String times;
        public int userId;

        public List<Issue> issues = new ArrayList<>();
    }

    public static class Issue {
        public String issue;
        public String pName;
    }

    /**
     * Starts empty rather than null, so callers can iterate it even when the response has no
     * medals.
     */
    public List<Medal> medals = new ArrayList<>();

    /**
     * Uses the opt* readers throughout, so a missing key gives its default instead of an
     * exception: 0 for ints, false for the flag and the empty string for text fields.
     */
    public static UserProfile2 parse(JSONObject object){
        UserProfile2 userInfo = new UserProfile2();
        JSONObject dataObject = object.optJSONObject("data");

        // Without a data object the result keeps all defaults: zero counts, an empty medal list
        // and a null user.
        if (dataObject != null){
            userInfo.favCount = dataObject.optInt("fav_count");
            userInfo.honorCount = dataObject.optInt("honor_count");
            userInfo.isFav = dataObject.optBoolean("is_fav");
            userInfo.reviewCount = dataObject.optInt("review_count");

            JSONArray medalsArray = dataObject.optJSONArray("medals");

            if (medalsArray != null){
                for(int i=0; i<medalsArray.length(); i++){
                    JSONObject medalObject = medalsArray.optJSONObject(i);
                    Medal medal = new Medal();

                    // Medal fields are read under the response's snake_case names, e.g. honor_text
                    // into honorText and user_id into userId.
                    medal.content = medalObject.optString("content");
                    medal.honorText = medalObject.optString("honor_text");
                    medal.lotteryKey = medalObject.optString("lottery_key");

                    medal.icon = medalObject.optString("icon");
                    medal.id = medalObject.optInt("id");
                    medal.count = medalObject.optInt("count");
                    medal.times = medalObject.optString("times");
                    medal.userId = medalObject.optInt("user_id");

                    JSONArray issuesArray = medalObject.optJSONArray("issues");

                    // A medal without an issues array keeps its own empty issues list.
                    if (issuesArray != null){
                        for(int j=0; j<issuesArray.length(); j++){
                            JSONObject issueObject = issuesArray.optJSONObject(j);
                            Issue issue = new Issue();

                            issue.issue = issueObject.optString("issue");
                            issue.pName = issueObject.optString("p_name");

                            medal.issues.add(issue);
                        }
                    }

                    userInfo.medals.add(medal);
                }
            }

            // The user block is read after the medals, and only when data is present.
            JSONObject userObject = dataObject.optJSONObject("user");
            UserInfo2 userInfo2 = new UserInfo2();

            userInfo2.id = userObject.optInt("id");
            userInfo2.name = userObject.optString("name");
            userInfo2.icon = userObject.optString("icon");
            userInfo2.deviceId = userObject.optString("device_id");
            userInfo2.regIp = userObject.optString("reg_ip");
            userInfo2.vTag = userObject.optInt("v_tag");

            userInfo.user = userInfo2;
        }


        return userInfo;
    }
}
