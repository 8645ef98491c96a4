/*
 * A location attached to a live message, with name, address, region, coordinates and codes,
 * carried as a Parcelable. LiveMsg writes and reads it as a nested parcelable, so its own write
 * and read orders must stay in step.
 */
package com.pelmebex.common.live;

import android.os.Parcel;
import android.os.Parcelable;

public class LivePosition implements Parcelable {

    public static final Creator<LivePosition> CREATOR = new Creator<LivePosition>() {
        @Override
        public LivePosition createFromParcel(Parcel source) {
            return new LivePosition(source);
        }

        @Override
        public LivePosition[] newArray(int size) {
            return new LivePosition[size];
        }
    };

    public String name;
    public String address;
    public int type;
    public String region;
    public double latitude;
    public double longitude;
    public String cityCode;
    public String poiId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; the coordinates go
        // as doubles between region and cityCode.
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeInt(this.type);
        dest.writeString(this.region);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.cityCode);
        dest.writeString(this.poiId);
    }

    /**
     * Leaves every field null or zero for callers to fill.
     */
    public LivePosition() {
    }

    protected LivePosition(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.type = in.readInt();
        this.region = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.cityCode = in.readString();
        this.poiId = in.readString();
    }
}
