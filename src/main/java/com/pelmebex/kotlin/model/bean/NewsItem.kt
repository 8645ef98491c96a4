package com.pelmebex.kotlin.model.bean

import com.google.gson.annotations.SerializedName

/**
 * One riddle or news article of a lottery.
 */
class NewsItem(
        @SerializedName("id")
        val id: String? = null,

        @SerializedName("title")
        val title: String? = null,

        @SerializedName("time")
        val time: String? = null)
