/*
 * Gson-mapped ball entry that can be written to and rebuilt from a Parcel; both fields are
 * nullable and stay null when missing from the JSON or the parcel.
 */
package com.pelmebex.experimentalprediction.module

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * @param number the ball number
 * @param isHit the hit flag of this ball
 */
class BallData(
        @Expose
        @SerializedName("num")
        val number: String? = null,

        @Expose
        @SerializedName("is_hit")
        val isHit: Int? = null

) : Parcelable {

    /**
     * Reads number and then isHit, the order writeToParcel writes them; readValue returns a null
     * isHit as null, and the safe cast also yields null for any non-Int value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(number)
        parcel.writeValue(isHit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BallData> {
        override fun createFromParcel(parcel: Parcel): BallData {
            return BallData(parcel)
        }

        override fun newArray(size: Int): Array<BallData?> {
            return arrayOfNulls(size)
        }
    }
}
