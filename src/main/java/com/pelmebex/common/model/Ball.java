/*
 * Holds one selectable ball: its value string, an int type and whether it is a special number. It
 * can be passed as either a Parcelable or a Serializable.
 */
package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Ball implements Parcelable, Serializable {

    public boolean isSpecialNums;   //true 特殊号码，false普通号码
    public String value;
    public int type;

    public Ball(boolean isSpecialNums, String value, int type) {
        this.isSpecialNums = isSpecialNums;
        this.value = value;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes value, then type, then the flag as a byte 1 or 0; Ball(Parcel) must read in this
        // same order or the fields shift.
        dest.writeString(this.value);
        dest.writeInt(this.type);
        dest.writeByte(this.isSpecialNums ? (byte) 1 : (byte) 0);
    }

    protected Ball(Parcel in) {
        this.value = in.readString();
        this.type = in.readInt();
        this.isSpecialNums = in.readByte() != 0;
    }

    public static final Creator<Ball> CREATOR = new Creator<Ball>() {
        public Ball createFromParcel(Parcel source) {
            return new Ball(source);
        }

        public Ball[] newArray(int size) {
            return new Ball[size];
        }
    };
}
