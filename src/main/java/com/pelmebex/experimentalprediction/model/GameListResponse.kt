package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.SerializedName

/**
 * A page of the PK game list. status 0 carries games, 1 means the games are still being selected.
 */
class GameListResponse(
        @SerializedName("issue")
        val issue: String? = null,

        @SerializedName("status")
        val status: Int? = null,

        @SerializedName("games")
        val games: List<GameItem2>? = null)
