package com.pelmebex.experimentalprediction.net

import com.pelmebex.experimentalprediction.bean.HitCount
import com.pelmebex.experimentalprediction.bean.MasterResponses
import com.pelmebex.experimentalprediction.model.PredictionHitItem
import com.pelmebex.experimentalprediction.model.PredictionHitSummary
import com.pelmebex.experimentalprediction.module.Master
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Requests of the prediction home: its masters, and the hit statistics of past periods.
 */
interface PredictService {
    @GET("v7/predict/home")
    fun getPredictionHome(@Query("lottery_key") lotteryKey: String?): Observable<MasterResponses>

    /** Recommended masters, count per page. */
    @GET("v7/rank/recommendmaster")
    fun masterInfo(@Query("lottery_key") lotteryKey: String, @Query("page") page: Int, @Query("count") count: Int): Observable<List<Master>>

    @GET("v7/predict/predictcount")
    fun getPredictHitCount(@Query("lottery_key") lotteryKey: String?): Observable<List<HitCount>>

    /** Past issues before issue ("" = latest), count per page. */
    @GET("v7/predict/predictcountlist")
    fun getPredictHitList(@Query("lottery_key") lotteryKey: String, @Query("issue") issue: String, @Query("count") count: Int): Observable<List<PredictionHitSummary>>

    @GET("v7/predict/predictcountdetail")
    fun getPredictHitDetail(@Query("lottery_key") lotteryKey: String, @Query("issue") issue: String, @Query("award_key") awardKey: String,
                            @Query("page") page: Int, @Query("count") count: Int): Observable<List<PredictionHitItem>>
}
