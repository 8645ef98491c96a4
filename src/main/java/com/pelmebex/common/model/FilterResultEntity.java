/*
 * Holds three strings named for values before and after shrinking and a shrink rate, plus a list
 * of maps from string keys to string lists, and passes them between components as a Parcelable.
 * The strings travel as plain Parcel strings and the nested list through Java serialization.
 * writeToParcel and CREATOR must therefore keep the same four-step order.
 */
package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterResultEntity implements Parcelable {

    private String                               beforeShrink;
    private String                               afterShrink;
    private String                               shrinkRate;
    /**
     * Every level is a concrete ArrayList, HashMap or String, all Serializable, which lets
     * writeSerializable carry the whole structure in one call.
     */
    private ArrayList<HashMap<String, ArrayList<String>>> filterConditions;

    public String getBeforeShrink() {
        return beforeShrink;
    }

    public void setBeforeShrink(String beforeShrink) {
        this.beforeShrink = beforeShrink;
    }

    public String getAfterShrink() {
        return afterShrink;
    }

    public void setAfterShrink(String afterShrink) {
        this.afterShrink = afterShrink;
    }

    public String getShrinkRate() {
        return shrinkRate;
    }

    public void setShrinkRate(String shrinkRate) {
        this.shrinkRate = shrinkRate;
    }

    public ArrayList<HashMap<String, ArrayList<String>>> getFilterConditions() {
        return filterConditions;
    }

    public void setFilterConditions(ArrayList<HashMap<String, ArrayList<String>>> filterConditions) {
        this.filterConditions = filterConditions;
    }

    /**
     * The labels use snake_case names that differ from the field names.
     */
    @Override public String toString() {
        return "FilterResultEntity{" +
                "before_shrink='" + beforeShrink + '\'' +
                ", after_shrink='" + afterShrink + '\'' +
                ", shrink_rate='" + shrinkRate + '\'' +
                ", filterCondition=" + filterConditions +
                '}';
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.beforeShrink);
        dest.writeString(this.afterShrink);
        dest.writeString(this.shrinkRate);
        // writeSerializable encodes the whole nested list, so its size grows with every map and
        // value. A null list is written as null and read back as null.
        dest.writeSerializable(this.filterConditions);
    }

    public static final Parcelable.Creator<FilterResultEntity> CREATOR = new Parcelable.Creator<FilterResultEntity>() {
        @Override public FilterResultEntity createFromParcel(Parcel source) {
            FilterResultEntity entity = new FilterResultEntity();
            entity.setBeforeShrink(source.readString());
            entity.setAfterShrink(source.readString());
            entity.setShrinkRate(source.readString());
            // readSerializable returns a Serializable, so a raw ArrayList cast is needed. The
            // element types are not checked at this point.
            entity.setFilterConditions((ArrayList) source.readSerializable());
            return entity;
        }

        @Override public FilterResultEntity[] newArray(int size) {
            return new FilterResultEntity[size];
        }
    };
}
