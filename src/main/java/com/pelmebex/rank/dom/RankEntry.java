/*
 * One ranked master's row for an issue, passed between Android components as a Parcelable.
 * writeToParcel and the CREATOR's readEntry move the same fields in the same order, with the user
 * last. A field added on one side must be added at the same position on the other, or every later
 * field is read from the wrong bytes.
 */
package com.pelmebex.rank.dom;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelmebex.rank.User;

public class RankEntry implements Parcelable {
    public User user;
    public String id;
    public String date;
    public String issue;
    public String recentResult;

    /**
     * vTag is not written to the parcel, so a copy rebuilt from a Parcel always has vTag 0.
     */
    public int vTag;
    public int rank;
    public int viewCount;
    public int rankChange;
    public int maxHit;
    public int streak;
    public double profit;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(date);
        dest.writeString(issue);
        dest.writeString(recentResult);
        dest.writeInt(rank);
        dest.writeInt(viewCount);
        dest.writeInt(rankChange);
        dest.writeInt(maxHit);
        dest.writeInt(streak);
        dest.writeDouble(profit);
        // Flags are 0; the nested user is read back with User's class loader so its own CREATOR
        // can be found.
        dest.writeParcelable(user, 0);
    }

    public static final Creator<RankEntry> CREATOR = new Creator<RankEntry>() {
        @Override
        public RankEntry createFromParcel(Parcel in) {
            // Delegates to readEntry, which builds a new instance and reads the fields in write
            // order.
            return readEntry(in);
        }

        @Override
        public RankEntry[] newArray(int size) {
            return newEntryArray(size);
        }

        public RankEntry readEntry(Parcel in) {
            RankEntry e = new RankEntry();
            e.id = in.readString();
            e.date = in.readString();
            e.issue = in.readString();
            e.recentResult = in.readString();
            e.rank = in.readInt();
            e.viewCount = in.readInt();
            e.rankChange = in.readInt();
            e.maxHit = in.readInt();
            e.streak = in.readInt();
            e.profit = in.readDouble();
            e.user = in.readParcelable(User.class.getClassLoader());
            return e;
        }

        // Array of the given size with every slot null, as the Parcelable contract expects.
        public RankEntry[] newEntryArray(int size) {
            return new RankEntry[size];
        }
    };
}
