/*
 * Shows a paged, pull-to-refresh list of completed games for one lottery key, fetched 20 at a
 * time. The first time the fragment becomes visible, lazyLoad fires one request. After that,
 * refreshes and later pages come from the loading listener that setupList installs with the first
 * non-empty page. Both result paths check whether lastId is empty to tell a first-page load from a
 * load-more, so lastId may only be reset before a refresh request.
 */
package com.pelmebex.experimentalprediction.screen

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.common.view.ext.visibility.hide
import com.common.view.ext.visibility.show
import com.pelmebex.common.widget.CommonViewStatusLayout
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.R
import com.pelmebex.core.view.DividerItemDecoration as DividerDecoration
import com.pelmebex.doubleball.LazyLoadingFragment
import com.pelmebex.experimentalprediction.adapter.GameListAdapter
import com.pelmebex.experimentalprediction.model.GameItem
import com.pelmebex.experimentalprediction.net.ApiClient
import com.pelmebex.experimentalprediction.net.GameService
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestManager
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.util.ErrorHandler

class CompleteGameListFragment : LazyLoadingFragment(), RequestCallback {
    companion object Launcher {
        /**
         * The key goes into the arguments bundle, where lotteryKeyDelegate reads it back on first
         * access.
         */
        fun newInstance(lotteryKey: String): CompleteGameListFragment {
            val result = CompleteGameListFragment()
            result.arguments = Bundle().apply { putString("com.dlt.completegamelistfragment.bund_param_lotterykey", lotteryKey) }
            return result
        }
    }

    /**
     * This is evaluated once, on first access. It throws if the fragment was built without
     * arguments or the stored value is not a String, so create the fragment through newInstance.
     */
    private val lotteryKeyDelegate = lazy { arguments!!.get("com.dlt.completegamelistfragment.bund_param_lotterykey") as String }
    // Id of the last loaded item, used as the paging cursor; empty means the first page
    var lastId = ""
    private var adapter: GameListAdapter? = null
    private val requestManager = RequestManager()
    /**
     * Guards lazyLoad so that becoming visible again does not refetch.
     */
    private var dataRequested = false
    /**
     * Branches on the page and on lastId, which still holds the cursor that was sent. For example,
     * a refresh that returns 20 items clears the list, ends the refresh spinner and sets lastId to
     * the 20th item's id. The next load-more sends that id, and if it comes back empty the list is
     * marked as having no more data.
     */
    private val successCallback: (List<GameItem>) -> Unit = {
        view!!.findViewById<CommonViewStatusLayout>(R.id.empty_view).show()
        if (it.isEmpty()) {
            if (TextUtils.isEmpty(lastId)) {
                adapter?.clear()
                view!!.findViewById<XRecyclerView>(R.id.recycler_list).refreshComplete()
                view!!.findViewById<CommonViewStatusLayout>(R.id.empty_view).showEmpty("你还没有该彩种的PK")
            } else
                view!!.findViewById<XRecyclerView>(R.id.recycler_list).setNoMoreData()
        } else {
            if (TextUtils.isEmpty(lastId)) {
                adapter?.clear()
                view!!.findViewById<XRecyclerView>(R.id.recycler_list).refreshComplete()
            } else
                view!!.findViewById<XRecyclerView>(R.id.recycler_list).loadMoreComplete()
            // Must run after the branch above, which reads lastId to decide whether this was a
            // first page.
            lastId = it.last().id ?: ""
            // The first non-empty page has no adapter yet, so setupList creates one with this
            // data; later pages go to update.
            adapter?.update(it) ?: setupList(it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(R.layout.fragment_completegamelist, container, false)
        return contentView
    }

    override fun lazyLoad(visible: Boolean) {
        if (!dataRequested && visible) {
            dataRequested = true
            requestList()
        }
    }

    private fun requestList() {
        requestManager.execute(ApiClient.get().create(GameService::class.java).completeGameList(lotteryKey, lastId, 20), RequestType.TYPE_COMPLETE_GAME_LIST, this, successCallback)
    }

    private fun setupList(data: List<GameItem>) {
        adapter = GameListAdapter(activity, data)
        view!!.findViewById<XRecyclerView>(R.id.recycler_list).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@CompleteGameListFragment.adapter
            addItemDecoration(DividerDecoration(activity, LinearLayoutManager.VERTICAL, R.drawable.recycler_divider_win_where))
            setPullRefreshEnabled(true)
            setLoadingMoreEnabled(true)
            setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                    // Clearing the cursor makes the reply count as a first page, so
                    // successCallback clears the adapter and calls refreshComplete.
                    lastId = ""
                    requestList()
                }

                override fun onLoadMore() {
                    requestList()
                }

            })
        }
    }

    override fun onRequestFailed(requestType: RequestType, errorMessage: String) {
        ErrorHandler.handle(this, requestType)
        view!!.findViewById<XRecyclerView>(R.id.recycler_list).apply {
            // Ends whichever spinner is running, chosen the same way successCallback chooses it.
            if (TextUtils.isEmpty(lastId)) refreshComplete() else loadMoreComplete()
        }
        view!!.findViewById<CommonViewStatusLayout>(R.id.empty_view).apply {
            hide()
            showError(errorMessage, false)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        requestManager.cancelAll()
    }

    val lotteryKey: String
        get() = lotteryKeyDelegate.value
}
