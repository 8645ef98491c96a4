package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.SerializedName

/**
 * One finished PK of the user; id is its order id and the paging cursor.
 */
class GameItem(
        @SerializedName("id")
        val id: String? = null,

        @SerializedName("title")
        val title: String? = null,

        @SerializedName("result")
        val result: String? = null)
