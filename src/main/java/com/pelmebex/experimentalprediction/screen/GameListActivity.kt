/*
 * Shows a paged list of games for one lottery key passed in the launching intent, above a
 * scrolling carousel of recent plays. Each onResume resets the paging key, fetches the first list
 * page, and separately fetches the carousel notices. successHandler fills the list or shows a
 * clickable hint. searchKeyword carries the last item's key into the next gameList call, so
 * pull-to-refresh, load-more and resume all share one request path. onRequestError ends whichever
 * loading state is active and shows the error layout, and onDestroy cancels the requests made
 * through requestExecutor.
 */
package com.pelmebex.experimentalprediction.screen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.view.ext.visibility.ViewVisibility
import com.pelmebex.common.trend.TrendUtil
import com.pelmebex.common.widget.CommonViewStatusLayout
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.R
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.experimentalprediction.EventTracker
import com.pelmebex.experimentalprediction.model.GameItem2
import com.pelmebex.experimentalprediction.model.GameListResponse
import com.pelmebex.experimentalprediction.adapter.GameListAdapter2
import com.pelmebex.experimentalprediction.util.ErrorHandler
import com.pelmebex.experimentalprediction.util.ImageLoader
import com.pelmebex.experimentalprediction.net.ApiClient
import com.pelmebex.experimentalprediction.net.GameService
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestManager
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.view.CarouselView

class GameListActivity : ActivityBase(), RequestCallback {

    companion object {
        private const val KEY_PARAM_LOTTERY = "com.dlt.gamelist.intent_param_lotterykey"

        /**
         * The key is stored under KEY_PARAM_LOTTERY, which is where lotteryKey reads it back.
         */
        fun createIntent(context: Context, lotteryKey: String): Intent {
            val intent = Intent(context, GameListActivity::class.java)
            val bundle = Bundle()
            bundle.putString(KEY_PARAM_LOTTERY, lotteryKey)
            return intent.putExtras(bundle)
        }
    }

    private val requestExecutor = RequestManager()
    private var adapter: GameListAdapter2? = null
    private val back_btn by lazy { findViewById<View>(R.id.back_btn) }
    private val introduction by lazy { findViewById<View>(R.id.introduction) }
    private val tv_float by lazy { findViewById<View>(R.id.tv_float) }
    private val carouselview by lazy { findViewById<CarouselView>(R.id.carouselview) }
    private val subtitle by lazy { findViewById<TextView>(R.id.subtitle) }
    private val empty_view by lazy { findViewById<CommonViewStatusLayout>(R.id.empty_view) }
    private val selecting by lazy { findViewById<RelativeLayout>(R.id.selecting) }
    private val text_desc_click by lazy { findViewById<TextView>(R.id.text_desc_click) }
    private val rv_game_list by lazy { findViewById<XRecyclerView>(R.id.rv_game_list) }

    /**
     * Read on first use with a non-null assertion and a cast, so an intent without extras or
     * without a String under this key throws at that point.
     */
    val lotteryKey: String by lazy {
        intent.extras!![KEY_PARAM_LOTTERY] as String
    }
    // Key of the last loaded item, used for paging; empty loads the first page
    var searchKeyword: String = ""

