package com.pelmebex.experimentalprediction.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.pelmebex.common.model.UserProfile2;

import java.util.List;

/**
 * An expert of the prediction module as the prediction APIs return it (parsed with Gson); each list
 * fills the members it sends.
 */
public class Master {
    public String id;
    public String masterId;
    public String name;
    public String avatar;
    public String description;
    /** 1: paid expert. */
    public int paid;
    public int paidFlag;
    public int price;
    public String record;
    /** 0: nothing published for the coming issue yet. */
    public int publishStatus;
    public int predictCount;
    public String viewCount;
    public String lookCount;
    public String collectCount;
    public Rank rank;
    public Ranking ranking;
    public RankInfo rankInfo;
    public Info info;
    public Info masterInfo;
    public ExtraInfo extraInfo;
    public PredictSummary summary;
    public List<Honor> honors;
    public List<Predict> predicts;
    // prediction home (RecommendMasterFragment): reason of the recommendation, sale counts of the
    // plan, achievement line and, for refund-if-miss masters, the last period's result
    public String recRea;
    public String achievement;
    public SaleInfo saleInfo;
    public LastPeriod lastPeriod;

    public static class Honor {
        public String url;
        public String awardingUnits;
        public String honor;
        public String count;
        public List<Description> descriptions;

        /** One issue the medal was won in. */
        public static class Description extends UserProfile2.Issue {
        }
    }

    public static class MasterRank {
        public int rank;
    }

    public static class Rank extends MasterRank {
        public int ranking;
        public double percent;
    }

    public static class Ranking {
        public int rank;
        public int change;
    }

    public static class RankInfo {
        public int rank;
        public int rankChange;
    }

    /** View and purchase counts of the expert's current plan; issue and the paging cursor in the latest list. */
    public static class Info {
        public String predictId;
        public String issue;
        public String cursor;
        public String code;
        public String viewCount;
        public String buyCount;
    }

    public static class SaleInfo {
        public String planId;
        public String viewCount;
        public String buyCount;
    }

    public static class LastPeriod {
        public String summary;
        public String rank;
    }

    public static class ExtraInfo {
        public String extraId;
        public String summary;
        public String visitedIssueCount;
        public String boughtIssueCount;
        public String viewText;
        public String buyText;
    }

    public static class PredictSummary {
        public int lookCount;
    }

    /** One prediction plan of the expert (one tab of the detail page); parcelled as its JSON. */
    public static class Predict implements Parcelable {
        public String title;
        public String lotteryKey;
        public String categoryId;
        public String recentCount;
        public String hitCount;
        public String rank;
        public int streakCount;
        /** 1: numberGroups (rows with hits), otherwise numbers. */
        public int displayMode;
        public int splitMode;
        public String numbers;
        public String drawNumbers;
        public List<PredictData> numberGroups;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(new Gson().toJson(this));
        }

        public static final Creator<Predict> CREATOR = new Creator<Predict>() {
            @Override
            public Predict createFromParcel(Parcel source) {
                return new Gson().fromJson(source.readString(), Predict.class);
            }

            @Override
            public Predict[] newArray(int size) {
                return new Predict[size];
            }
        };
    }
}
