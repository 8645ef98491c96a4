package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.SerializedName

/**
 * A finished PK order. status: -1 awaiting draw, 0 PK lost, 1 PK won.
 */
class GameDetailData(
        @SerializedName("pk_user")
        val pkUser: PkUser? = null,

        @SerializedName("lottery_title")
        val lotteryTitle: String? = null,

        @SerializedName("issue_year")
        val issueYear: String? = null,

        @SerializedName("issue_number")
        val issueNumber: String? = null,

        @SerializedName("master_prediction")
        val masterPrediction: Prediction? = null,

        @SerializedName("user_prediction")
        val userPrediction: Prediction? = null,

        @SerializedName("result_prediction")
        val resultPrediction: Prediction? = null,

        @SerializedName("refund")
        val refund: String? = null,

        @SerializedName("status")
        val status: Int? = null,

        @SerializedName("limit")
        val limit: String? = null) {

    class PkUser(
            @SerializedName("avatar_url")
            val avatarUrl: String? = null,

            @SerializedName("nickname")
            val nickname: String? = null,

            @SerializedName("rev_count")
            val revCount: String? = null,

            @SerializedName("fans_count")
            val fansCount: String? = null)

    class Prediction(
            @SerializedName("text")
            val text: String? = null,

            @SerializedName("rate")
            val rate: String? = null)
}
