package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Titled list of win periods. The defaults are an empty title and an empty list.
 */
public class WinWhere implements Parcelable {

    public String title = "";
    public ArrayList<WinWhereDetail> details = new ArrayList<>();

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeTypedList(this.details);
    }

    public WinWhere() {
    }

    protected WinWhere(Parcel in) {
        this.title = in.readString();
        // A null list written by writeTypedList reads back as null, not the empty default.
        this.details = in.createTypedArrayList(WinWhereDetail.CREATOR);
    }

    public static final Parcelable.Creator<WinWhere> CREATOR = new Parcelable.Creator<WinWhere>() {
        @Override public WinWhere createFromParcel(Parcel source) {
            return new WinWhere(source);
        }

        @Override public WinWhere[] newArray(int size) {
            return new WinWhere[size];
        }
    };


    public static class WinWhereDetail implements Parcelable {

        public long startTime;
        public long endTime;
        public int  winType;
        public String winName;

        public WinWhereDetail() {
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Write order is winType, winName, startTime, endTime, which differs from the declaration
         * order. The reader mirrors it.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.winType);
            dest.writeString(this.winName);
            dest.writeLong(this.startTime);
            dest.writeLong(this.endTime);
        }

        protected WinWhereDetail(Parcel in) {
            this.winType = in.readInt();
            this.winName = in.readString();
            this.startTime = in.readLong();
            this.endTime = in.readLong();
        }

        public static final Parcelable.Creator<WinWhereDetail> CREATOR = new Parcelable.Creator<WinWhereDetail>() {
            @Override public WinWhereDetail createFromParcel(Parcel source) {
                return new WinWhereDetail(source);
            }

            @Override public WinWhereDetail[] newArray(int size) {
                return new WinWhereDetail[size];
            }
        };
    }
}
