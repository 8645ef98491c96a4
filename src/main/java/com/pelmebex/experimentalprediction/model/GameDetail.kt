package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.SerializedName

/**
 * An open PK: its master, issue, progress and the plans to PK against.
 */
class GameDetail(
        @SerializedName("user")
        val user: User? = null,

        @SerializedName("lottery_code")
        val lotteryCode: String? = null,

        @SerializedName("pk_id")
        val pkId: String? = null,

        @SerializedName("collect_state")
        val collectState: Int? = null,

        @SerializedName("lottery_title")
        val lotteryTitle: String? = null,

        @SerializedName("issue")
        val issue: String? = null,

        @SerializedName("issue_no")
        val issueNo: String? = null,

        @SerializedName("progress")
        val progress: Int? = null,

        @SerializedName("desc")
        val desc: String? = null,

        @SerializedName("master_prediction")
        val masterPrediction: Prediction? = null,

        @SerializedName("predictions")
        val predictions: List<PredictionInfo>? = null) {

    class User(
            @SerializedName("id")
            val id: String? = null,

            @SerializedName("avatar_url")
            val avatarUrl: String? = null,

            @SerializedName("name")
            val name: String? = null,

            @SerializedName("rev_num")
            val revNum: String? = null,

            @SerializedName("fans_num")
            val fansNum: String? = null,

            @SerializedName("reason")
            val reason: String? = null)

    class Prediction(
            @SerializedName("title")
            val title: String? = null)
}
