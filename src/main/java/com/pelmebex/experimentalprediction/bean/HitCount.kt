package com.pelmebex.experimentalprediction.bean

import com.google.gson.annotations.SerializedName

/**
 * Last period's hits of one kind: how many experts (expertCount) hit what (hitContent).
 */
class HitCount(
        @SerializedName("expert_count")
        val expertCount: String? = null,

        @SerializedName("hit_content")
        val hitContent: String? = null)
