package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.SerializedName

/**
 * One line of the PK list carousel: who just joined which game, with how much and when.
 */
class GameCarousel(
        @SerializedName("title")
        private val title: String? = null,

        @SerializedName("amount")
        private val amount: String? = null,

        @SerializedName("time")
        private val time: String? = null,

        @SerializedName("pk_id")
        private val gameId: String? = null) {

    fun title() = title
    fun amount() = amount
    fun time() = time
    fun gameId() = gameId
}
