package com.pelmebex.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The user's "vip" object, kept as the JSON text the server sent.
 */
public class UserVIP implements Parcelable {

    private String json;

    public UserVIP(String json) {
        this.json = json;
    }

    /**
     * Returns null for a missing object.
     */
    public static UserVIP fromJson(JSONObject json) {
        if (json == null)
            return null;
        return new UserVIP(json.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.json);
    }

    protected UserVIP(Parcel in) {
        this.json = in.readString();
    }

    public static final Parcelable.Creator<UserVIP> CREATOR = new Parcelable.Creator<UserVIP>() {
        @Override
        public UserVIP createFromParcel(Parcel source) {
            return new UserVIP(source);
        }

        @Override
        public UserVIP[] newArray(int size) {
            return new UserVIP[size];
        }
    };
}
