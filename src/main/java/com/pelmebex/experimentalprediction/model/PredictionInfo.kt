package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.SerializedName

/**
 * A plan a user can PK against; isSelected is the choice on the detail screen.
 */
class PredictionInfo(
        @SerializedName("plan_id")
        val planId: String? = null,

        @SerializedName("title")
        val title: String? = null,

        @SerializedName("multiple")
        val multiple: String? = null) {

    var isSelected: Boolean = false
}
