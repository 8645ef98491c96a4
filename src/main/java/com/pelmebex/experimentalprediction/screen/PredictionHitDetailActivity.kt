/*
 * Shows a paged list of PredictionHitItem rows for one lottery key, issue and award level, all
 * read from the intent extras that newIntent sets. onCreate starts loading; loadData asks
 * PredictService for 20 rows at pageIndex, and its success lambda either shows the empty view,
 * clears and refills the list, or just ends load-more. The first non-empty result builds the
 * adapter and the XRecyclerView in setupRecyclerView. After that, pull-to-refresh calls refresh
 * and reaching the end calls loadData again. pageIndex is the only paging state and grows by one
 * after each non-empty page.
 */
package com.pelmebex.experimentalprediction.screen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.widget.ImageView
import android.widget.TextView
import com.common.view.ext.visibility.hide
import com.common.view.ext.visibility.show
import com.pelmebex.common.widget.CommonViewStatusLayout
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.R
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.view.DividerItemDecoration as DividerDecoration
import com.pelmebex.experimentalprediction.EventTracker
import com.pelmebex.experimentalprediction.model.PredictionHitItem
import com.pelmebex.experimentalprediction.adapter.PredictionHitDetailAdapter
import com.pelmebex.experimentalprediction.net.ApiClient
import com.pelmebex.experimentalprediction.net.PredictService
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestManager
import com.pelmebex.experimentalprediction.net.RequestType

class PredictionHitDetailActivity : ActivityBase(), RequestCallback {
    // 由调用者传递的参数
    // 彩种key
    val lotteryKey by lazy { intent.extras[INTENT_EXTRA_PARAM_LOTTERY_KEY] as String }
    // 等级标识
    val awardKey by lazy { intent.extras[INTENT_EXTRA_PARAM_AWARDS_KEY] as String }
    // 开奖期号
    val issue by lazy { intent.extras[INTENT_EXTRA_PARAM_ISSUE] as String }
    // 奖级显示
    val award by lazy { intent.extras[INTENT_EXTRA_PARAM_AWARD] as String }
    // 页数
    var pageIndex = 0
    // 适配器
    var adapter: PredictionHitDetailAdapter? = null
        /**
         * Stays null until the first non-empty result arrives; loadData's error branch and
         * updateList both use null to mean no list has been shown yet.
         */
        private set
    // 网络请求管理
    private val requester: RequestManager = RequestManager()

