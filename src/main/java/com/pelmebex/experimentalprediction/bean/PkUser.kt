package com.pelmebex.experimentalprediction.bean

import com.google.gson.annotations.SerializedName

/**
 * A PK entry of the prediction home: the user, the PK's name and its win multiple.
 */
class PkUser(
        @SerializedName("user")
        val user: User? = null,

        @SerializedName("pk_name")
        val pkName: String? = null,

        @SerializedName("multiple")
        val multiple: String? = null) {

    class User(
            @SerializedName("avatar")
            val avatar: String? = null,

            @SerializedName("nickname")
            val nickname: String? = null)
}
