/*
 * Shows a paged list of Master entries for one lottery key, fetched from PredictService.masterInfo
 * 20 at a time. loadData requests the current page on an IO thread and handles the result on the
 * main thread. A non-empty page goes through showMasters and showList and advances page. An empty
 * page shows the empty view on the first page, or ends loading on a later one. The adapter and the
 * pull-to-refresh and load-more listeners only exist after setupList runs on the first non-empty
 * page.
 */
package com.pelmebex.experimentalprediction.screen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelmebex.common.trend.TrendUtil
import com.pelmebex.common.widget.CommonViewStatusLayout
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.AppResources
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.experimentalprediction.adapter.MasterAdapter
import com.pelmebex.experimentalprediction.module.Master
import com.pelmebex.experimentalprediction.net.ApiClient
import com.pelmebex.experimentalprediction.net.PredictService
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RecommendMasterListActivity : ActivityBase(), RequestCallback {
    /**
     * Read lazily from the launch extras under the key createIntent writes; if the activity starts
     * without extras, the first access throws.
     */
    val lotteryKey: String by lazy { intent.extras!!.get("com.wangcai.intent_extra_param_lotterykey") as String }

    /**
     * Stays null until the first non-empty page arrives; showList and the error handler use its
     * nullness to tell whether a list is already on screen.
     */
    var adapter:MasterAdapter? = null
        private set
    /**
     * Zero-based index of the next page to request; 0 means a first load or a refresh.
     */
    var page = 0

    companion object launcher {
        fun createIntent(context: Context, lotteryKey:String): Intent {
            return Intent(context, RecommendMasterListActivity::class.java).putExtras(Bundle().apply {
                putString("com.wangcai.intent_extra_param_lotterykey", lotteryKey)
            })
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.LayoutResource.activity_recommendmasterlist_layout)
        findViewById<ImageView>(AppResources.IdResource.back).setOnClickListener {
            finish()
        }

        // The title is a fixed prefix followed by the display name TrendUtil gives for the lottery
        // key.
        findViewById<TextView>(AppResources.IdResource.tv_title).text = "鸿运推荐-${TrendUtil.getDisplayName(lotteryKey)}"

        // The first request goes out with page still 0.
        loadData()
    }

    fun showError(message :String) {
        findViewById<XRecyclerView>(AppResources.IdResource.previous_list).visibility = View.GONE
        findViewById<CommonViewStatusLayout>(AppResources.IdResource.empty_view).visibility = View.VISIBLE
        findViewById<CommonViewStatusLayout>(AppResources.IdResource.empty_view).showError(message, false)
    }

    fun showEmpty() {
        findViewById<XRecyclerView>(AppResources.IdResource.previous_list).visibility = View.GONE
        findViewById<CommonViewStatusLayout>(AppResources.IdResource.empty_view).visibility = View.VISIBLE
        findViewById<CommonViewStatusLayout>(AppResources.IdResource.empty_view).showEmpty("暂无推荐")
    }

    fun completeLoadMore() {
        findViewById<XRecyclerView>(AppResources.IdResource.previous_list).loadMoreComplete()
    }

    fun completeRefresh() {
        findViewById<XRecyclerView>(AppResources.IdResource.previous_list).refreshComplete()
    }

    fun showNoMore() {
        findViewById<XRecyclerView>(AppResources.IdResource.previous_list).noMoreLoading()
    }

    /**
     * Later pages are appended to the existing adapter; only the first non-empty page builds the
     * list.
     */
    private fun showList(list : List<Master>) {
        findViewById<XRecyclerView>(AppResources.IdResource.previous_list).visibility = View.VISIBLE
        findViewById<CommonViewStatusLayout>(AppResources.IdResource.empty_view).visibility = View.GONE
        if(adapter != null) {
            adapter?.addData(list)
        } else {
            setupList(list)
        }
    }

    /**
     * The given list becomes the adapter's initial data, and the loading listeners are attached
     * here, so refresh and load-more only become possible after the first non-empty page.
     */
    private fun setupList(list : List<Master>) {
        adapter = MasterAdapter(lotteryKey, this@RecommendMasterListActivity, list)
        with(findViewById<XRecyclerView>(AppResources.IdResource.previous_list)) {
            layoutManager = LinearLayoutManager(this@RecommendMasterListActivity)
            setAdapter(this@RecommendMasterListActivity.adapter)
            setPullRefreshEnabled(true)
            setLoadingMoreEnabled(true)
            setLoadingListener(object: XRecyclerView.LoadingListener{
                override fun onRefresh() {
                    this@RecommendMasterListActivity.refresh()
                }

                override fun onLoadMore() {
                    this@RecommendMasterListActivity.loadData()
                }
            })
        }
    }

    override fun onRequest(requestType: RequestType) {
        super.onRequest(requestType)
    }

    override fun onRequestError(requestType: RequestType, errorMessage: String) {
        super.onRequestError(requestType, errorMessage)
    }

    /**
     * Requests page number page with size 20; for example, after two successful pages page is 2
     * and the third page is requested.
     */
    fun loadData() {
        (ApiClient.get().create(PredictService::class.java).masterInfo(lotteryKey, page, 20)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<List<Master>> {
            override fun accept(t: List<Master>) {
                if (t.isEmpty()) {
                    // An empty first page means there is nothing to show; an empty later page
                    // means the end of the data.
                    if (page == 0) {
                        showEmpty()
                    } else {
                        showNoMore()
                    }
                } else {
                    // On a refresh the old rows are cleared before the new ones are appended, so
                    // rows are replaced rather than duplicated; on the very first load adapter is
                    // null, so this does nothing.
                    if(page == 0) {
                        adapter?.clearData()
                    }

                    showMasters(t)
                    // Advances only after the rows are shown, so a failed or empty response
                    // retries the same page.
                    page++

                    completeLoadMore()
                }
                // Stops the refresh indicator in both the empty and the non-empty branch.
                completeRefresh()
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                completeRefresh()
                completeLoadMore()
                // The error view replaces the screen only when no list exists yet; otherwise the
                // current rows stay and only the indicators stop. A null message becomes an empty
                // string.
                if (adapter == null) {
                    showError(t.message ?: "")
                }
            }
        })
    }

    /**
     * Resetting to 0 sends the next response into the page-0 branches, which clear the adapter or
     * show the empty view.
     */
    fun refresh() {
        page = 0
        loadData()
    }

    fun showMasters(list: List<Master>) {
        showList(list)
    }
}
