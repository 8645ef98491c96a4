/*
 * Detail of a specialist with counters and the lotteries they cover, passed between Android
 * components as a Parcelable. The outer writeToParcel writes strings, then ints, then the lottery
 * list as a typed list, and readEntry reads them back in exactly that order. The nested
 * LotteryKind writes each element through its own writeToParcel. Its CREATOR rebuilds the
 * elements, and readTypedList calls it once per element.
 */
package com.pelmebex.rank.dom;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SpecialistDetailEntry implements Parcelable {
    public String message;
    public String name;
    public String icon;
    public int masterId;
    public int views;
    public int ups;
    public int favs;

    /**
     * Written as a typed list; a copy rebuilt from a Parcel has a non-null ArrayList here, because
     * readEntry creates one before filling it.
     */
    public List<LotteryKind> lotteryKinds;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeInt(masterId);
        dest.writeInt(views);
        dest.writeInt(ups);
        dest.writeInt(favs);
        // Each element writes itself through LotteryKind.writeToParcel, so the reading side must
        // pass LotteryKind.CREATOR to decode them.
        dest.writeTypedList(lotteryKinds);
    }

    public static final Creator<SpecialistDetailEntry> CREATOR = new Creator<SpecialistDetailEntry>() {
        @Override
        public SpecialistDetailEntry createFromParcel(Parcel in) {
            // Delegates to readEntry, so the read order sits in one place that can be checked
            // against the write order above.
            return readEntry(in);
        }

        @Override
        public SpecialistDetailEntry[] newArray(int size) {
            return newEntryArray(size);
        }

        public SpecialistDetailEntry readEntry(Parcel in) {
            SpecialistDetailEntry e = new SpecialistDetailEntry();
            e.message = in.readString();
            e.name = in.readString();
            e.icon = in.readString();
            e.masterId = in.readInt();
            e.views = in.readInt();
            e.ups = in.readInt();
            e.favs = in.readInt();
            // readTypedList fills an existing list, so it must not be null
            e.lotteryKinds = new ArrayList<LotteryKind>();
            in.readTypedList(e.lotteryKinds, LotteryKind.CREATOR);
            return e;
        }

        public SpecialistDetailEntry[] newEntryArray(int size) {
            return new SpecialistDetailEntry[size];
        }
    };

    /**
     * A lottery with its current and latest issue. The two longs are read back in the same order
     * they are written.
     */
    public static class LotteryKind implements Parcelable {
        /**
         * Key naming the lottery; it is written first, so it must be read first.
         */
        public String lotteryKey;
        public long currentIssue;
        public long latestIssue;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(lotteryKey);
            dest.writeLong(currentIssue);
            dest.writeLong(latestIssue);
        }

        public static final Creator<LotteryKind> CREATOR = new Creator<LotteryKind>() {
            @Override
            public LotteryKind createFromParcel(Parcel in) {
                return readEntry(in);
            }

            @Override
            public LotteryKind[] newArray(int size) {
                return newEntryArray(size);
            }

            // Called once for each list element during readTypedList; reads the key, then the
            // current issue, then the latest issue.
            public LotteryKind readEntry(Parcel in) {
                LotteryKind e = new LotteryKind();
                e.lotteryKey = in.readString();
                e.currentIssue = in.readLong();
                e.latestIssue = in.readLong();
                return e;
            }

            public LotteryKind[] newEntryArray(int size) {
                return new LotteryKind[size];
            }
        };
    }
}
