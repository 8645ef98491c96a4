package com.pelmebex.common.live;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One round of a prediction: one item per position, hitCount as set by the parser, and the trend
 * flag.
 */
public class PredictionData implements Parcelable {
    public ArrayList<PredictionItem> items = new ArrayList<PredictionItem>();
    public int hitCount = 0;
    public boolean trendFlag = false;

    public PredictionData() {
    }

    /**
     * Read order must match writeToParcel: items, hitCount, then trendFlag as a byte.
     */
    protected PredictionData(Parcel in) {
        items = in.createTypedArrayList(PredictionItem.CREATOR);
        hitCount = in.readInt();
        trendFlag = in.readByte()!=0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
        dest.writeInt(hitCount);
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
