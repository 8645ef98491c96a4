/*
 * Lists past prediction summaries for one lottery key, paging with an issue value instead of a
 * page number. loadData sends lotteryKey, issue and a size of 20 to PredictService, and an empty
 * issue marks the first page. Each non-empty result stores the last row's issue as the value for
 * the next load-more, and refresh clears it to start over. The adapter is built on the first
 * non-empty result, and whether it is still null decides if an error replaces the screen.
 */
package com.pelmebex.experimentalprediction.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.widget.Button
import android.widget.TextView
import com.common.view.ext.visibility.hide
import com.common.view.ext.visibility.show
import com.pelmebex.common.trend.TrendUtil
import com.pelmebex.common.widget.CommonViewStatusLayout
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.R
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.experimentalprediction.model.PredictionHitSummary
import com.pelmebex.experimentalprediction.adapter.PredictionHitListAdapter
import com.pelmebex.experimentalprediction.net.ApiClient
import com.pelmebex.experimentalprediction.net.PredictService
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestManager
import com.pelmebex.experimentalprediction.net.RequestType

class PredictionHitListActivity : ActivityBase(), RequestCallback {
    // 由调用者传递的参数，彩种key
    val lotteryKey by lazy { intent.extras[INTENT_EXTRA_PARAM_LOTTERY_KEY] as String }
    // 适配器
    var adapter: PredictionHitListAdapter? = null
        /**
         * Null until the first non-empty result; the error callback and updateList treat null as
         * no list shown yet.
         */
        private set
    // 期号
    var issue: String = ""
    // 网络请求管理类
    private val requester: RequestManager = RequestManager()

    companion object {
        // 彩种key
        const val INTENT_EXTRA_PARAM_LOTTERY_KEY: String = "com.wangcai.intent_extra_param_lotterykey"
        /**
         * @param context Context
         * @param lotteryKey String
         * @return Intent
         */
        fun newIntent(context: Context, lotteryKey: String): Intent {
            // Only the lottery key is passed; the lazy lotteryKey property casts it with as
            // String.
            return Intent(context, PredictionHitListActivity::class.java)
                .putExtras(Bundle().apply { putString(INTENT_EXTRA_PARAM_LOTTERY_KEY, lotteryKey) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_predictionhitlist_layout)

        findViewById<Button>(R.id.back_btn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.page_header_title).text = "往期预测结果汇总"
        // The subtitle is the display name that TrendUtil gives for lotteryKey.
        findViewById<TextView>(R.id.page_header_title_dou_sub)
            .text = TrendUtil.getDisplayName(lotteryKey)

        // 初始化内容数据
        loadData()
    }

    /**
     * 显示列表的错误信息
     * @param message String
     */
    fun showError(message: String) {
        findViewById<XRecyclerView>(R.id.rcv_list).hide()
        findViewById<CommonViewStatusLayout>(R.id.empty_view).show()
        findViewById<CommonViewStatusLayout>(R.id.empty_view).showEmpty(message, false)
    }

    /**
     * 显示列表为空的的信息
     */
    fun showEmpty() {
        findViewById<XRecyclerView>(R.id.rcv_list).hide()
        findViewById<CommonViewStatusLayout>(R.id.empty_view).show()
        findViewById<CommonViewStatusLayout>(R.id.empty_view).showEmpty("暂无数据")
    }

    /**
     * 停止下拉刷新
     */
    fun stopRefresh() {
        findViewById<XRecyclerView>(R.id.rcv_list).refreshComplete()
    }

    /**
     * 停止载入下一页
     */
    fun stopLoadMore() {
        findViewById<XRecyclerView>(R.id.rcv_list).loadMoreComplete()
    }

    /**
     * 更新列表数据
     * @param items List<PredictionHitSummary>
     */
    private fun updateList(items: List<PredictionHitSummary>) {
        findViewById<XRecyclerView>(R.id.rcv_list).show()
        findViewById<CommonViewStatusLayout>(R.id.empty_view).hide()
        // A null adapter is built by setupRecyclerView with these items; otherwise the adapter's
        // updateList merges them.
        adapter?.let {
            it.updateList(items)
        } ?: setupRecyclerView(items)
    }

    /**
     * 初始化recycler view.
     *
     */
    private fun setupRecyclerView(items: List<PredictionHitSummary>) {
        adapter = PredictionHitListAdapter(lotteryKey, this, items)

        findViewById<XRecyclerView>(R.id.rcv_list).apply {
            // 列表的显示方式
            layoutManager = LinearLayoutManager(this@PredictionHitListActivity)

            // 设置适配器
            setAdapter(this@PredictionHitListActivity.adapter)

            // 上拉和下拉加载的支持
            setPullRefreshEnabled(true)
            setLoadingMoreEnabled(true)

            // 设置监听器
            setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                    this@PredictionHitListActivity.refresh()
                }

                override fun onLoadMore() {
                    this@PredictionHitListActivity.loadData()
                }
            })
        }
    }

    /**
     * 载入数据
     */
    fun loadData() {
        val call = ApiClient.getInstance()
            .create(PredictService::class.java).getPredictHitList(lotteryKey, issue, 20)
        requester.request(call, RequestType.TYPE_PREDICT_HIT_COUNT_LIST, object : RequestCallback {
            override fun onRequestError(requestType: RequestType, errorMessage: String) {
                // An error replaces the screen only before any list exists, and the loading state
                // is ended in both cases.
                if (adapter == null) {
                    showError(errorMessage)
                }
                finishLoading()
            }
        }) { items ->
            if (items.isEmpty()) {
                // An empty first page shows the empty view; an empty later page only ends
                // load-more and leaves issue unchanged, so the next load-more sends the same
                // cursor.
                if (issue.isEmpty()) {
                    showEmpty()
                } else {
                    stopLoadMore()
                }
            } else {
                if (issue.isEmpty()) {
                    // Old rows are cleared only on a first-page result, which is what a refresh
                    // produces.
                    adapter?.removeAll()
                }
                displayItems(items)
                // If the returned rows have issues "105", "104" and "103", the cursor becomes
                // "103". The list is non-empty here, so the "" fallback is not reached from this
                // branch.
                issue = items.lastOrNull()?.issue ?: ""
                stopRefresh()
            }
            finishLoading()
        }
    }

    /**
     * 重新加载
     */
    fun refresh() {
        // Clearing the cursor makes loadData take its first-page branches, which show the empty
        // view or clear the old rows.
        issue = ""
        loadData()
    }

    /**
     * 显示列表数据
     * @param items List<PredictionHitSummary>
     */
    fun displayItems(items: List<PredictionHitSummary>) {
        updateList(items)
    }

    /**
     * 加载数据完毕
     */
    fun finishLoading() {
        findViewById<XRecyclerView>(R.id.rcv_list).reset()
    }
}
