/*
 * Displays the draw results for one issue of the lottery named by the "lottery_key" argument, with
 * statistics over them, and lets the user step to the previous or next issue. setupViews runs
 * parseIssue to take the issue counter from the latest known result, then onLoadData calls
 * fetchResults, which sends a zero-padded issue number to DataHandler with this fragment as the
 * callback. Replies arrive in onSuccess or onError, where the prevRequested and nextRequested
 * flags show which button started the request, so an empty or failed step can be undone on
 * issueOffset. A successful list is copied into resultList, which the inner adapter was given, and
 * fed to LotteryStatistics before the hot, cold and never-drawn numbers are filled in.
 */
package com.pelmebex.kotlin.fragment.lottery

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.pelmebex.common.adapter.base.BaseRecyclerAdapter
import com.pelmebex.common.adapter.base.ItemViewHolder
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult
import com.pelmebex.common.util.CollectionUtil
import com.pelmebex.common.widget.XRecyclerListWithLoadingView
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.AppResources
import com.pelmebex.core.base.FragmentBase
import com.pelmebex.core.datahandler.DataCallback
import com.pelmebex.core.datahandler.DataHandler
import com.pelmebex.core.util.AppUtil
import com.pelmebex.core.util.CommonUtil
import com.pelmebex.core.util.DateUtil
import com.pelmebex.core.util.LotteryConfigLoader
import com.pelmebex.core.view.DividerItemDecoration as DividerDecoration
import com.pelmebex.core.view.LotteryResultView2
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener
import com.pelmebex.kotlin.analysis.LotteryStatistics
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Acts as its own DataCallback, so every query started here is answered in onSuccess or onError.
 */
class LotteryQueryChildFragment : FragmentBase(), DataCallback {

    private var recyclerView: XRecyclerView? = null
    private var adapter: LotteryResultAdapter? = null
    private var lotteryKey: String? = null
    private var lotteryResult: LotteryResult? = null
    private var lotteryConfig: LotteryConfig? = null
    private var rootView: View? = null
    /**
     * Zero-based counter; the issue displayed and requested is issueOffset + 1, so a counter of 57
     * is shown as 58期 and fetched as "058".
     */
    private var issueOffset: Int = 0
    /**
     * Set by the previous button and cleared by either callback; while set, an empty or failed
     * reply adds 1 back to issueOffset. nextRequested does the same for the next button in the
     * other direction.
     */
    private var prevRequested: Boolean = false
    private var nextRequested: Boolean = false

