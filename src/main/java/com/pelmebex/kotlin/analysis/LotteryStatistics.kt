package com.pelmebex.kotlin.analysis

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult
import com.pelmebex.common.trend.TrendUtil
import java.util.AbstractMap

/**
 * Statistics of the loaded draws of one lottery: how often each red and blue number came up (most
 * frequent first, never drawn = 0), and the span, sum, odd:even and big:small of the red numbers
 * (max, min and average over the draws).
 */
object LotteryStatistics {
    private var redCounts: List<Map.Entry<String, Int>> = ArrayList()
    private var blueCounts: List<Map.Entry<String, Int>> = ArrayList()
    private val spans = ArrayList<Int>()
    private val sums = ArrayList<Int>()
    private val odds = ArrayList<Int>()
    private val bigs = ArrayList<Int>()
    private var redSize = 0

    fun calculate(lotteryKey: String?, results: List<LotteryResult>) {
        clear()
        val config = if (lotteryKey == null) null else TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey))
        val redRange = if (config != null && config.redRange > 0) 1..config.redRange else 0..9
        val blueRange = if (config != null && config.blueFlag == 1 && config.blueRange > 0) 1..config.blueRange else IntRange.EMPTY
        val reds = results.map { numbersOf(if (it is RedBlueLotteryResult) it.redNumbers else (it as? RedOnlyLotteryResult)?.numbers) }
        val blues = results.map { numbersOf((it as? RedBlueLotteryResult)?.blueNumbers) }
        redCounts = count(reds, redRange)
        blueCounts = count(blues, blueRange)
        val middle = (redRange.first + redRange.last) / 2.0
        for (draw in reds.filter { it.isNotEmpty() }) {
            spans.add(draw.max() - draw.min())
            sums.add(draw.sum())
            odds.add(draw.count { it % 2 == 1 })
            bigs.add(draw.count { it > middle })
            redSize = draw.size
        }
    }

    fun clear() {
        redCounts = ArrayList()
        blueCounts = ArrayList()
        spans.clear()
        sums.clear()
        odds.clear()
        bigs.clear()
        redSize = 0
    }

    private fun numbersOf(numbers: Array<String>?): List<Int> = numbers?.mapNotNull { it.trim().toIntOrNull() } ?: ArrayList()

    private fun count(draws: List<List<Int>>, range: IntRange): List<Map.Entry<String, Int>> {
        val width = if (range.last > 9) 2 else 1
        return range.map { n -> AbstractMap.SimpleEntry(String.format("%0${width}d", n), draws.sumOf { d -> d.count { it == n } }) }
                .sortedByDescending { it.value }
    }

    private fun avg(values: List<Int>) = if (values.isEmpty()) 0 else Math.round(values.average()).toInt()

    private fun ratio(count: Int) = "$count:${redSize - count}"

    fun getRedBallCounts() = redCounts

    fun getBlueBallCounts() = blueCounts

    fun getMaxSpan() = spans.maxOrNull() ?: 0
    fun getMinSpan() = spans.minOrNull() ?: 0
    fun getAvgSpan() = avg(spans)

    fun getMaxSum() = sums.maxOrNull() ?: 0
    fun getMinSum() = sums.minOrNull() ?: 0
    fun getAvgSum() = avg(sums)

    fun getMaxOdd() = ratio(odds.maxOrNull() ?: 0)
    fun getMinOdd() = ratio(odds.minOrNull() ?: 0)
    fun getAvgOdd() = ratio(avg(odds))

    fun getMaxBig() = ratio(bigs.maxOrNull() ?: 0)
    fun getMinBig() = ratio(bigs.minOrNull() ?: 0)
    fun getAvgBig() = ratio(avg(bigs))
}
