package com.pelmebex.rank.dom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.rank.User;

/**
 * Parcelable snapshot of one leaderboard row. The field order written in writeToParcel must match
 * readEntry exactly, or every later field is read shifted.
 */
public class RankEntry implements Parcelable {
    public User user;
    public String nickName;
    public String headUrl;
    public String lotteryName;
    public String issue;

    /**
     * level is not written to the parcel, so a copy rebuilt from a Parcel always has level 0.
     */
    public int level;
    public int rank;
    public int hitCount;
    public int totalCount;
    public int winCount;
    public int streak;
    public double profit;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(headUrl);
        dest.writeString(lotteryName);
        dest.writeString(issue);
        dest.writeInt(rank);
        dest.writeInt(hitCount);
        dest.writeInt(totalCount);
        dest.writeInt(winCount);
        dest.writeInt(streak);
        dest.writeDouble(profit);
        // Written last, so it must also be read last. A null user is allowed and comes back as
        // null.
        dest.writeParcelable(user, 0);
    }

    public static final Creator<RankEntry> CREATOR = new Creator<RankEntry>() {
        @Override
        public RankEntry createFromParcel(Parcel in) {
            return readEntry(in);
        }

        @Override
        public RankEntry[] newArray(int size) {
            return newEntryArray(size);
        }

        public RankEntry readEntry(Parcel in) {
            RankEntry e = new RankEntry();
            e.nickName = in.readString();
            e.headUrl = in.readString();
            e.lotteryName = in.readString();
            e.issue = in.readString();
            e.rank = in.readInt();
            e.hitCount = in.readInt();
            e.totalCount = in.readInt();
            e.winCount = in.readInt();
            e.streak = in.readInt();
            e.profit = in.readDouble();
            // The class loader is needed so the framework can resolve the User class when
            // unparceling.
            e.user = in.readParcelable(User.class.getClassLoader());
            return e;
        }

        public RankEntry[] newEntryArray(int size) {
            return new RankEntry[size];
        }
    };
}
