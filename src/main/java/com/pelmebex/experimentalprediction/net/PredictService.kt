package com.pelmebex.experimentalprediction.net

import com.google.gson.reflect.TypeToken
import com.pelmebex.experimentalprediction.bean.HitCount
import com.pelmebex.experimentalprediction.bean.MasterResponses
import com.pelmebex.experimentalprediction.model.PredictionHitItem
import com.pelmebex.experimentalprediction.model.PredictionHitSummary
import com.pelmebex.experimentalprediction.module.Master
import io.reactivex.Observable

/**
 * Requests of the prediction home: its masters, and the hit statistics of past periods.
 */
class PredictService {
    private val client = ApiClient.get()

    fun getPredictionHome(lotteryKey: String?): Observable<MasterResponses> =
            client.request(false, "v7/predict/home", hashMapOf("lottery_key" to (lotteryKey ?: "")), MasterResponses::class.java)

    /** Recommended masters, count per page. */
    fun masterInfo(lotteryKey: String, page: Int, count: Int): Observable<List<Master>> =
            client.request(false, "v7/rank/recommendmaster", hashMapOf("lottery_key" to lotteryKey, "page" to page.toString(),
                    "count" to count.toString()), object : TypeToken<List<Master>>() {}.type)

    fun getPredictHitCount(lotteryKey: String?): Observable<List<HitCount>> =
            client.request(false, "v7/predict/predictcount", hashMapOf("lottery_key" to (lotteryKey ?: "")), object : TypeToken<List<HitCount>>() {}.type)

    /** Past issues before issue ("" = latest), count per page. */
    fun getPredictHitList(lotteryKey: String, issue: String, count: Int): Observable<List<PredictionHitSummary>> =
            client.request(false, "v7/predict/predictcountlist", hashMapOf("lottery_key" to lotteryKey, "issue" to issue,
                    "count" to count.toString()), object : TypeToken<List<PredictionHitSummary>>() {}.type)

    fun getPredictHitDetail(lotteryKey: String, issue: String, awardKey: String, page: Int, count: Int): Observable<List<PredictionHitItem>> =
            client.request(false, "v7/predict/predictcountdetail", hashMapOf("lottery_key" to lotteryKey, "issue" to issue,
                    "award_key" to awardKey, "page" to page.toString(), "count" to count.toString()), object : TypeToken<List<PredictionHitItem>>() {}.type)
}
