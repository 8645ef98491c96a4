package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import com.pelmebex.experimentalprediction.model.PredictionHitSummary
import com.pelmebex.experimentalprediction.screen.PredictionHitDetailActivity

/**
 * One row per issue with its hits per award level; a row opens the hits of its first award level.
 */
class PredictionHitListAdapter(private val lotteryKey: String, context: Context, data: List<PredictionHitSummary>)
    : RowAdapter<PredictionHitSummary>(context, data) {

    override fun rowText(item: PredictionHitSummary) = "第${item.issue ?: ""}期\n" +
            (item.awards ?: ArrayList()).joinToString("\n") { "${it.award ?: ""} ${it.count ?: ""}" }

    override fun onRowClick(item: PredictionHitSummary) {
        val award = item.awards?.firstOrNull() ?: return
        context.startActivity(PredictionHitDetailActivity.newIntent(context, lotteryKey, item.issue ?: "",
                award.awardKey ?: "", award.award ?: ""))
    }

    fun updateList(data: List<PredictionHitSummary>) = update(data)

    fun removeAll() = clear()
}
