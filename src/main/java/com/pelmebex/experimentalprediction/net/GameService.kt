package com.pelmebex.experimentalprediction.net

import com.google.gson.reflect.TypeToken
import com.pelmebex.experimentalprediction.model.GameCarousel
import com.pelmebex.experimentalprediction.model.GameDetail
import com.pelmebex.experimentalprediction.model.GameDetailData
import com.pelmebex.experimentalprediction.model.GameItem
import com.pelmebex.experimentalprediction.model.GameListResponse
import com.pelmebex.experimentalprediction.model.OrderInfo
import com.pelmebex.experimentalprediction.model.PkCarousel
import io.reactivex.Observable
import java.util.HashMap

/**
 * Requests of the PK ("PK返多倍") screens, on the API host under v6/pk/.
 */
class GameService {
    private val client = ApiClient.get()

    private fun params(vararg keyValues: String?): HashMap<String, String> {
        val map = HashMap<String, String>()
        for (i in 0 until keyValues.size / 2) map[keyValues[2 * i]!!] = keyValues[2 * i + 1] ?: ""
        return map
    }

    /** Open games of a lottery, count per page after the game with key searchKey ("" = first page). */
    fun gameList(lotteryKey: String, searchKey: String, count: Int): Observable<GameListResponse> =
            client.request(false, "v6/pk/list", params("lottery_key", lotteryKey, "key", searchKey, "count", count.toString()), GameListResponse::class.java)

    fun carousel(lotteryKey: String, userId: String): Observable<List<GameCarousel>> =
            client.request(false, "v6/pk/carousel", params("lottery_key", lotteryKey, "user_id", userId), object : TypeToken<List<GameCarousel>>() {}.type)

    fun getCarousel(lotteryKey: String, userId: String): Observable<List<PkCarousel>> =
            client.request(false, "v6/pk/carousel", params("lottery_key", lotteryKey, "user_id", userId), object : TypeToken<List<PkCarousel>>() {}.type)

    fun getDetail(pkId: String): Observable<GameDetail> =
            client.request(false, "v6/pk/detail", params("pk_id", pkId), GameDetail::class.java)

    /** A finished PK by its order id. */
    fun getGameDetail(orderId: String): Observable<GameDetailData> =
            client.request(false, "v6/pk/orderdetail", params("order_id", orderId), GameDetailData::class.java)

    /** The order of a PK of amount against the plan planId of game pkId, with the user's balance. */
    fun getGameDetail(pkId: String, planId: String, amount: String): Observable<OrderInfo> =
            client.request(false, "v6/pk/order", params("pk_id", pkId, "plan_id", planId, "amount", amount), OrderInfo::class.java)

    fun payGame(orderId: String): Observable<Any> =
            client.request(true, "v6/pk/pay", params("order_id", orderId), Any::class.java)

    /** The user's finished games of a lottery, count per page after the order lastId. */
    fun completeGameList(lotteryKey: String, lastId: String, count: Int): Observable<List<GameItem>> =
            client.request(false, "v6/pk/completelist", params("lottery_key", lotteryKey, "last_id", lastId, "count", count.toString()), object : TypeToken<List<GameItem>>() {}.type)
}
