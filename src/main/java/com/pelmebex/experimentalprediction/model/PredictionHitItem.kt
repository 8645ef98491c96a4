package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.SerializedName

/**
 * One hit of an issue and award level: who predicted what.
 */
class PredictionHitItem(
        @SerializedName("name")
        val name: String? = null,

        @SerializedName("prediction")
        val prediction: String? = null)
