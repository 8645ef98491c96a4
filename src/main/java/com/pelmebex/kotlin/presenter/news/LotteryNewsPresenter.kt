package com.pelmebex.kotlin.presenter.news

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelmebex.core.datahandler.RequestDispatcher
import com.pelmebex.core.datahandler.RequestSpec
import com.pelmebex.core.datahandler.ResponseListener
import com.pelmebex.core.datahandler.UrlBuilder
import com.pelmebex.kotlin.model.bean.NewsItem
import com.pelmebex.view.BaseView
import org.json.JSONObject
import java.util.HashMap

/**
 * Loads the last draw of a lottery and its riddle list (type 0 图谜, 1 字谜), 20 a page; the view
 * gets the raw answers with the operation they belong to.
 */
class LotteryNewsPresenter : RequestDispatcher() {
    private var view: BaseView<Any>? = null

    companion object {
        private const val OPERATION_LOTTERY_RESULT = 1
        private const val OPERATION_NEWS_LIST = 2

        fun lotteryResultOperation() = OPERATION_LOTTERY_RESULT

        fun newsListOperation() = OPERATION_NEWS_LIST
    }

    fun attachView(view: BaseView<Any>) {
        this.view = view
    }

    /** Answers arriving after this are dropped. */
    fun detachView() {
        view = null
    }

    fun loadLotteryResult(lotteryKey: String?) {
        request(OPERATION_LOTTERY_RESULT, "v6/lotterynums/latest/" + (lotteryKey ?: ""), HashMap())
    }

    fun loadNewsList(type: Int, lotteryKey: String?, page: Int) {
        request(OPERATION_NEWS_LIST, "v7/information/riddlelist", hashMapOf("lottery_key" to (lotteryKey ?: ""),
                "type" to type.toString(), "page" to page.toString(), "count" to "20"))
    }

    /** The items in "data" of a news list answer. */
    fun parseNewsList(json: JSONObject): List<NewsItem> {
        val data = json.optJSONArray("data") ?: return ArrayList()
        return Gson().fromJson(data.toString(), object : TypeToken<List<NewsItem>>() {}.type)
    }

    private fun request(operation: Int, path: String, params: HashMap<String, String>) {
        val spec = RequestSpec()
        spec.requestCode = operation
        spec.url = UrlBuilder.getInstance().buildSecureUrl(false, path)
        spec.parameter = params
        spec.responseListener = object : ResponseListener {
            override fun onSuccess(requestCode: Int, result: Any?, bypass: Any?) {
                view?.onRequestSuccess(requestCode, result, bypass)
            }

            override fun onError(requestCode: Int, result: Any?, bypass: Any?): Boolean {
                view?.onRequestFailed(requestCode, result, bypass)
                return true
            }
        }
        dispatch(spec)
    }
}
