package com.pelmebex.experimentalprediction.module

import com.google.gson.annotations.SerializedName

/**
 * One choice of a prediction filter group: the name shown and the value sent.
 */
class FilterOption(
        @SerializedName("name")
        val name: String? = null,

        @SerializedName("value")
        val value: String? = null) {

    var isChecked: Boolean = false
}
