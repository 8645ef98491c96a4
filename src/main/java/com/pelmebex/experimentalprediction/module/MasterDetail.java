package com.pelmebex.experimentalprediction.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

/**
 * The prediction detail page of an expert: the expert with his plans, and the page state.
 */
public class MasterDetail {
    public Master master;
    public Extra extra;

    /** Parcelled as its JSON. */
    public static class Extra implements Parcelable {
        /** 0: the viewer is logged in. */
        public int loginStatus;
        /** 1: the viewer has the expert in his favourites. */
        public int collected;
        public int price;
        public String issue;
        /** 1: this issue's numbers are free to see. */
        public int freeVisible;
        public String payHint;
        public String payHintText;
        public String shareTitle;
        public String shareContent;
        public String shareUrl;
        public String shareImage;
        public List<String> iconUrls;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(new Gson().toJson(this));
        }

        public static final Creator<Extra> CREATOR = new Creator<Extra>() {
            @Override
            public Extra createFromParcel(Parcel source) {
                return new Gson().fromJson(source.readString(), Extra.class);
            }

            @Override
            public Extra[] newArray(int size) {
                return new Extra[size];
            }
        };
    }
}
