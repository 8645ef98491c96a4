package com.pelmebex.experimentalprediction.net

import com.pelmebex.experimentalprediction.model.GameCarousel
import com.pelmebex.experimentalprediction.model.GameDetail
import com.pelmebex.experimentalprediction.model.GameDetailData
import com.pelmebex.experimentalprediction.model.GameItem
import com.pelmebex.experimentalprediction.model.GameListResponse
import com.pelmebex.experimentalprediction.model.OrderInfo
import com.pelmebex.experimentalprediction.model.PkCarousel
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Requests of the PK ("PK返多倍") screens, on the API host under v6/pk/.
 */
interface GameService {
    /** Open games of a lottery, count per page after the game with key searchKey ("" = first page). */
    @GET("v6/pk/list")
    fun gameList(@Query("lottery_key") lotteryKey: String, @Query("key") searchKey: String, @Query("count") count: Int): Observable<GameListResponse>

    @GET("v6/pk/carousel")
    fun carousel(@Query("lottery_key") lotteryKey: String, @Query("user_id") userId: String): Observable<List<GameCarousel>>

    @GET("v6/pk/carousel")
    fun getCarousel(@Query("lottery_key") lotteryKey: String, @Query("user_id") userId: String): Observable<List<PkCarousel>>

    @GET("v6/pk/detail")
    fun getDetail(@Query("pk_id") pkId: String): Observable<GameDetail>

    /** A finished PK by its order id. */
    @GET("v6/pk/orderdetail")
    fun getGameDetail(@Query("order_id") orderId: String): Observable<GameDetailData>

    /** The order of a PK of amount against the plan planId of game pkId, with the user's balance. */
    @GET("v6/pk/order")
    fun getGameDetail(@Query("pk_id") pkId: String, @Query("plan_id") planId: String, @Query("amount") amount: String): Observable<OrderInfo>

    @FormUrlEncoded
    @POST("v6/pk/pay")
    fun payGame(@Field("order_id") orderId: String): Observable<Any>

    /** The user's finished games of a lottery, count per page after the order lastId. */
    @GET("v6/pk/completelist")
    fun completeGameList(@Query("lottery_key") lotteryKey: String, @Query("last_id") lastId: String, @Query("count") count: Int): Observable<List<GameItem>>
}
