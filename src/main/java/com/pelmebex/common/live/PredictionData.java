package com.pelmebex.common.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One round of a prediction: one item per position, the number of predicted numbers in the round,
 * and the trend flag.
 */
public class PredictionData implements Parcelable {
    public ArrayList<PredictionItem> items = new ArrayList<PredictionItem>();
    public int numberCount = 0;
    public boolean trendFlag = false;

    public PredictionData() {
    }

    /**
     * Read order must match writeToParcel: items, numberCount, then trendFlag as a byte.
     */
    protected PredictionData(Parcel in) {
        items = in.createTypedArrayList(PredictionItem.CREATOR);
        numberCount = in.readInt();
        trendFlag = in.readByte()!=0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
        dest.writeInt(numberCount);
        dest.writeByte((byte) (trendFlag?1:0));
    }

    public static final Creator<PredictionData> CREATOR = new Creator<PredictionData>() {
        @Override
        public PredictionData createFromParcel(Parcel in) {
            return new PredictionData(in);
        }

        @Override
        public PredictionData[] newArray(int size) {
            return new PredictionData[size];
        }
    };
}
