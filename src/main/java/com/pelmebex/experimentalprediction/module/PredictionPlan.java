package com.pelmebex.experimentalprediction.module;

import com.pelmebex.core.domain.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One prediction plan of the week/month rankings with its week (left) and month (right) leaders;
 * a row of itemType 1 carries only the description text shown under the plans.
 */
public class PredictionPlan {
    /** 0: a plan, 1: the description row. */
    public int itemType;
    public int predictId;
    public String categoryName;
    public String iconUrl;
    public String description;
    public ArrayList<PlanUser> leftUsers = new ArrayList<>();
    public ArrayList<PlanUser> rightUsers = new ArrayList<>();

    public static class PlanUser {
        public int rank;
        public UserInfo userInfo;

        static ArrayList<PlanUser> parseList(JSONArray array) {
            ArrayList<PlanUser> users = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    PlanUser user = new PlanUser();
                    user.rank = json.optInt("rank");
                    user.userInfo = json.has("user") ? UserInfo.fromJson(json.optJSONObject("user")) : null;
                    users.add(user);
                }
            }
            return users;
        }
    }

    /**
     * The plans of the "data" array, then one description row when "description" is not empty.
     */
    public static ArrayList<PredictionPlan> parse(JSONObject json) {
        ArrayList<PredictionPlan> plans = new ArrayList<>();
        JSONArray array = json.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                PredictionPlan plan = new PredictionPlan();
                plan.predictId = item.optInt("predict_id");
                plan.categoryName = item.optString("predict_name");
                plan.iconUrl = item.optString("predict_icon", "");
                plan.leftUsers = PlanUser.parseList(item.optJSONArray("week_rank"));
                plan.rightUsers = PlanUser.parseList(item.optJSONArray("month_rank"));
                plans.add(plan);
            }
        }
        String description = json.optString("description");
        if (description.length() > 0) {
            PredictionPlan desc = new PredictionPlan();
            desc.itemType = 1;
            desc.description = description;
            plans.add(desc);
        }
        return plans;
    }
}
