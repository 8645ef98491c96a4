/*
 * Parcels a title and a list of WinWhereDetail rows, each row carrying its own four fields through
 * its nested CREATOR. The outer writer emits the title and then the typed list. The Parcel
 * constructor reads them back in that order and hands each row to WinWhereDetail.CREATOR.
 */
package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Titled list of per-province sale and win counts. The defaults are an empty title and an empty
 * list.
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
        // createTypedArrayList returns null when a null list was written, so details may be null
        // after unparceling even though the field starts as an empty list.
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

        /**
         * The counts are longs, carried with writeLong and readLong, so they do not wrap at the
         * int limit. provinceId stays an int.
         */
        public long saleCount;
        public long winCount;
        public int  provinceId;
        public String provinceName;

        public WinWhereDetail() {
        }

        @Override public int describeContents() {
            return 0;
        }

        /**
         * Write order is provinceId, provinceName, saleCount, winCount, which differs from the
         * declaration order. The reader mirrors it.
         */
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.provinceId);
            dest.writeString(this.provinceName);
            dest.writeLong(this.saleCount);
            dest.writeLong(this.winCount);
        }

        /**
         * Reading any field out of turn would shift every later value, for example reading a long
         * where the province string sits.
         */
        protected WinWhereDetail(Parcel in) {
            this.provinceId = in.readInt();
            this.provinceName = in.readString();
            this.saleCount = in.readLong();
            this.winCount = in.readLong();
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
