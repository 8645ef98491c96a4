package com.pelmebex.experimentalprediction.net

import com.google.gson.reflect.TypeToken
import com.pelmebex.experimentalprediction.module.FilterPredictionResult
import com.pelmebex.experimentalprediction.module.PredictionResponse
import io.reactivex.Observable
import java.util.HashMap

/**
 * Requests of the prediction filter (v7/predict/): its groups and the filtered balls.
 */
class FilterService {
    private val client = ApiClient.get()

    fun filter(lotteryKey: String): Observable<PredictionResponse> =
            client.request(false, "v7/predict/filter", hashMapOf("lottery_key" to lotteryKey), PredictionResponse::class.java)

    /** start and end bound the ranking range; both empty = the ranking choice rankingKey. */
    fun getFilterPredictionResult(lotteryKey: String, predictKey: String, rankingKey: String, rankKey: String,
                                  start: String, end: String): Observable<List<FilterPredictionResult>> =
            client.request(false, "v7/predict/filterresult", hashMapOf("lottery_key" to lotteryKey, "predict_key" to predictKey,
                    "ranking_key" to rankingKey, "rank_key" to rankKey, "start" to start, "end" to end),
                    object : TypeToken<List<FilterPredictionResult>>() {}.type)
}
