package com.pelmebex.experimentalprediction.model

import com.google.gson.annotations.SerializedName

/**
 * The order of a PK before paying: its name and price, and the user's coin balance (count).
 */
class OrderInfo(
        @SerializedName("order_id")
        val orderId: String? = null,

        @SerializedName("name")
        val name: String? = null,

        @SerializedName("price")
        val price: Int? = null,

        @SerializedName("count")
        val count: Int? = null)
