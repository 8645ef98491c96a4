package com.pelmebex.rank.dom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Whether the viewer has liked (hasUp) and favourited (hasFav) the master. The two ints are
 * written and read in the same order.
 */
public class RelationEntry implements Parcelable {
    public int hasFav;
    public int hasUp;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hasFav);
        dest.writeInt(hasUp);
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
            e.hasFav = in.readInt();
            e.hasUp = in.readInt();
            return e;
        }

        public RelationEntry[] newEntryArray(int size) {
            return new RelationEntry[size];
        }
    };
}
