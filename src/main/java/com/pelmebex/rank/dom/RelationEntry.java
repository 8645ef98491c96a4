package com.pelmebex.rank.dom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Follower and following counts. The two ints are written and read in the same order.
 */
public class RelationEntry implements Parcelable {
    public int fansCount;
    public int followCount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fansCount);
        dest.writeInt(followCount);
    }

    public static final Creator<RelationEntry> CREATOR = new Creator<RelationEntry>() {
        @Override
        public RelationEntry createFromParcel(Parcel in) {
            return readEntry(in);
        }

        @Override
        public RelationEntry[] newArray(int size) {
            return newEntryArray(size);
        }

        public RelationEntry readEntry(Parcel in) {
            RelationEntry e = new RelationEntry();
            e.fansCount = in.readInt();
            e.followCount = in.readInt();
            return e;
        }

        public RelationEntry[] newEntryArray(int size) {
            return new RelationEntry[size];
        }
    };
}
