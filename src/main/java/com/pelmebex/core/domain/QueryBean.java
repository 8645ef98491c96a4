/*
 * Key/value string pair that can be carried through a Parcel, for example inside an Intent or
 * Bundle.
 */
package com.pelmebex.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class QueryBean implements Parcelable{
    private String key;
    private String value;

    public QueryBean(){}


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.value);
    }

    /**
     * Reads key and then value, the same order writeToParcel writes them. Changing one order
     * without the other would swap the two fields.
     */
    protected QueryBean(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
    }

    public static final Creator<QueryBean> CREATOR = new Creator<QueryBean>() {
        @Override
        public QueryBean createFromParcel(Parcel source) {
            return new QueryBean(source);
        }

        @Override
        public QueryBean[] newArray(int size) {
            return new QueryBean[size];
        }
    };
}
