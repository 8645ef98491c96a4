/*
 * Gson-mapped pair of nullable integers, ball_num and recur_num, that can be written to and
 * rebuilt from a Parcel.
 */
package com.pelmebex.experimentalprediction.module

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FilterPredictionResultBall() : Parcelable {

    @Expose
    @SerializedName("ball_num")
    private var ballNum: Int? = null

    @Expose
    @SerializedName("recur_num")
    private var recurNum: Int? = null

    constructor(parcel: Parcel) : this() {
        // Reads ballNum before recurNum, the order writeToParcel uses; because both values are
        // Int, a swap on one side only would exchange them without any error.
        ballNum = parcel.readValue(Int::class.java.classLoader) as? Int
        recurNum = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    fun getBallNum() = ballNum
    fun getRecurNum() = recurNum

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue tags each value, so a null Int comes back as null rather than failing as
        // writeInt would.
        parcel.writeValue(ballNum)
        parcel.writeValue(recurNum)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterPredictionResultBall> {
        override fun createFromParcel(parcel: Parcel): FilterPredictionResultBall {
            return FilterPredictionResultBall(parcel)
        }

        override fun newArray(size: Int): Array<FilterPredictionResultBall?> {
            return arrayOfNulls(size)
        }
    }

}
