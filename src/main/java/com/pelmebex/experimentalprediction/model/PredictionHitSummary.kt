package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.SerializedName

/**
 * The hits of one past issue, per award level; the issue is the paging cursor.
 */
class PredictionHitSummary(
        @SerializedName("issue")
        val issue: String? = null,

        @SerializedName("awards")
        val awards: List<Award>? = null) {

    class Award(
            @SerializedName("award_key")
            val awardKey: String? = null,

            @SerializedName("award")
            val award: String? = null,

            @SerializedName("count")
            val count: String? = null)
}
