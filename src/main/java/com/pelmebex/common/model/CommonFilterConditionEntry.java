/*
 * Groups a named set of filter conditions for one lottery key, with an on/off flag, and parcels
 * the whole set, including the nested FilterConditionEntry items. writeToParcel and the Parcel
 * constructor share one field order: lotteryKey, filterName, the typed list, then enabled. The
 * nested list is handed to FilterConditionEntry.CREATOR, so that class's own parcel layout must
 * stay in step as well.
 */
package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 公共模块使用的过滤字段
 */
public class CommonFilterConditionEntry implements android.os.Parcelable {

    /**
     * 是否开启条件
     */
    private boolean                             enabled;
    /**
     * 过滤条件名字
     */
    private String                              filterName;
    /**
     * 玩法
     */
    private String                              lotteryKey;
    /**
     * 条件
     */
    private ArrayList<FilterConditionEntry> filterConditions;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getLotteryKey() {
        return lotteryKey;
    }

    public void setLotteryKey(String lotteryKey) {
        this.lotteryKey = lotteryKey;
    }

    public ArrayList<FilterConditionEntry> getFilterConditions() {
        return filterConditions;
    }

    public void setFilterConditions(ArrayList<FilterConditionEntry> filterConditions) {
        this.filterConditions = filterConditions;
    }

    public CommonFilterConditionEntry() {
    }

    protected CommonFilterConditionEntry(Parcel in) {
        this.lotteryKey = in.readString();
        this.filterName = in.readString();
        // createTypedArrayList returns null when a null list was written, so filterConditions may
        // be null after unparceling. Callers of getFilterConditions must allow for that.
        this.filterConditions = in.createTypedArrayList(FilterConditionEntry.CREATOR);
        this.enabled = in.readByte() != 0;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lotteryKey);
        dest.writeString(this.filterName);
        dest.writeTypedList(this.filterConditions);
        // enabled travels as one byte, 1 for true and 0 for false. The reader treats any non-zero
        // byte as true.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<CommonFilterConditionEntry> CREATOR = new Parcelable.Creator<CommonFilterConditionEntry>() {
        @Override public CommonFilterConditionEntry createFromParcel(Parcel source) {
            return new CommonFilterConditionEntry(source);
        }

        @Override public CommonFilterConditionEntry[] newArray(int size) {
            return new CommonFilterConditionEntry[size];
        }
    };


}
