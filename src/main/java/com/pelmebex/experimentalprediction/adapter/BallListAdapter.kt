package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import android.text.SpannableString
import com.pelmebex.experimentalprediction.module.FilterPredictionResultBall
import com.pelmebex.experimentalprediction.util.ImageLoader

/**
 * The balls of one filter result with how often they recur; the ball number shows in the page's
 * colour, and the list sorts by number or by count.
 */
class BallListAdapter(private val color: Int, context: Context, data: List<FilterPredictionResultBall>)
    : RowAdapter<FilterPredictionResultBall>(context, data) {

    override fun rowText(item: FilterPredictionResultBall): CharSequence {
        val ball = String.format("%02d", item.getBallNum() ?: 0)
        return ImageLoader.colorSpan(SpannableString("$ball    ${item.getRecurNum() ?: 0}人"), 0, ball.length, color)
    }

    private fun sort(descending: Boolean, key: (FilterPredictionResultBall) -> Int) {
        if (descending) items.sortByDescending(key) else items.sortBy(key)
        notifyDataSetChanged()
    }

    fun sortByCountDescending() = sort(true) { it.getRecurNum() ?: 0 }

    fun sortByCountAscending() = sort(false) { it.getRecurNum() ?: 0 }

    fun sortByNumberDescending() = sort(true) { it.getBallNum() ?: 0 }

    fun sortByNumberAscending() = sort(false) { it.getBallNum() ?: 0 }
}
