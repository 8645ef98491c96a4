/*
 * Holds one position of a prediction round: its label, whether it is required, and its predicted
 * and hit numbers as strings. It is Parcelable so it can travel inside PredictionData.
 */
package com.pelmebex.common.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PredictionItem implements Parcelable {
    /**
     * Defaults to true, but the JSON parsers always overwrite it from the lottery type's flags.
     */
    public boolean isRequired = true;
    public String name = "";
    public ArrayList<String> predictNumbers = new ArrayList<String>();
    public ArrayList<String> hitNumbers = new ArrayList<String>();

    public PredictionItem() {
    }

    /**
     * The read order must match writeToParcel: the flag as a byte, the name, then both string
     * lists.
     */
    protected PredictionItem(Parcel in) {
        isRequired = in.readByte()!=0;
        name = in.readString();
        predictNumbers = in.createStringArrayList();
        hitNumbers = in.createStringArrayList();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isRequired?1:0));
        dest.writeString(name);
        dest.writeStringList(predictNumbers);
        dest.writeStringList(hitNumbers);
    }


    public static final Creator<PredictionItem> CREATOR = new Creator<PredictionItem>() {
        @Override
        public PredictionItem createFromParcel(Parcel in) {
            return new PredictionItem(in);
        }

        @Override
        public PredictionItem[] newArray(int size) {
            return new PredictionItem[size];
        }
    };
}
