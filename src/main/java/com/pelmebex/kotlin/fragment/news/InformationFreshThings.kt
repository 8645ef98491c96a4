/*
 * Shows the latest draw result for one lottery above a paged list of riddle news whose kind comes
 * from lotteryType. onCreate reads the arguments, builds the presenter and the adapter, and then
 * onCreateView resets the list and issues both requests. Replies come back through the BaseView
 * callbacks and are routed by operation code. The refreshing and loadingMore flags record which
 * gesture started a news request, so that its reply either replaces the list, appends a load-more
 * page or appends an initial page. The list is also posted on RxBus as a CharacterEntity, and a
 * bus string can trigger a reload.
 */
package com.pelmebex.kotlin.fragment.news

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult
import com.pelmebex.common.trend.TrendUtil
import com.pelmebex.common.widget.XRecyclerListWithLoadingView
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.AppResources
import com.pelmebex.core.base.FragmentBase
import com.pelmebex.core.util.LotteryConfigLoader
import com.pelmebex.core.view.LotteryResultView2
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener
import com.pelmebex.doubleball.RxBus
import com.pelmebex.kotlin.adapter.news.NewsListAdapter
import com.pelmebex.kotlin.model.bean.NewsItem
import com.pelmebex.kotlin.model.entity.CharacterEntity
import com.pelmebex.kotlin.presenter.news.LotteryNewsPresenter
import com.pelmebex.view.BaseView

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import mango.common.navigation.ActivityRouter

import org.json.JSONObject

/**
 * Info：最新开奖和预测的新闻列表页面
 */
open class InformationFreshThings : FragmentBase(), BaseView<Any> {

    /**
     * A value of 0 puts "图谜" in the title and any other value puts "字谜"; the value is also passed
     * to every news request.
     */
    private var lotteryType: Int = 0
    /**
     * Set by the pull-to-refresh and load-more listeners, and cleared once a reply or failure has
     * been handled.
     */
    private var refreshing: Boolean = false
    private var loadingMore: Boolean = false
    private var lotteryKey: String? = null
    private var lotteryName: String? = null

    private var recyclerView: XRecyclerView? = null
    private var presenter: LotteryNewsPresenter? = null
    private var adapter: NewsListAdapter? = null
    private var subscription: Disposable? = null
    /**
     * This is the list given to the adapter, and every change to it is followed by
     * notifyDataSetChanged.
     */
    private val dataList = ArrayList<NewsItem>()
    /**
     * Holds the next page number to request and is advanced after each successful news reply.
     */
    private var page = 1

    companion object {

        val typeKey = "type"
        val lotteryKeyName = "lotteryKey"
    }

    /**
     * Runs before onCreateView, so the arguments are read and the adapter exists before loadData
     * and initRecyclerView use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
        if (subscription != null && !subscription!!.isDisposed) {
            subscription!!.dispose()
        }
    }

    /**
     * The requests start before the view exists, which is why the success handlers check for a
     * null view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dataList.clear()
        page = 1
        loadData()
        updateTitle()
        return LayoutInflater.from(activity).inflate(AppResources.LayoutResource.infromation_frash_this_layout,null,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView()
        subscribeData()
    }

    private fun subscribeData() {
        // 收到事件总线的通知时重新请求当前页
        subscription?.dispose()
        subscription = RxBus.getInstance().toObservable(String::class.java).subscribe(object : Consumer<String> {
            override fun accept(s: String?) {
                // Only this exact string reacts, and neither flag is set, so its reply goes
                // through appendPage.
                if (s == "pervious_load_data") {
                    presenter?.loadNewsList(lotteryType, lotteryKey, page)
                }
            }
        })
    }

    private fun initRecyclerView() {
        // view!! holds here because this is only called from onViewCreated.
        var rView: XRecyclerListWithLoadingView= view!!.findViewById(AppResources.IdResource.xRecyclerViewWithLoading);
        val recyclerViewTips = rView.getRecyclerViewWithTips()
        recyclerView = recyclerViewTips.getRecyclerView()
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.setLoadingMoreEnabled(true)
        recyclerView?.setLoadingMoreProgressStyle(-1)
        recyclerView?.setRefreshProgressStyle(-1)
        recyclerView?.setLoadingListener(object : XRecyclerView.LoadingListener {
            // Refresh always asks for page 1 whatever page holds, and the refreshing flag routes
            // its reply to replacePage.
            override fun onRefresh() {
                refreshing = true
                presenter?.loadNewsList(lotteryType, lotteryKey, 1)
            }

            override fun onLoadMore() {
                loadingMore = true
                presenter?.loadNewsList(lotteryType, lotteryKey, page)
            }
        })
        // The adapter was built in onCreate, so it is already set when the list is attached.
        recyclerView?.adapter = adapter
    }

    private fun updateTitle() {
        (activity as ActivityRouter).setTitleVisible()
        (activity as ActivityRouter).setTitleText(lotteryName.toString() + "-" + if (lotteryType == 0) "图谜" else "字谜")
    }

    private fun loadData() {
        presenter?.loadLotteryResult(lotteryKey)//查询开奖号码
        presenter?.loadNewsList(lotteryType, lotteryKey, 1)//查询字谜和图谜新闻
    }

    private fun initPresenter() {
        presenter = LotteryNewsPresenter()
        presenter?.attachView(this)
        // Falls back to 0 when there are no arguments or the key is missing.
        lotteryType = arguments?.getInt(typeKey, 0) ?:0
        lotteryKey = arguments?.getString(lotteryKeyName)
        lotteryName = TrendUtil.getDisplayName(lotteryKey)
        adapter = NewsListAdapter(activity, dataList, TrendUtil.getDisplayName(lotteryKey))
    }

    override fun getViewContext(): Context = activity!!

    /**
     * The operation code is not checked, so a failed draw-result request also ends any running
     * spinner and updates the list view. The retry asks for page 1 with neither flag set.
     */
    override fun onRequestFailed(operate: Int, data: Any?, any: Any?) {

        if (refreshing) {
            recyclerView?.refreshComplete()
            refreshing = false
        } else if (loadingMore) {
            recyclerView?.loadMoreComplete()
            loadingMore = false
        }

        val xRecyclerViewWithLoading = view?.findViewById<XRecyclerListWithLoadingView>(AppResources.IdResource.xRecyclerViewWithLoading)
        xRecyclerViewWithLoading?.updateView(dataList, false, null, data,object : OnRetryListener{
            override fun onRetry() {
                presenter?.loadNewsList(lotteryType, lotteryKey, 1)
            }
        })

    }

