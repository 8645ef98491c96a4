package com.pelmebex.experimentalprediction.bean

import com.google.gson.annotations.SerializedName
import com.pelmebex.experimentalprediction.module.Master

/**
 * The prediction home of a lottery: recommended masters, refund-if-miss masters and PK entries.
 */
class MasterResponses(
        @SerializedName("recommend_masters")
        val recommendMasters: List<Master> = ArrayList(),

        @SerializedName("unwin_masters")
        val unwinMasters: List<Master> = ArrayList(),

        @SerializedName("pk_list")
        val pkList: List<PkUser> = ArrayList())
