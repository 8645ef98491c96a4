/*
 * Public identity of a user: numeric id, name, icon, a v_tag number, creation time, and followed,
 * upped and master flags. fromJson maps a JSON object with snake_case keys and returns null when
 * given null. The seven-argument constructor, used when restoring from preferences, leaves
 * isMaster false. equals and hashCode use only id, icon and name, so two instances that differ
 * only in flags, v_tag or time compare equal.
 */
package com.pelmebex.core.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UserInfo implements Parcelable {

    private int vTag;
    private long createTime;
    private int id;
    private String icon;
    private String name;
    private boolean isFollowed;
    private boolean isUpped;
    private boolean isMaster;

    public UserInfo(){

    }

    public static UserInfo fromJson(JSONObject json){
        if (json == null)
            return null;

        // optInt and optLong return 0 for missing or unconvertible values, so absent keys give id
        // 0 and vTag 0 rather than an error.
        int vTag, id;
        vTag = json.optInt("v_tag");
        long createTime = json.optLong("create_time");
        id = json.optInt("id");
        String icon, name;
        icon = json.optString("icon");
        name = json.optString("name");
        boolean isFollowed = json.optBoolean("is_followed");
        boolean isUpped = json.optBoolean("is_upped");
        // Read as a number: any non-zero value, such as 1 or 2, means true, and a missing key
        // means false.
        boolean isMaster = json.optInt("is_master") != 0;
        UserInfo userInfo = new UserInfo(vTag, createTime, id, icon, name, isFollowed, isUpped, isMaster);
        return userInfo;
    }

    /**
     * isMaster is not a parameter here, so it keeps its default of false.
     */
    public UserInfo(int vTag, long createTime, int id, String icon, String name, boolean isFollowed, boolean isUpped){
        this.vTag = vTag;
        this.createTime = createTime;
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.isFollowed = isFollowed;
        this.isUpped = isUpped;
    }

    public UserInfo(int vTag, long createTime, int id, String icon, String name, boolean isFollowed, boolean isUpped, boolean isMaster){
        this.vTag = vTag;
        this.createTime = createTime;
        this.id = id;
        this.icon = icon;
        this.name = name;
        this.isFollowed = isFollowed;
        this.isUpped = isUpped;
        this.isMaster = isMaster;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public int getVTag() {
        return vTag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.vTag);
        dest.writeLong(this.createTime);
        dest.writeInt(this.id);
        dest.writeString(this.icon);
        dest.writeString(this.name);
        dest.writeByte(this.isFollowed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUpped ? (byte) 1 : (byte) 0);
        // Each boolean is written as one byte, 1 for true and 0 for false. The Parcel constructor
        // reads them back in the same order and treats any non-zero byte as true.
        dest.writeByte(this.isMaster ? (byte) 1 : (byte) 0);
    }

    protected UserInfo(Parcel in) {
        this.vTag = in.readInt();
        this.createTime = in.readLong();
        this.id = in.readInt();
        this.icon = in.readString();
        this.name = in.readString();
        this.isFollowed = in.readByte() != 0;
        this.isUpped = in.readByte() != 0;
        this.isMaster = in.readByte() != 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public String toString() {
        return "UserInfo{" +
                "v_tag=" + vTag +
                ", create_time=" + createTime +
                ", id=" + id +
                ", icon='" + icon + '\'' +
                ", name='" + name + '\'' +
                ", isFollowed=" + isFollowed +
                ", isUpped=" + isUpped +
                ", isMaster=" + isMaster +
                '}';
    }

    public boolean isMaster() {
        return isMaster;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserInfo userInfo = (UserInfo) o;

        if (id != userInfo.id) return false;
        if (icon != null ? !icon.equals(userInfo.icon) : userInfo.icon != null) return false;
        return name != null ? name.equals(userInfo.name) : userInfo.name == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal objects get equal hashes, and
        // a null icon or name adds 0. For example, id 5 with null icon and name gives
        // 31*(31*5+0)+0 = 4805.
        int result = id;
        result = 31 * result + (icon != null ? icon.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
