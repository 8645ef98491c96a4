package com.pelmebex.rank.dom;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Specialist profile sent through a Parcel. Strings, then four ints, then the typed list, in the
 * same order on both sides.
 */
public class SpecialistDetailEntry implements Parcelable {
    public String name;
    public String code;
    public String description;
    public int status;
    public int hits;
    public int rank;
    public int count;

    public List<LotteryKind> lotteryKinds;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(description);
        dest.writeInt(status);
        dest.writeInt(hits);
        dest.writeInt(rank);
        dest.writeInt(count);
        // A null list is written as a marker and read back here as an empty list, never as null.
        dest.writeTypedList(lotteryKinds);
    }

    public static final Creator<SpecialistDetailEntry> CREATOR = new Creator<SpecialistDetailEntry>() {
        @Override
        public SpecialistDetailEntry createFromParcel(Parcel in) {
            return readEntry(in);
        }

        @Override
        public SpecialistDetailEntry[] newArray(int size) {
            return newEntryArray(size);
        }

        public SpecialistDetailEntry readEntry(Parcel in) {
            SpecialistDetailEntry e = new SpecialistDetailEntry();
            e.name = in.readString();
            e.code = in.readString();
            e.description = in.readString();
            e.status = in.readInt();
            e.hits = in.readInt();
            e.rank = in.readInt();
            e.count = in.readInt();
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
     * A named lottery with a time window. The two longs are read back in the same order they are
     * written.
     */
    public static class LotteryKind implements Parcelable {
        public String name;
        public long startTime;
        public long endTime;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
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

            public LotteryKind readEntry(Parcel in) {
                LotteryKind e = new LotteryKind();
                e.name = in.readString();
                e.startTime = in.readLong();
                e.endTime = in.readLong();
                return e;
            }

            public LotteryKind[] newEntryArray(int size) {
                return new LotteryKind[size];
            }
        };
    }
}
