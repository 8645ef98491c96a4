package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.SerializedName

/**
 * One line of the PK detail carousel: a user, the multiple and the amount of their PK.
 */
class PkCarousel(
        @SerializedName("name")
        val name: String? = null,

        @SerializedName("multiple")
        val multiple: String? = null,

        @SerializedName("amount")
        val amount: String? = null)
