/*
 * Shows the result of a filtered prediction query as swipeable pages. The launching screen builds
 * the intent with createIntent, and the key properties read its seven string extras lazily.
 * onCreate wires the header buttons, shows a progress dialog and calls requestPrediction, which
 * sends those keys through FilterService via requestManager, with this activity as the callback. A
 * successful response goes to success, which hides the dialog and hands the list to setupPages. A
 * failure ends in onRequestFailed with a toast, and onDestroy cancels whatever requestManager
 * still holds.
 */
package com.pelmebex.experimentalprediction.screen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import com.common.view.ext.visibility.ViewVisibility
import com.pelmebex.activity.WebViewForPayActivity
import com.pelmebex.core.AppResources
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.datahandler.ApiUrlManager
import com.pelmebex.core.util.AppUtil
import com.pelmebex.experimentalprediction.adapter.FilterResultPageAdapter
import com.pelmebex.experimentalprediction.module.FilterPredictionResult
import com.pelmebex.experimentalprediction.net.ApiClient
import com.pelmebex.experimentalprediction.net.FilterService
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestManager
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.util.ImageLoader

class FilterPredictionResultActivity : ActivityBase(), RequestCallback {

    /**
     * Holds the request this screen starts, so onDestroy can cancel it with a single cancelAll
     * call.
     */
    private val requestManager = RequestManager()
    /**
     * Each key is read from the extras on first use. The activity must be started with the intent
     * from createIntent, because a missing extras bundle or a missing key makes the !! or the cast
     * to String throw.
     */
    val lotteryKey by lazy { intent.extras!!.get(INTENT_PARAM_LOTTERY_KEY) as String }
    val predictKey by lazy { intent.extras!!.get(INTENT_PARAM_PREDICTKEY) as String }
    val rankKey by lazy { intent.extras!!.get(INTENT_PARAM_RANKKEY) as String }
    val rankingKey by lazy { intent.extras!!.get(INTENT_PARAM_RANKINGKEY) as String }
    val start by lazy { intent.extras!!.get(INTENT_PARAM_START) as String }
    val end by lazy { intent.extras!!.get(INTENT_PARAM_END) as String }
    val title by lazy { intent.extras!!.get(INTENT_PARAM_TITLE) as String }
    private var adapter: FilterResultPageAdapter? = null

    @SuppressLint("SetTextI18n")
    private val success = fun(response: List<FilterPredictionResult>) {
        hideProgressDialog()
        with(response) { if (ImageLoader.isNotEmpty(this)) setupPages(this) }
    }

    override fun onRequestStart(requestType: RequestType) {
        super.onRequestStart(requestType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.LayoutResource.activity_filter_prediction_result)
        findViewById<ImageView>(AppResources.IdResource.back_btn).setOnClickListener {
            finish()
        }
        findViewById<TextView>(AppResources.IdResource.go_back).setOnClickListener {
            finish()
        }
        // This read of title also fixes the page color chosen later in setupPages.
        findViewById<TextView>(AppResources.IdResource.tv_title).text = title
        findViewById<TextView>(AppResources.IdResource.introduction).setOnClickListener {
            val intent = Intent(this, WebViewForPayActivity::class.java)
            intent.putExtra("title", "")
            // The lottery key is appended as the query parameter of the instruction path before
            // buildUrl produces the address opened by the web screen.
            intent.putExtra("url", ApiUrlManager.getInstance().buildUrl("v7/predict/predictcountinstruction?lottery_key=" + lotteryKey))
            startActivity(intent)
        }
        // The dialog is shown before the request so that both success and onRequestFailed have a
        // dialog to hide.
        showProgressDialog()
        requestPrediction()
    }

    private fun requestPrediction() {
        // Passes the six keys in the order getFilterPredictionResult takes them. Note that
        // rankingKey comes before rankKey here, which is the reverse of the createIntent parameter
        // order.
        requestManager.request(ApiClient.ClientHolder.getInstance().create(FilterService::class.java)
                .getFilterPredictionResult(lotteryKey, predictKey,
                        rankingKey, rankKey, start, end), RequestType.TYPE_PREDICT_FILTER_RESULT, this, success)
    }

    override fun onRequestFailed(requestType: RequestType, errorMessage: String) {
        // The failure path mirrors success: hide the dialog, then show errorMessage as a toast.
        hideProgressDialog()
        AppUtil.showToast(errorMessage, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request requestManager still holds once the screen is destroyed.
        requestManager.cancelAll()
    }

    private fun setupPages(results: List<FilterPredictionResult>) {
        // Titles containing the character 蓝 get the first color and all others get the second. The
        // chosen value reaches every page through the adapter.
        val color = if (title.contains("蓝")) Color.parseColor("#41a1fc") else Color.parseColor("#df6969")
        adapter = FilterResultPageAdapter(color, results, supportFragmentManager)
        findViewById<ViewPager>(AppResources.IdResource.pager).adapter = adapter
        // The pager retains up to results.size pages on each side of the current one, which covers
        // every page; for example, 3 results give a limit of 3.
        findViewById<ViewPager>(AppResources.IdResource.pager).offscreenPageLimit = results.size
        // Tabs appear only with two or more results and are bound to the pager, so their titles
        // come from the adapter's page titles. A single result hides the tab row.
        if (results.size > 1) {
            ViewVisibility.show(findViewById<TabLayout>(AppResources.IdResource.tabs))
            findViewById<TabLayout>(AppResources.IdResource.tabs).setupWithViewPager(findViewById<ViewPager>(AppResources.IdResource.pager))
        } else {
            ViewVisibility.hide(findViewById<TabLayout>(AppResources.IdResource.tabs))
        }
    }

    companion object {
        private const val INTENT_PARAM_LOTTERY_KEY = "intent_param_lottery_key"
        private const val INTENT_PARAM_PREDICTKEY = "intent_param_predictkey"
        private const val INTENT_PARAM_RANKKEY = "intent_param_rankkey"
        private const val INTENT_PARAM_RANKINGKEY = "intent_param_rankingkey"
        private const val INTENT_PARAM_START = "intent_param_start"
        private const val INTENT_PARAM_END = "intent_param_end"
        private const val INTENT_PARAM_TITLE = "intent_param_title"

        /**
         * Builds the launching intent, storing each argument under its own key so the lazy
         * properties above can read it back.
         */
        fun createIntent(context: Context, lotteryKey: String, predictKey: String, rankKey: String,
                         rankingKey: String, start: String, end: String, title: String): Intent =
                Intent(context, FilterPredictionResultActivity::class.java)
                        .putExtras(Bundle().apply {
                            putString(INTENT_PARAM_LOTTERY_KEY, lotteryKey)
                            putString(INTENT_PARAM_PREDICTKEY, predictKey)
                            putString(INTENT_PARAM_RANKKEY, rankKey)
                            putString(INTENT_PARAM_RANKINGKEY, rankingKey)
                            putString(INTENT_PARAM_START, start)
                            putString(INTENT_PARAM_END, end)
                            putString(INTENT_PARAM_TITLE, title)
                        })
    }
}
