/*
 * Holds an error state with message, reason and detail strings, and travels as a Parcelable with
 * those four written and read in that order. parseErrorMap builds four such errors from a JSON
 * object, keyed by image, id_no, account_name and phone, by calling parseError once per key.
 */
package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONObject;

public class WithDrawErrorinfo implements Parcelable {

    public int state;
    public String message;
    public String detail;
    public String reason;

    public WithDrawErrorinfo() {
    }

    protected WithDrawErrorinfo(Parcel in) {
        this.state = in.readInt();
        this.message = in.readString();
        this.reason = in.readString();
        this.detail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state);
        dest.writeString(this.message);
        dest.writeString(this.reason);
        dest.writeString(this.detail);
    }

    public static final Creator<WithDrawErrorinfo> CREATOR = new Creator<WithDrawErrorinfo>() {
        @Override
        public WithDrawErrorinfo createFromParcel(Parcel source) {
            return new WithDrawErrorinfo(source);
        }

        @Override
        public WithDrawErrorinfo[] newArray(int size) {
            return new WithDrawErrorinfo[size];
        }
    };

    /**
     * Always returns exactly these four keys. A key absent from object maps to a default instance
     * with state 0 and null strings, never to null. object itself must be non-null.
     */
    public static HashMap<String, WithDrawErrorinfo> parseErrorMap(JSONObject object) {
        HashMap<String, WithDrawErrorinfo> map = new HashMap<>();
        map.put("image", parseError(object.optJSONObject("image")));
        map.put("id_no", parseError(object.optJSONObject("id_no")));
        map.put("account_name", parseError(object.optJSONObject("account_name")));
        map.put("phone", parseError(object.optJSONObject("phone")));
        return map;
    }

    private static WithDrawErrorinfo parseError(JSONObject object) {
        WithDrawErrorinfo error = new WithDrawErrorinfo();
        if (object != null) {
            error.state = object.optInt("state");
            error.message = object.optString("msg");
            error.reason = object.optString("reason");
            // The JSON keys differ from the field names: msg fills message and val fills detail.
            // Missing keys give 0 or an empty string.
            error.detail = object.optString("val");
        }
        return error;
    }
}