    companion object {
        // 等级标识
        const val INTENT_EXTRA_PARAM_AWARDS_KEY: String = "com.wangcai.intent_extra_param_awards_key"
        // 期号
        const val INTENT_EXTRA_PARAM_ISSUE: String = "com.wangcai.intent_extra_param_issue"
        // 彩种key
        const val INTENT_EXTRA_PARAM_LOTTERY_KEY: String = "com.wangcai.intent_extra_param_lotterykey"
        // 奖级显示
        const val INTENT_EXTRA_PARAM_AWARD: String = "com.wangcai.intent_extra_param_award"

        /**
         * 构造Intent
         * @param context Context
         * @param lotteryKey String
         * @param issue String
         * @param awardKey String
         * @return Intent
         */
        fun newIntent(
            context: Context,
            lotteryKey: String,
            issue: String,
            awardKey: String,
            award: String
        ): Intent {
            // All four extras are put as strings because the lazy properties above cast them with
            // as String, so an intent missing any key fails when that property is first read.
            return Intent(context, PredictionHitDetailActivity::class.java)
                .putExtras(Bundle().apply {
                    putString(INTENT_EXTRA_PARAM_LOTTERY_KEY, lotteryKey)
                    putString(INTENT_EXTRA_PARAM_AWARDS_KEY, awardKey)
                    putString(INTENT_EXTRA_PARAM_ISSUE, issue)
                    putString(INTENT_EXTRA_PARAM_AWARD, award)
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_predictionhitdetail_layout)

        findViewById<ImageView>(R.id.back_btn).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = "命中明细"

        // Reading award here is the first access of that lazy property, so a missing award extra
        // fails at this point.
        EventTracker.trackEvent("打开命中明细", "奖级", award)

        // 载入数据
        loadData()
    }

    /**
     * @param message String
     */
    fun showError(message: String) {
        findViewById<XRecyclerView>(R.id.rcv_list).hide()
        // The list and the status layout are toggled together so only one of them is visible at a
        // time.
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
     */
    private fun updateList(items: List<PredictionHitItem>) {
        findViewById<XRecyclerView>(R.id.rcv_list).show()
        findViewById<CommonViewStatusLayout>(R.id.empty_view).hide()
        // When the adapter is null, setupRecyclerView builds it with these items; otherwise the
        // adapter's own updateList decides how the items are merged.
        adapter?.let {
            it.updateList(items)
        } ?: setupRecyclerView(items)
    }

    /**
     * 初始化recycler view.
     *
     */
    @SuppressLint("SetTextI18n")
    private fun setupRecyclerView(items: List<PredictionHitItem>) {
        // The adapter is assigned before setAdapter below, which reads this property rather than a
        // local.
        adapter = PredictionHitDetailAdapter(lotteryKey, this, items, issue)

        findViewById<XRecyclerView>(R.id.rcv_list).apply {
            layoutManager = LinearLayoutManager(this@PredictionHitDetailActivity)
            addItemDecoration(DividerDecoration(this@PredictionHitDetailActivity, DividerItemDecoration.VERTICAL))

            // 设置适配器
            setAdapter(this@PredictionHitDetailActivity.adapter)

            // 上拉和下拉加载的支持
            setPullRefreshEnabled(true)
            setLoadingMoreEnabled(true)
            // onRefresh goes through refresh, which resets pageIndex, while onLoadMore reuses the
            // current pageIndex.
            setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                    this@PredictionHitDetailActivity.refresh()
                }

                override fun onLoadMore() {
                    this@PredictionHitDetailActivity.loadData()
                }
            })

            // 头部
            val headerView = layoutInflater.inflate(R.layout.header_prediction_hit_detail,
                findViewById<XRecyclerView>(R.id.rcv_list), false)
            // With issue "100" and award "A", the header reads "第100期 A".
            headerView.findViewById<TextView>(R.id.text)
                .text = "第${issue}期 $award"
            // The header is added once, because setupRecyclerView only runs while the adapter is
            // still null.
            addHeaderView(headerView)
        }
    }

    /**
     * 载入数据
     */
    fun loadData() {
        val call =
            ApiClient.getInstance().create(PredictService::class.java)
                .getPredictHitDetail(lotteryKey, issue, awardKey, pageIndex, 20)
        requester.request(call, RequestType.TYPE_PREDICT_HIT_COUNT_DETAIL, object : RequestCallback {
            override fun onRequestError(requestType: RequestType, errorMessage: String) {
                // With no adapter yet, the error replaces the whole screen; once rows exist, they
                // stay and only the refresh and load-more indicators are ended.
                if (adapter == null) {
                    showError(errorMessage)
                } else {
                    stopRefresh()
                    stopLoadMore()
                    finishLoading()
                }
            }
        }) { items ->
            if (items.isEmpty()) {
                // An empty page 0 means there is no data at all; an empty later page only ends
                // load-more, and pageIndex stays the same, so the next load-more asks for that
                // page again.
                if (pageIndex == 0) {
                    showEmpty()
                } else {
                    stopLoadMore()
                }
            } else {
                if (pageIndex == 0) {
                    // Clearing only on page 0 lets a refresh replace the old rows; on the very
                    // first load the adapter is still null and nothing is cleared.
                    adapter?.removeAll()
                }
                displayItems(items)
                // After the first page pageIndex is 1, so the next load-more requests page 1.
                ++pageIndex
                stopRefresh()
            }
            // Runs after every successful response, empty or not.
            finishLoading()
        }
    }

    /**
     * 重新加载
     */
    fun refresh() {
        // Resetting to page 0 before loading lets the first-page branch clear the old rows once
        // new data arrives. If the refresh fails, the old rows stay visible and the loading state
        // is cleared.
        pageIndex = 0
        loadData()
    }

    /**
     * 显示列表数据
     * @param items List<PredictionHitItem>
     */
    fun displayItems(items: List<PredictionHitItem>) {
        updateList(items)
    }

    /**
     * 加载数据完毕
     */
    fun finishLoading() {
        findViewById<XRecyclerView>(R.id.rcv_list).reset()
    }
}
