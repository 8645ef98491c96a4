package com.pelmebex.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The user's ID card record: review status, real name, card number and the hint shown while empty.
 */
public class UserIdno implements Parcelable {

    private int status;
    private String name;
    private String idNo;
    private String hint;

    public UserIdno(int status, String name, String idNo, String hint) {
        this.status = status;
        this.name = name;
        this.idNo = idNo;
        this.hint = hint;
    }

    /**
     * Returns null for a missing object; missing keys become 0 or an empty string.
     */
    public static UserIdno fromJson(JSONObject json) {
        if (json == null)
            return null;
        return new UserIdno(json.optInt("status"), json.optString("name"),
                json.optString("id_no"), json.optString("hint"));
    }

    public int getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getHint() {
        return hint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeString(this.idNo);
        dest.writeString(this.hint);
    }

    protected UserIdno(Parcel in) {
        this.status = in.readInt();
        this.name = in.readString();
        this.idNo = in.readString();
        this.hint = in.readString();
    }

    public static final Parcelable.Creator<UserIdno> CREATOR = new Parcelable.Creator<UserIdno>() {
        @Override
        public UserIdno createFromParcel(Parcel source) {
            return new UserIdno(source);
        }

        @Override
        public UserIdno[] newArray(int size) {
            return new UserIdno[size];
        }
    };
}
