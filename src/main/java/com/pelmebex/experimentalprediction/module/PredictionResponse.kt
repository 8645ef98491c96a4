package com.pelmebex.experimentalprediction.module

import com.google.gson.annotations.SerializedName

/**
 * The prediction filter groups of a lottery. code 0 means the user has not bought the filter.
 */
class PredictionResponse(
        @SerializedName("code")
        val code: Int = 0,

        @SerializedName("predictions")
        val predictions: List<FilterOption>? = null,

        @SerializedName("masters")
        val masters: List<FilterOption>? = null,

        @SerializedName("rankings")
        val rankings: List<FilterOption>? = null)
