package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.SerializedName

/**
 * One open PK of the game list. Its key is the paging cursor of the next page.
 */
class GameItem2(
        @SerializedName("pk_id")
        val pkId: String? = null,

        @SerializedName("title")
        val title: String? = null,

        @SerializedName("desc")
        val desc: String? = null,

        @SerializedName("key")
        private val lotteryKey: String? = null) {

    fun lotteryKey() = lotteryKey
}
