/*
 * A Parcelable user record with id, name, icon and count. writeToParcel and fromParcel must keep
 * the same order, three strings then an int, because Parcel reads by position. CREATOR rebuilds
 * single instances and arrays through the two private helpers.
 */
package com.pelmebex.rank;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable{
	public String id;
	public String name;
	public String icon;
	public int count;
	@Override
	public int describeContents() {
		
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(icon);
		dest.writeInt(count);
	}
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator() {
        @Override
        public User createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public User[] newArray(int size) {
            return newUserArray(size);
        }
    };

    private static User fromParcel(Parcel in) {
    	User ret = new User();
    	ret.id = in.readString();
        ret.name = in.readString();
        ret.icon = in.readString();
        ret.count = in.readInt();
        return ret;
    }

    private static User[] newUserArray(int size) {
    	return new User[size];
    }
	
}
