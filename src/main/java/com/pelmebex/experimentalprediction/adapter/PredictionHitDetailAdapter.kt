package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import com.pelmebex.experimentalprediction.model.PredictionHitItem

/**
 * The hits of one issue and award level.
 */
class PredictionHitDetailAdapter(private val lotteryKey: String, context: Context, data: List<PredictionHitItem>,
                                 private val issue: String) : RowAdapter<PredictionHitItem>(context, data) {

    override fun rowText(item: PredictionHitItem) = "${item.name ?: ""}\n${item.prediction ?: ""}"

    fun updateList(data: List<PredictionHitItem>) = update(data)

    fun removeAll() = clear()
}
