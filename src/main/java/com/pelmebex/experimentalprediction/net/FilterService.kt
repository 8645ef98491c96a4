package com.pelmebex.experimentalprediction.net

import com.pelmebex.experimentalprediction.module.FilterPredictionResult
import com.pelmebex.experimentalprediction.module.PredictionResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Requests of the prediction filter (v7/predict/): its groups and the filtered balls.
 */
interface FilterService {
    @GET("v7/predict/filter")
    fun filter(@Query("lottery_key") lotteryKey: String): Observable<PredictionResponse>

    /** start and end bound the ranking range; both empty = the ranking choice rankingKey. */
    @GET("v7/predict/filterresult")
    fun getFilterPredictionResult(@Query("lottery_key") lotteryKey: String, @Query("predict_key") predictKey: String,
                                  @Query("ranking_key") rankingKey: String, @Query("rank_key") rankKey: String,
                                  @Query("start") start: String, @Query("end") end: String): Observable<List<FilterPredictionResult>>
}
