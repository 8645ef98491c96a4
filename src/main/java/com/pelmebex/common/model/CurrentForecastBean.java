/*
 * Turns a JSON response for the current prediction into a plain holder with issue data, status
 * flags, share details and two lists of prediction records. parse is the only entry point. It
 * reads the "data" object and fills scalar fields with optInt and optString, so missing keys
 * become 0 or an empty string. It then fills predictInfos and curPredicts from two arrays. Only
 * CurPredictBean is Parcelable; the outer bean and PredictInfo are not.
 */
package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentForecastBean {

    public String                    kjData;
    public String                    issue;               //期号
    /**
     * Both lists start empty and parse never reassigns them, so they are non-null even when the
     * response carries no arrays.
     */
    public List<PredictInfo>         predictInfos = new ArrayList<>();
    public List<CurPredictBean>      curPredicts  = new ArrayList<>();

    public int isPredicted;
    public int masterType;
    public int isPaid;
    public int openStatus;
    public int winStatus;
    public String awardDesc;
    public String latestIssue;
    /**
     * Pre-created, so callers can read shareInfo fields without a null check. When share_info is
     * absent, its four strings stay null rather than empty.
     */
    public ShareInfo shareInfo = new ShareInfo();

    /** What a share of the free prediction carries. */
    public static class ShareInfo {
        public String title;
        public String content;
        public String imageUrl;
        public String url;
    }

    /**
     * Never returns null. If response has no "data" object, the result keeps every default: null
     * strings, zero ints, empty lists and a ShareInfo with null fields. response itself is
     * dereferenced, so it must be non-null.
     */
    public static CurrentForecastBean parse(JSONObject response) {
        CurrentForecastBean bean   = new CurrentForecastBean();
        JSONObject          object = response.optJSONObject("data");
        if (object != null) {
            bean.isPredicted = object.optInt("is_predicted");
            bean.masterType = object.optInt("master_type");
            bean.isPaid = object.optInt("is_paid");
            bean.kjData = object.optString("kj_data");
            bean.issue = object.optString("issue");
            bean.openStatus = object.optInt("open_status");
            bean.winStatus = object.optInt("win_status");
            bean.awardDesc = object.optString("award_desc");
            bean.latestIssue = object.optString("latest_issue");
            JSONObject share = object.optJSONObject("share_info");
            if (share != null) {
                bean.shareInfo.title = share.optString("title");
                bean.shareInfo.content = share.optString("content");
                bean.shareInfo.imageUrl = share.optString("image_url");
                bean.shareInfo.url = share.optString("url");
            }
            // Both arrays share one try block, so a failure stops all remaining parsing. If
            // predict_info is missing or not an array, getJSONArray throws, cur_predict is never
            // read, and curPredicts stays empty. A non-object element stops its loop, with earlier
            // elements already added.
            try {
                JSONArray predictInfos = object.getJSONArray("predict_info");
                for (int i = 0; i < predictInfos.length(); i++) {
                    JSONObject o           = predictInfos.getJSONObject(i);
                    PredictInfo predictInfo = new PredictInfo();
                    predictInfo.predictId = o.optInt("predict_id");
                    predictInfo.predictName = o.optString("predict_name");
                    // The keys m, n and max_m map to firstValue, secondValue and maxValue. rank is
                    // kept as a string, while w_rank and m_rank are read as ints.
                    predictInfo.firstValue = o.optString("m");
                    predictInfo.secondValue = o.optString("n");
                    predictInfo.maxValue = o.optInt("max_m");
                    predictInfo.rank = o.optString("rank");
                    predictInfo.wRank = o.optInt("w_rank");
                    predictInfo.mRank = o.optInt("m_rank");
                    predictInfo.data = o.optString("data");
                    predictInfo.hit = o.optString("hit");
                    bean.predictInfos.add(predictInfo);
                }

                JSONArray curPredict = object.getJSONArray("cur_predict");
                for (int i = 0; i < curPredict.length(); i++) {
                    JSONObject object2 = curPredict.getJSONObject(i);
                    CurPredictBean predict = new CurPredictBean();
                    predict.predictId = object2.optInt("predict_id");
                    predict.predictName = object2.optString("predict_name");
                    predict.hit = object2.optString("hit");
                    predict.result = object2.optInt("result");
                    predict.userId = object2.optInt("user_id");
                    // The record id comes from the plain "id" key, not a prefixed one.
                    predict.recordId = object2.optInt("id");
                    predict.hitSize = object2.optInt("hit_size");
                    predict.lotteryKey = object2.optString("lottery_key");
                    predict.issue = object2.optString("issue");
                    predict.data = object2.optString("data");
                    bean.curPredicts.add(predict);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    public static class PredictInfo {
        public String data;
        public int    predictId;
        public String predictName;
        public String firstValue;
        public String secondValue;
        public String hit;
        public int    maxValue;
        public String rank;
        public int    wRank;
        public int    mRank;
    }

    public static class CurPredictBean implements android.os.Parcelable {

        public String data;
        public String issue;
        public String lotteryKey;
        public int    recordId;
        public int    userId;
        public int    result;
        public int    predictId;
        public String predictName;
        public String hit;
        public int    hitSize;

        public CurPredictBean() {
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Writes data, issue, lotteryKey, recordId, userId, result, predictId and predictName in
         * that order. The Parcel constructor reads the same sequence, so a new field must be added
         * to both at matching positions.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.data);
            dest.writeString(this.issue);
            dest.writeString(this.lotteryKey);
            dest.writeInt(this.recordId);
            dest.writeInt(this.userId);
            dest.writeInt(this.result);
            dest.writeInt(this.predictId);
            dest.writeString(this.predictName);
        }

        protected CurPredictBean(Parcel in) {
            this.data = in.readString();
            this.issue = in.readString();
            this.lotteryKey = in.readString();
            this.recordId = in.readInt();
            this.userId = in.readInt();
            this.result = in.readInt();
            this.predictId = in.readInt();
            this.predictName = in.readString();
        }

        public static final Parcelable.Creator<CurPredictBean> CREATOR = new Parcelable.Creator<CurPredictBean>() {
            @Override public CurPredictBean createFromParcel(Parcel source) {
                return new CurPredictBean(source);
            }

            @Override public CurPredictBean[] newArray(int size) {
                return new CurPredictBean[size];
            }
        };
    }

}
