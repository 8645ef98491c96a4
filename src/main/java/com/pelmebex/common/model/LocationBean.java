/*
 * Holds a location (a LatLonPoint, address, city, point-of-interest name and a selected flag) and
 * parcels it for passing between components. The parcel order is point, address, city, selected,
 * poiName, and the Parcel constructor reads the same order. The point is delegated to
 * LatLonPoint's own Parcelable support.
 */
package com.pelmebex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class LocationBean implements android.os.Parcelable {

    private LatLonPoint point;
    private String      address;
    private String      city;
    private boolean     selected;
    private String      poiName;

    /**
     * Arguments come in a different order from the parcel layout: address, city, selected, point,
     * poiName.
     */
    public LocationBean(String address, String city, boolean selected, LatLonPoint point, String poiName) {
        this.address = address;
        this.city = city;
        this.selected = selected;
        this.point = point;
        this.poiName = poiName;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    /**
     * Leaves every field null or false. city has no setter, so it can only be filled through the
     * five-argument constructor or the parcel.
     */
    public LocationBean() {
    }

    public void setPoint(LatLonPoint point) {
        this.point = point;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.point, flags);
        dest.writeString(this.address);
        dest.writeString(this.city);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.poiName);
    }

    protected LocationBean(Parcel in) {
        // readParcelable needs a class loader able to find LatLonPoint. Passing that class's own
        // loader lets the framework resolve the class name that writeParcelable wrote.
        this.point = in.readParcelable(LatLonPoint.class.getClassLoader());
        this.address = in.readString();
        this.city = in.readString();
        this.selected = in.readByte() != 0;
        this.poiName = in.readString();
    }

    public static final Parcelable.Creator<LocationBean> CREATOR = new Parcelable.Creator<LocationBean>() {
        @Override public LocationBean createFromParcel(Parcel source) {
            return new LocationBean(source);
        }

        @Override public LocationBean[] newArray(int size) {
            return new LocationBean[size];
        }
    };
}
