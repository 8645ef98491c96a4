package com.pelmebex.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One earlier forecast of a master: issue, predicted numbers (data), hit numbers, the draw
 * (openResult), week/month ranks, result 1 = not hit; id is the paging cursor.
 */
public class PredictRecord {

    public int id;
    public int wRank;
    public int mRank;
    public String issue;
    public String openResult;
    public String data;
    public String hit;
    public String predictName;
    public int result;

    /**
     * Entries of the "data" array; a missing array gives an empty list.
     */
    public static ArrayList<PredictRecord> parseList(JSONObject json) {
        ArrayList<PredictRecord> list = new ArrayList<PredictRecord>();
        JSONArray array = json.optJSONArray("data");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            PredictRecord record = new PredictRecord();
            record.id = item.optInt("id");
            record.wRank = item.optInt("w_rank");
            record.mRank = item.optInt("m_rank");
            record.issue = item.optString("issue");
            record.openResult = item.optString("open_result");
            record.data = item.optString("data");
            record.hit = item.optString("hit");
            record.predictName = item.optString("predict_name");
            record.result = item.optInt("result");
            list.add(record);
        }
        return list;
    }
}
