/*
 * Profile statistics and contact data for a user: fan, follow and upvote counts, a description, a
 * label and a phone number. It is built from JSON, from saved preferences through the
 * seven-argument constructor, or from a Parcel. The Parcel methods must keep the same field order.
 */
package com.pelmebex.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserProfile implements Parcelable {

    private int fansCount;
    private int userId;
    private String description;
    private int followCount;
    private String label;
    private String phone;
    private int ups;

    public UserProfile(){

    }

    public UserProfile(int fansCount, int userId, String description, int followCount, String label, String phone, int ups){
        this.fansCount = fansCount;
        this.userId = userId;
        this.description = description;
        this.followCount = followCount;
        this.label = label;
        this.phone = phone;
        this.ups = ups;
    }

    /**
     * The json argument must be non-null. Missing keys become 0 for numbers and empty text for
     * strings through optInt and optString.
     */
    public static UserProfile fromJson(JSONObject json){
        int fansCount, userId, followCount, ups;
        fansCount = json.optInt("fans_count");
        userId = json.optInt("user_id");
        String description = json.optString("description");
        followCount = json.optInt("follow_count");
        String label = json.optString("label");
        String phone = json.optString("phone");
        ups = json.optInt("ups");
        return new UserProfile(fansCount, userId, description, followCount, label, phone, ups);
    }

    public int getFansCount() {
        return fansCount;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the ups field, so the praise count and ups are the same value.
     */
    public int getPraiseCount() {
        return ups;
    }

    public int getFollowCount() {
        return followCount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fansCount);
        dest.writeInt(this.userId);
        dest.writeString(this.description);
        dest.writeInt(this.followCount);
        dest.writeString(this.label);
        dest.writeString(this.phone);
        dest.writeInt(this.ups);
    }

    /**
     * Field order must match writeToParcel: fansCount, userId, description, followCount, label,
     * phone, ups.
     */
    protected UserProfile(Parcel in) {
        this.fansCount = in.readInt();
        this.userId = in.readInt();
        this.description = in.readString();
        this.followCount = in.readInt();
        this.label = in.readString();
        this.phone = in.readString();
        this.ups = in.readInt();
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    @Override
    public String toString() {
        return "UserProfile{" +
                "fans_count=" + fansCount +
                ", user_id=" + userId +
                ", description='" + description + '\'' +
                ", follow_count=" + followCount +
                ", label='" + label + '\'' +
                ", phone='" + phone + '\'' +
                ", ups=" + ups +
                '}';
    }
}