    override fun onRequestSuccess(operate: Int, data: Any?, any: Any?) {
        // The operation code separates the draw-result reply from the news-list reply.
        if (LotteryNewsPresenter.lotteryResultOperation() == operate) {
            showLotteryResult(data)

        } else if (LotteryNewsPresenter.newsListOperation() == operate) {
            // Without a view the page is dropped; onCreateView loads page 1 again when the view
            // comes back.
            if (view == null) return
            // This parse only checks for null; a null result leaves the list, the page and the
            // flags unchanged. refreshing is tested before loadingMore.
            val list = presenter?.parseNewsList(data as JSONObject)
            if (list != null) {
                if (refreshing) {
                    replacePage(data)
                } else if (loadingMore) {
                    appendNextPage(data)
                } else {
                    appendPage(data)
                }
            }
        }
    }

    private fun showLotteryResult(data: Any?) {

        // With no config for lotteryKey the result stays null, but the title and the result view
        // are still updated.
        val lotteryConfig = LotteryConfigLoader.lotteryConfigs.get(lotteryKey)
        var lotteryResult: LotteryResult? = null
        if (lotteryConfig != null) {
            lotteryResult = lotteryConfig.parseResult((data as JSONObject).optJSONObject("data"), null)
        }

        if (view == null) return
        val title = view!!.findViewById<TextView>(AppResources.IdResource.title)
        title.text = String.format("上期%s开奖：%s期", lotteryName, lotteryResult?.issue)

        val lotteryView = view!!.findViewById<LotteryResultView2>(AppResources.IdResource.lotteryView)
        lotteryView.setLotteryResult(lotteryResult)
    }

    /**
     * A page with fewer than 20 items is treated as the last one. For example, 15 items turn off
     * load-more, while 20 leave it on. The entity posted on RxBus carries the whole list and the
     * same no-more flag either way. An empty list shows the empty state instead of the list.
     */
    private fun appendPage(data: Any?) {
        val list = presenter?.parseNewsList(data as JSONObject)
        dataList.addAll(list!!)
        adapter?.notifyDataSetChanged()
        val entity = CharacterEntity()
        entity.setList(dataList)
        entity.setLotteryName(lotteryName)
        if (list!!.size < 20) {
            recyclerView?.noMoreLoading()
            adapter?.setNoMore(true)
            entity.setNoMore(true)
            RxBus.getInstance().post(entity)
        } else {
            adapter?.setNoMore(false)
            entity.setNoMore(false)
            RxBus.getInstance().post(entity)
        }

        if (dataList.size == 0) {
            view!!.findViewById<XRecyclerListWithLoadingView>(AppResources.IdResource.xRecyclerViewWithLoading).updateView(dataList, true, null, null,null)
        } else {
            view!!.findViewById<XRecyclerListWithLoadingView>(AppResources.IdResource.xRecyclerViewWithLoading).showRecyclerList()
        }
        page++
    }

    /**
     * After appending, a short page stops further loading, while a full page only ends the
     * spinner. loadingMore is cleared here.
     */
    private fun appendNextPage(data: Any?) {
        val list = presenter?.parseNewsList(data as JSONObject)
        dataList.addAll(list!!)
        adapter?.notifyDataSetChanged()
        val list2 = presenter?.parseNewsList(data as JSONObject)
        if (list2!!.size < 20) {
            recyclerView?.noMoreLoading()
        } else {
            recyclerView?.loadMoreComplete()
        }
        page++
        loadingMore = false
    }

    /**
     * page ends at 2 because page 1 was just loaded. For example, after scrolling to page 5, a
     * refresh makes the next load-more ask for page 2.
     */
    private fun replacePage(data: Any?) {
        dataList.clear()
        refreshing = false
        val list = presenter?.parseNewsList(data as JSONObject)
        dataList.addAll(list!!)
        adapter?.notifyDataSetChanged()
        recyclerView?.refreshComplete()
        val view = view!!.findViewById<XRecyclerListWithLoadingView>(AppResources.IdResource.xRecyclerViewWithLoading)
        view.updateView(dataList, true, null, null,null)
        page = 1
        page++
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
