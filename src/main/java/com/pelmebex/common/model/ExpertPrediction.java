package com.pelmebex.common.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An expert's row in the prediction lists: the expert, his record, his picks of the last issue
 * (with the hits) and of the new issue.
 */
public class ExpertPrediction {
    public int masterId;
    public String name;
    public String avatar;
    public boolean paid;
    public boolean published;
    public String predictionId;
    public String recentRecord;
    public String lastIssue;
    public String newIssue;
    public long createTime;
    public boolean purchaseClosed;
    public List<PredictionRecord> lastPredictions = new ArrayList<>();
    public List<PredictionRecord> newPredictions = new ArrayList<>();

    /** One play's picks; hitFlags: per row of numbers, per number whether it hit (hit 1). */
    public static class PredictionRecord {
        public String lotteryKey;
        public String playName;
        public String numbers;
        public String result;
        public String summary;
        public List<List<Hit>> hitFlags = new ArrayList<>();
    }

    public static class Hit {
        public int hit;
    }

    /** The rows of the "data" array; a missing array gives an empty list. */
    public static ArrayList<ExpertPrediction> parseList(JSONObject json) {
        ArrayList<ExpertPrediction> list = new ArrayList<>();
        JSONArray data = json.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            ExpertPrediction p = new ExpertPrediction();
            p.masterId = item.optInt("master_id");
            p.name = item.optString("name");
            p.avatar = item.optString("icon");
            p.paid = item.optInt("is_pay") == 1;
            p.published = item.optInt("ispublish") == 1;
            p.predictionId = item.optString("predict_id");
            p.recentRecord = item.optString("record");
            p.lastIssue = item.optString("last_issue");
            p.newIssue = item.optString("new_issue");
            p.createTime = item.optLong("create_time");
            p.purchaseClosed = item.optInt("is_closed") == 1;
            parseRecords(item.optJSONArray("last_predict"), p.lastPredictions);
            parseRecords(item.optJSONArray("new_predict"), p.newPredictions);
            list.add(p);
        }
        return list;
    }

    private static void parseRecords(JSONArray array, List<PredictionRecord> out) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            PredictionRecord r = new PredictionRecord();
            r.lotteryKey = item.optString("lottery_key");
            r.playName = item.optString("play_name");
            r.numbers = item.optString("numbers");
            r.result = item.optString("result");
            r.summary = item.optString("summary");
            JSONArray rows = item.optJSONArray("hits");
            for (int j = 0; rows != null && j < rows.length(); j++) {
                List<Hit> row = new ArrayList<>();
                JSONArray hits = rows.optJSONArray(j);
                for (int k = 0; hits != null && k < hits.length(); k++) {
                    Hit h = new Hit();
                    h.hit = hits.optInt(k);
                    row.add(h);
                }
                r.hitFlags.add(row);
            }
            out.add(r);
        }
    }
}
