/*
 * Gson-mapped prediction group made of a title and a list of BallData, parcelled as the title
 * followed by the list.
 */
package com.pelmebex.experimentalprediction.module

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PredictData(
        @Expose
        @SerializedName("title")
        val title: String? = null,

        @Expose
        @SerializedName("p_data")
        val datas: List<BallData>? = null

) : Parcelable {

    /**
     * createTypedArrayList rebuilds each element through BallData's CREATOR companion, and a null
     * list written by writeTypedList reads back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.createTypedArrayList(BallData))

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // writeTypedList writes elements without class names, so the reader has to name the type,
        // as the parcel constructor does with BallData.
        parcel.writeTypedList(datas)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PredictData> {
        override fun createFromParcel(parcel: Parcel): PredictData {
            return PredictData(parcel)
        }

        override fun newArray(size: Int): Array<PredictData?> {
            return arrayOfNulls(size)
        }
    }

}
