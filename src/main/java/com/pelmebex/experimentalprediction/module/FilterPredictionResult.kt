/*
 * Gson-mapped filter result that holds a title, an unpredict_num string and a list of
 * FilterPredictionResultBall, with Parcelable support; the fields are private and exposed only
 * through plain getters.
 */
package com.pelmebex.experimentalprediction.module

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FilterPredictionResult() : Parcelable {

    @Expose
    @SerializedName("result")
    private var balls: List<FilterPredictionResultBall>? = null

    @Expose
    @SerializedName("unpredict_num")
    private var unpredictNum: String? = null

    @Expose
    @SerializedName("title")
    private var title: String? = null

    /**
     * Reads unpredictNum, title and then balls, the order writeToParcel uses. Changing the order on one
     * side only swaps the two strings.
     */
    constructor(parcel: Parcel) : this() {
        unpredictNum = parcel.readString()
        title = parcel.readString()
        // writeList stores each Parcelable element with its class name, so a class loader is
        // needed to rebuild the balls; a null list comes back as null, and the cast to List is
        // unchecked.
        balls = parcel.readArrayList(FilterPredictionResultBall::class.java.classLoader) as List<FilterPredictionResultBall>?
    }

    fun getBalls() = balls
    fun getUnpredictNum() = unpredictNum
    fun getTitle() = title

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unpredictNum)
        parcel.writeString(title)
        // Must stay third, after the two strings, to match the read order in the parcel
        // constructor.
        parcel.writeList(balls)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterPredictionResult> {
        override fun createFromParcel(parcel: Parcel): FilterPredictionResult {
            return FilterPredictionResult(parcel)
        }

        override fun newArray(size: Int): Array<FilterPredictionResult?> {
            return arrayOfNulls(size)
        }
    }

}
