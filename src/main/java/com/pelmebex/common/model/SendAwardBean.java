/*
 * Holds a key, name, category and a list of item strings. It parcels them in that order, with the
 * list going through writeStringList.
 */
package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SendAwardBean implements Parcelable {
    public String       key;
    public String       name;
    public String       category;
    /**
     * Starts empty, so items can be added to a new bean without allocating a list.
     */
    public ArrayList<String> items = new ArrayList<>();

    public SendAwardBean() {
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.name);
        dest.writeString(this.category);
        dest.writeStringList(this.items);
    }

    protected SendAwardBean(Parcel in) {
        this.key = in.readString();
        this.name = in.readString();
        this.category = in.readString();
        // createStringArrayList returns null when a null list was written, so items can be null
        // after unparceling despite its empty initial value.
        this.items = in.createStringArrayList();
    }

    public static final Parcelable.Creator<SendAwardBean> CREATOR = new Parcelable.Creator<SendAwardBean>() {
        @Override public SendAwardBean createFromParcel(Parcel source) {
            return new SendAwardBean(source);
        }

        @Override public SendAwardBean[] newArray(int size) {
            return new SendAwardBean[size];
        }
    };
}
