package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import com.pelmebex.experimentalprediction.ShareHelper
import com.pelmebex.experimentalprediction.module.Master

/**
 * Recommended masters of a lottery; a row opens the master's recommendation, as on the prediction
 * home.
 */
class MasterAdapter(private val lotteryKey: String, context: Context, data: List<Master>) : RowAdapter<Master>(context, data) {

    override fun rowText(item: Master) = "${item.name ?: ""}\n${item.recRea ?: ""}"

    override fun onRowClick(item: Master) {
        ShareHelper.openRecommendDetail(context, lotteryKey, item.id, item.recRea, "", "旺彩推荐", if (item.saleInfo == null) "" else item.saleInfo.planId)
    }

    fun addData(data: List<Master>) = update(data)

    fun clearData() = clear()
}