    /**
     * The list handed to the adapter in parseIssue; onSuccess clears and refills it and then
     * notifies the adapter. While it holds items, onLoadData does not fetch again.
     */
    private val resultList = ArrayList<LotteryResult>()

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        rootView = inflater.inflate(AppResources.LayoutResource.query_child_detail, group, false)
        return rootView
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        setupViews()
    }

    override fun onLoadData() {
        super.onLoadData()
        if (!CollectionUtil.isEmpty(resultList)) {
            return
        }

        fetchResults()
    }

    override fun onDestroy() {
        super.onDestroy()
        // LotteryStatistics keeps the figures computed in onSuccess; they are cleared when this
        // fragment is destroyed.
        LotteryStatistics.clear()
    }

    /**
     * Creates the adapter before any early return, so setupViews always has one to attach. If the
     * loader has no item for the key, lotteryConfig stays null and fetchResults does nothing.
     */
    private fun parseIssue() {
        lotteryKey = arguments!!.getString("lottery_key")
        adapter = LotteryResultAdapter(resultList, requireActivity())

        if (LotteryConfigLoader.lotteryConfigs == null || LotteryConfigLoader.lotteryItems == null || LotteryConfigLoader.lotteryItems[lotteryKey] == null) {
            return
        }

        lotteryConfig = LotteryConfigLoader.lotteryConfigs[lotteryKey]
        val lotteryItem = LotteryConfigLoader.lotteryItems[lotteryKey]
        lotteryResult = lotteryItem?.latestResult

        val issue = lotteryResult?.issue
        if (issue == null || TextUtils.isEmpty(issue)) {
            return
        }

        // the last three digits of the issue number
        val sub = issue.substring(issue.length - 3, issue.length)
        // Takes the last three characters as the counter, e.g. issue "18057" gives 57; an issue
        // shorter than three characters makes substring throw, and non-digits make parseInt throw.
        issueOffset = Integer.parseInt(sub)
    }

    private fun setupViews() {
        parseIssue()

        val issueView = this.view!!.findViewById<TextView>(AppResources.IdResource.issue)
        // Shows the heading from the parsed counter before any data has arrived.
        issueView.text = String.format("%s%s", issueOffset + 1, "期")

        val loadingView = this.view!!.findViewById<XRecyclerListWithLoadingView>(AppResources.IdResource.loadingView)

        val recyclerViewWithTips = loadingView.recyclerViewWithTips
        recyclerView = recyclerViewWithTips.recyclerView

        recyclerView?.addItemDecoration(DividerDecoration(activity, LinearLayoutManager.VERTICAL))
        recyclerView?.setLayoutManager(LinearLayoutManager(activity))
        recyclerView?.setNestedScrollingEnabled(false)
        // Pull-to-refresh and load-more are off, so issues change only through the previous and
        // next buttons.
        recyclerView?.setPullRefreshEnabled(false)
        recyclerView?.setLoadingMoreEnabled(false)
        recyclerView!!.adapter = adapter

        this.view!!.findViewById<LinearLayout>(AppResources.IdResource.pre).setOnClickListener {
            // The counter moves before the request; if the reply is empty or fails, the callbacks
            // move it back using this flag.
            prevRequested = true
            issueOffset--
            fetchResults()
        }

        this.view!!.findViewById<LinearLayout>(AppResources.IdResource.next).setOnClickListener {
            nextRequested = true
            issueOffset++
            fetchResults()
        }
    }

    private fun fetchResults() {
        if (lotteryConfig != null) {
            // Request code 0 is passed, and neither callback reads it. The counter is turned into
            // a three-digit issue string, e.g. 57 becomes "058".
            requestLottery(0, this@LotteryQueryChildFragment, lotteryConfig, formatIssue(issueOffset + 1))
        }
    }

    private fun requestLottery(requestCode: Int, callback: DataCallback?, config: LotteryConfig?, issue: String) {
        showLoading()
        DataHandler.getInstance().queryLotteryByIssue(requestCode, callback, config, issue)
    }

    private fun formatIssue(i: Int): String {
        // Pads to at least three digits: 1 gives "001", 42 gives "042", 1234 gives "1234", and any
        // negative value gives "001".
        return if (i < 0) "001" else if (i < 10) "00" + i else if (i < 100) "0" + i else i.toString()
    }

    override fun onSuccess(i: Int, data: Any?, extra: Any?) {
        hideLoading2()
        // data is expected to be the list of results for the requested issue.
        val results = data as ArrayList<LotteryResult>

        if (CollectionUtil.isEmpty(results)) {
            // An empty reply to a button step shows a toast and moves the counter back, so the
            // heading keeps naming the issue still on screen.
            if (prevRequested) {
                AppUtil.showToast("暂无上一期数据", context)
                issueOffset++
                prevRequested = false
            } else if (nextRequested) {
                AppUtil.showToast("暂无下一期数据", context)
                issueOffset--
                nextRequested = false
            } else if (CollectionUtil.isEmpty(resultList) && issueOffset > 0) {
                // This branch runs on the initial load, when no data is shown yet. It steps back
                // one issue and fetches again, repeating until a non-empty list arrives, an
                // error occurs, or issue "001" has been requested.
                issueOffset--
                fetchResults()
            }
        } else {
            // Clearing both flags makes the new counter final for this issue.
            prevRequested = false
            nextRequested = false
            // When the reply arrives without a view, nothing is stored or drawn, and resultList
            // keeps its earlier contents.
            if (this.view == null) {
                return
            }
            val topView = this.view!!.findViewById<LinearLayout>(AppResources.IdResource.header)
            topView.visibility = View.VISIBLE
            // Any exception while filling statistics, such as a ball list with fewer than three
            // entries, is only printed; the list is still shown and the adapter still notified
            // below.
            try {

                val issueView = this.view!!.findViewById<TextView>(AppResources.IdResource.issue)
                issueView.text = String.format("%s%s", issueOffset + 1, "期")

                resultList.clear()
                resultList.addAll(results)
                // calculate must run before showStatistics and the fill methods, because they all
                // read the figures it produces.
                LotteryStatistics.calculate(lotteryKey, results)
                showStatistics()

                // blueSb stays empty when there are no blue counts, so the note then names red
                // balls only.
                val redSb = StringBuilder()
                val blueSb = StringBuilder()
                fillRedBalls(redSb)

                if (CollectionUtil.isEmpty(LotteryStatistics.getBlueBallCounts())) {
                    val blueContainer = this.view?.findViewById<LinearLayout>(AppResources.IdResource.blueContainer)
                    blueContainer?.visibility = View.GONE
                } else {
                    fillBlueBalls(blueSb)
                }
                showNotOpenText(redSb, blueSb)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val loadingView = this.view!!.findViewById<XRecyclerListWithLoadingView>(AppResources.IdResource.loadingView)
            loadingView.showRecyclerList()
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Appends every key whose count is zero, separated by commas, e.g. counts (05,3),(12,0),(33,0)
     * give "12,33"; a comma is skipped only after the list's last entry. The entries are read in
     * the order LotteryStatistics returns them.
     */
    private fun fillRedBalls(redSb: StringBuilder) {
        val redColdBalls = LotteryStatistics.getRedBallCounts()
        for (i in redColdBalls.indices) {
            val entry = redColdBalls[i]
            if (entry.value.toInt() == 0) {
                redSb.append(entry.key)
                if (i != redColdBalls.lastIndex) {
                    redSb.append(",")
                }
            }
        }

        // The three cold fields take the last three entries, last entry first, and are set only
        // when there are at least three.
        if (redColdBalls.lastIndex >= 2) {
            this.view!!.findViewById<TextView>(AppResources.IdResource.redCoolBall1).text = redColdBalls[redColdBalls.lastIndex].key
            this.view!!.findViewById<TextView>(AppResources.IdResource.redCoolBall2).text = redColdBalls[redColdBalls.lastIndex - 1].key
            this.view!!.findViewById<TextView>(AppResources.IdResource.redCoolBall3).text = redColdBalls[redColdBalls.lastIndex - 2].key
        }
    }

    /**
     * Combines the zero-count red and blue keys into one note, shown only when at least one of
     * them is non-empty.
     */
    private fun showNotOpenText(redSb: StringBuilder, blueSb: StringBuilder) {
        var noRedText = ""
        if (!TextUtils.isEmpty(redSb.toString())) {
            noRedText = "红球：" + redSb.toString()
        }

        var noBlueText = ""
        if (!TextUtils.isEmpty(blueSb.toString())) {
            noBlueText = " 篮球：" + blueSb.toString()
        }

        if (TextUtils.isEmpty(noRedText) && TextUtils.isEmpty(noBlueText)) {
            this.view!!.findViewById<TextView>(AppResources.IdResource.notOpen).visibility = View.GONE
        } else {
            this.view!!.findViewById<TextView>(AppResources.IdResource.notOpen).visibility = View.VISIBLE
            this.view!!.findViewById<TextView>(AppResources.IdResource.notOpen).text = String.format(Locale.CHINA, "%s%s%s%s", "*其中", noRedText, noBlueText, "从未开出")
        }
    }

    /**
     * Reads entries 0 to 2 as hot without a size check, so the list needs at least three entries;
     * the same list's tail supplies the cold fields below.
     */
    private fun fillBlueBalls(blueSb: StringBuilder) {
        val blueContainer = this.view!!.findViewById<LinearLayout>(AppResources.IdResource.blueContainer)
        if (blueContainer != null) {
            blueContainer.visibility = View.VISIBLE
        }

        val blueHotBalls = LotteryStatistics.getBlueBallCounts()
        this.view!!.findViewById<TextView>(AppResources.IdResource.blueHotBall1).text = blueHotBalls[0].key
        this.view!!.findViewById<TextView>(AppResources.IdResource.blueHotBall2).text = blueHotBalls[1].key
        this.view!!.findViewById<TextView>(AppResources.IdResource.blueHotBall3).text = blueHotBalls[2].key

        // Zero-count blue keys are collected with the same comma rule as the red ones.
        for (i in blueHotBalls.indices) {
            if (blueHotBalls[i].value.toInt() == 0) {
                val entry = blueHotBalls[i]
                if (entry.value.toInt() == 0) {
                    blueSb.append(entry.key)
                    if (i != blueHotBalls.lastIndex) {
                        blueSb.append(",")
                    }
                }
            }
        }

        if (blueHotBalls.lastIndex >= 2) {
            this.view!!.findViewById<TextView>(AppResources.IdResource.blueCoolBall1).text = blueHotBalls[blueHotBalls.lastIndex].key
            this.view!!.findViewById<TextView>(AppResources.IdResource.blueCoolBall2).text = blueHotBalls[blueHotBalls.lastIndex - 1].key
            this.view!!.findViewById<TextView>(AppResources.IdResource.blueCoolBall3).text = blueHotBalls[blueHotBalls.lastIndex - 2].key
        }
    }

    /**
     * Span and sum figures are converted with toString, while the odd and big figures are set as
     * returned. The red hot fields take entries 0 to 2, which also needs at least three entries.
     */
    private fun showStatistics() {
        this.view!!.findViewById<TextView>(AppResources.IdResource.maxKuaDu)?.text = LotteryStatistics.getMaxSpan().toString()
        this.view!!.findViewById<TextView>(AppResources.IdResource.minKuaDu)?.text = LotteryStatistics.getMinSpan().toString()
        this.view!!.findViewById<TextView>(AppResources.IdResource.avgKuaDu)?.text = LotteryStatistics.getAvgSpan().toString()

        this.view!!.findViewById<TextView>(AppResources.IdResource.maxSum)?.text = LotteryStatistics.getMaxSum().toString()
        this.view!!.findViewById<TextView>(AppResources.IdResource.minSum)?.text = LotteryStatistics.getMinSum().toString()
        this.view!!.findViewById<TextView>(AppResources.IdResource.avgSum)?.text = LotteryStatistics.getAvgSum().toString()

        this.view!!.findViewById<TextView>(AppResources.IdResource.maxOdd)?.text = LotteryStatistics.getMaxOdd()
        this.view!!.findViewById<TextView>(AppResources.IdResource.minOdd)?.text = LotteryStatistics.getMinOdd()
        this.view!!.findViewById<TextView>(AppResources.IdResource.avgOdd)?.text = LotteryStatistics.getAvgOdd()

        this.view!!.findViewById<TextView>(AppResources.IdResource.maxBig)?.text = LotteryStatistics.getMaxBig()
        this.view!!.findViewById<TextView>(AppResources.IdResource.minBig)?.text = LotteryStatistics.getMinBig()
        this.view!!.findViewById<TextView>(AppResources.IdResource.avgBig)?.text = LotteryStatistics.getAvgBig()

        val redHotBalls = LotteryStatistics.getRedBallCounts()
        this.view!!.findViewById<TextView>(AppResources.IdResource.redHotBall1).text = redHotBalls[0].key
        this.view!!.findViewById<TextView>(AppResources.IdResource.redHotBall2).text = redHotBalls[1].key
        this.view!!.findViewById<TextView>(AppResources.IdResource.redHotBall3).text = redHotBalls[2].key
    }

    /**
     * Moves back a counter changed by a pending button step, hides the header and passes
     * resultList to the loading view with a retry that fetches the current counter again.
     */
    override fun onError(i: Int, error: Any?, extra: Any?): Boolean {
        hideLoading2()
        AppUtil.showToast("未成功获取数据, 请稍后重试", context)

        if (prevRequested) {
            issueOffset++
            prevRequested = false
        }
        if (nextRequested) {
            issueOffset--
            nextRequested = false
        }

        val topView = this.view?.findViewById<LinearLayout>(AppResources.IdResource.header)
        topView?.visibility = View.GONE

        val loadingView = this.view?.findViewById<XRecyclerListWithLoadingView>(AppResources.IdResource.loadingView)
        loadingView?.updateView(resultList, false, "", error, object : OnRetryListener {
            override fun onRetry() {
                fetchResults()
            }
        })
        (error as Throwable).printStackTrace()
        return true
    }

    /**
     * Inner class, so it binds from the list passed in and uses the outer companion's view-type
     * constants.
     */
    inner class LotteryResultAdapter(resultList: ArrayList<LotteryResult>, context: Context) : BaseRecyclerAdapter<LotteryResult>(context, resultList) {

        override fun getViewType(i: Int, result: LotteryResult?): Int {
            // A result with a non-empty extra string gets the f3d layout; any other result gets
            // the normal layout.
            return if (!TextUtils.isEmpty(result?.extra)) f3dType else normalType
        }

        override fun onBindItem(holder: ItemViewHolder?, i: Int, result: LotteryResult?) {
            // The view type is taken from the item, so this branch always receives a result with a
            // non-empty extra.
            if (getItemViewType(i) == f3dType) {
                var tv = holder?.getTextView(AppResources.IdResource.issue)
                if (tv != null) {
                    tv.text = String.format(Locale.CHINA, "%s%s", result?.issue, "期")
                }
                tv = holder?.getTextView(AppResources.IdResource.time)
                if (tv != null) {
                    tv.text = String.format(Locale.CHINA, "%s%s", result?.drawTime, "开奖")
                }

                tv = holder?.getTextView(AppResources.IdResource.week)
                if (tv != null) {
                    tv.text = DateUtil.getWeekdayName(result!!.timeMillis)
                }

                val lottery_view = holder?.getView(AppResources.IdResource.lottery_view) as LotteryResultView2?
                lottery_view?.setLotteryResult(result)

                if (!TextUtils.isEmpty(result!!.extra)) {

                    CommonUtil.setVisibility(View.VISIBLE, holder?.getView(AppResources.IdResource.shiji_container))
                    val redLotteryResult = RedOnlyLotteryResult()

                    val zhixuan = result.extra

                    // Splits extra on commas and drops trailing empty pieces, e.g. "1,2,3," gives
                    // 1, 2 and 3, shown as a red-only result in the extra view.
                    val split = zhixuan.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    redLotteryResult.numbers = split
                    val extra_view = holder?.getView(AppResources.IdResource.extra_lottery_view) as LotteryResultView2?
                    extra_view?.setLotteryResult(redLotteryResult)
                } else {
                    CommonUtil.setVisibility(View.GONE, holder?.getView(AppResources.IdResource.shiji_container))
                }
            } else {
                var tv = holder?.getTextView(AppResources.IdResource.issue)
                if (tv != null) {
                    tv.text = String.format(Locale.CHINA, "%s%s", result?.issue, "期")
                }
                tv = holder?.getTextView(AppResources.IdResource.time)
                if (tv != null) {
                    tv.text = String.format(Locale.CHINA, "%s%s", result?.drawTime, "开奖")
                }
                val calendar = Calendar.getInstance()
                calendar.time = Date(result!!.timeMillis)
                tv = holder?.getTextView(AppResources.IdResource.week)
                if (tv != null) {
                    tv.text = DateUtil.getWeekdayName(result!!.timeMillis)
                }

                val lottery_result = holder?.getView(AppResources.IdResource.lottery_result) as LotteryResultView2?
                lottery_result?.setLotteryResult(result)
            }
        }

        /**
         * Receives the view type from getViewType and maps it to the matching item layout.
         */
        override fun getLayoutId(i: Int): Int {
            return if (i == f3dType) {
                AppResources.LayoutResource.list_week_lottery_f3d_result
            } else {
                AppResources.LayoutResource.list_week_lottery_item_result
            }
        }


    }

    companion object {
        /**
         * Normal type 1 and f3d type 2; they are read only through the getters below.
         */
        private var typeNormal = 1
        private var typeF3d = 2

        val f3dType: Int
            get() = typeF3d

        val normalType: Int
            get() = typeNormal

        /**
         * The bundle must hold "lottery_key", because parseIssue reads the arguments with a
         * non-null assertion.
         */
        fun newInstance(bundle: Bundle): Fragment {
            val fragment = LotteryQueryChildFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
