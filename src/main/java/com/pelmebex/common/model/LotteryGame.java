package com.pelmebex.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A lottery a master predicts for, as the master home page lists it: hasPredict 0 = nothing
 * published yet, the view count and the medals won in it.
 */
public class LotteryGame {

    public int hasPredict;
    public String key;
    public int reviewCount;
    public String icon;
    public ArrayList<UserProfile2.Medal> medals = new ArrayList<UserProfile2.Medal>();

    /**
     * Entries of the "data" array; a missing array gives an empty list.
     */
    public static ArrayList<LotteryGame> parseList(JSONObject json) {
        ArrayList<LotteryGame> list = new ArrayList<LotteryGame>();
        JSONArray data = json.optJSONArray("data");
        if (data == null) {
            return list;
        }
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            LotteryGame game = new LotteryGame();
            game.hasPredict = item.optInt("has_predict");
            game.key = item.optString("lottery_key");
            game.reviewCount = item.optInt("review_count");
            game.icon = item.optString("icon");
            JSONArray medalArray = item.optJSONArray("medals");
            if (medalArray != null) {
                for (int j = 0; j < medalArray.length(); j++) {
                    JSONObject medalObject = medalArray.optJSONObject(j);
                    if (medalObject == null) {
                        continue;
                    }
                    UserProfile2.Medal medal = new UserProfile2.Medal();
                    medal.id = medalObject.optInt("id");
                    medal.icon = medalObject.optString("icon");
                    medal.content = medalObject.optString("content");
                    medal.lotteryKey = medalObject.optString("lottery_key");
                    game.medals.add(medal);
                }
            }
            list.add(game);
        }
        return list;
    }
}