    /**
     * Shared by the introduction view and the clickable span built in showSelectingHint, so both
     * open the complete list for the same lottery key.
     */
    private val introClickHandler: (View) -> Unit = { _: View ->
        ErrorHandler.startActivity(this,
                CompleteGameListActivity.createIntent(this, lotteryKey))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_list)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        back_btn.setOnClickListener { finish() }
        introduction.setOnClickListener(introClickHandler)
        tv_float.setOnClickListener {
            EventTracker.track("PK返多倍-PK说明")
            ErrorHandler.openRoute(this, "v6/pk/pkintroduce")
        }
    }

    override fun onStart() {
        super.onStart()
        // Flipping runs only between onStart and onStop, so the carousel does not animate while
        // the activity is stopped.
        carouselview?.startFlipping()
    }

    override fun onStop() {
        super.onStop()
        carouselview?.stopFlipping()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the key before loadGameList makes every resume a first-page load, which
        // applyGameList treats as a refresh that clears the adapter.
        searchKeyword = ""
        loadGameList()
        requestExecutor.request(
                ApiClient.get().create(GameService::class.java).carousel(lotteryKey, "")
                , RequestType.TYPE_GAME_CAROUSEL,
                DefaultRequestCallback(),
                { it ->
                    with(carouselview) {
                        setTextColor(Color.BLACK)
                        // Notice n is built from item n, so a click at position n opens that same
                        // item's detail, with an empty id when gameId() is null.
                        showNotices(it.map { "${it.title()} 刚刚PK了${it.amount()} ${it.time()}" })
                        setOnItemClickListener(object : CarouselView.OnItemClickListener {
                            override fun onItemClick(position: Int, v: TextView) {
                                val gameId = it[position].gameId()
                                ErrorHandler.startActivity(this@GameListActivity,
                                        GameDetailActivity.createIntent(this@GameListActivity, gameId ?: ""))
                            }
                        })
                    }
                })
    }

    /**
     * Handles list responses only. The subtitle shows the display name and issue, with an empty
     * issue when it is null. Status 0 is a page of games and status 1 shows the selecting hint.
     * Any other status only updates the subtitle and hides the error view.
     */
    @SuppressLint("SetTextI18n")
    private val successHandler: (GameListResponse) -> Unit = { response ->
        subtitle.text = "${TrendUtil.getDisplayName(lotteryKey)}第${response.issue ?: ""}期"
        val emptyView: CommonViewStatusLayout = empty_view
        ViewVisibility.hide(emptyView)
        when (response.status) {
            0 -> {
                // This runs before searchKeyword is updated, so it still sees the key this request
                // used, and an empty key means a first page.
                applyGameList(response)

                val data = response.games
                if (null != data) {
                    // An empty page keeps the previous key. For example, after a page ending in
                    // key "a", an empty next page leaves "a" in place.
                    searchKeyword = if (data.size > 0) data.last().lotteryKey() ?: "" else searchKeyword
                    // The first non-null page builds the adapter and list setup. Later pages go to
                    // setData on the existing adapter.
                    adapter?.setData(data) ?: setupRecyclerView(data)
                }
            }
            1 -> {
                showSelectingHint()
            }
            else -> {
            }
        }
    }

    private fun loadGameList() {
        // Requests pages of 20, using searchKeyword as the cursor after which to continue.
        requestExecutor.request(ApiClient.get().create(GameService::class.java)
                .gameList(lotteryKey, searchKeyword, 20)
                , RequestType.TYPE_GAME_LIST, this, successHandler)
    }

    private fun showSelectingHint() {
        val selecting: RelativeLayout = selecting
        ViewVisibility.show(selecting)
        val msg = ErrorHandler.getString(this, R.string.activity_gamelist_empty_content)
        // The clickable part starts right after the first space. For "abc def", hint_end is 4 and
        // clickableStart is 4. With no space, indexOf gives -1, so clickableStart is 0.
        val hint_end = msg.indexOf(" ") + 1
        val hint = msg.substring(0, hint_end)
        val clickableStart = hint.length
        with(SpannableString(msg)) {
            val hintTextView: TextView = text_desc_click
            hintTextView.text = ImageLoader.buildSpannable(this, this@GameListActivity, clickableStart, introClickHandler)
            // Without LinkMovementMethod the clickable span would not receive taps.
            hintTextView.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun applyGameList(response: GameListResponse) {
        // An empty key means a first page from resume or pull-to-refresh, so old rows are cleared
        // and the refresh ends. Otherwise this is load-more: an empty page marks the end, while a
        // null or non-empty page just ends the footer loading.
        if (TextUtils.isEmpty(searchKeyword)) {
            adapter?.clear()
            rv_game_list.refreshComplete()
        } else {
            val data = response.games
            val recyclerView: XRecyclerView = rv_game_list
            if (null != data && data.size == 0) {
                recyclerView.setNoMore()
            } else {
                recyclerView.loadMoreComplete()
            }
        }
    }

    override fun onRequestError(requestType: RequestType, errorMessage: String) {
        ErrorHandler.handleError(this, requestType)
        if (requestType == RequestType.TYPE_GAME_LIST) {
            // Stops the spinner that matches the current key: the refresh one for a first page,
            // otherwise the load-more footer.
            if (TextUtils.isEmpty(searchKeyword)) rv_game_list.refreshComplete() else rv_game_list.loadMoreComplete()
        }
        val emptyView: CommonViewStatusLayout = empty_view
        ViewVisibility.show(emptyView)
        emptyView.showError(errorMessage, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every request started through requestExecutor, both list and carousel.
        requestExecutor.cancelAll()
    }

    private fun setupRecyclerView(data: List<GameItem2>) {
        val adapter = GameListAdapter2(this, data)
        this.adapter = adapter
        with(rv_game_list) {
            layoutManager = LinearLayoutManager(this@GameListActivity)
            setAdapter(adapter)
            // Refresh clears the key and reloads the first page, while load-more keeps the key to
            // fetch the page after the last item.
            setPullRefreshEnabled(true)
            setLoadingMoreEnabled(true)
            setLoadingListener(object : XRecyclerView.LoadingListener {
                override fun onRefresh() {
                    searchKeyword = ""
                    loadGameList()
                }

                override fun onLoadMore() {
                    loadGameList()
                }
            })
            setFootBg(0)
            // -0x1 is the ARGB int for opaque white.
            setFootTextColor(-0x1)
        }
    }

    /**
     * It has no overrides, so it relies on RequestCallback's own members. Passing it for the
     * carousel means carousel errors never reach this activity's onRequestError.
     */
    internal class DefaultRequestCallback : RequestCallback
}
