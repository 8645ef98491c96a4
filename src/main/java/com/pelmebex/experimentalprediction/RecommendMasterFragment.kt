/*
 * Shows a lottery's prediction home: a header with a marquee, a previous-period hit summary and
 * navigation buttons, above one list of expert rows. onCreateView builds the views and marks
 * loading as pending. The first lazyLoad(true) then fetches the rows, the notices and the summary.
 * After that, onResume refetches rows and notices only while they are still empty. Rows are
 * fetched on the io scheduler and flattened into (PredictionHomeType, payload) pairs in recommend,
 * unwin, PK order. showItems receives them on the main thread and fills items, which ItemAdapter
 * binds. Header and row taps log analytics events and open other screens for lotteryKey.
 */
package com.pelmebex.experimentalprediction

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.view.ext.visibility.ViewVisibility
import com.common.view.ext.visibility.ViewVisibilityGone
import com.pelmebex.common.adapter.base.BaseListAdapter
import com.pelmebex.common.adapter.base.ItemViewHolder
import com.pelmebex.common.fragment.PredictionRankGridFragment
import com.pelmebex.common.trend.TrendUtil
import com.pelmebex.common.widget.CommonViewStatusLayout
import com.pelmebex.common.widget.XRecyclerViewWithTips
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.AppResources
import com.pelmebex.core.base.EventLogger as Analytics
import com.pelmebex.core.datahandler.DataHandler
import com.pelmebex.core.datahandler.DataParser
import com.pelmebex.core.domain.User
import com.pelmebex.core.util.CommonUtil
import com.pelmebex.core.view.HeadPortraitView
import com.pelmebex.doubleball.LazyLoadingFragment
import com.pelmebex.experimentalprediction.bean.HitCount
import com.pelmebex.experimentalprediction.bean.MasterResponses
import com.pelmebex.experimentalprediction.bean.PkUser
import com.pelmebex.experimentalprediction.module.Master
import com.pelmebex.experimentalprediction.net.ApiClient
import com.pelmebex.experimentalprediction.net.PredictService
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestManager
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.screen.GameListActivity
import com.pelmebex.experimentalprediction.screen.PredictionHitListActivity
import com.pelmebex.experimentalprediction.screen.RecommendMasterListActivity
import com.pelmebex.experimentalprediction.util.ImageLoader
import com.pelmebex.experimentalprediction.view.CarouselView as MarqueeView
import com.pelmebex.login.LoginActivity
import com.pelmebex.login.LoginManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import mango.common.navigation.ActivityRouter
import mango.common.navigation.FragmentSpec

/**
 * Serves as the click listener for the header buttons registered in setupList, and dispatches them
 * by view id in onClick.
 */
class RecommendMasterFragment : LazyLoadingFragment(), View.OnClickListener, RequestCallback {

    companion object {

        /**
         * Stores lotteryKey under "lotteryKey", which onCreateView reads back through
         * arguments.getString. A fragment built without this factory has null arguments, and that
         * call then throws.
         */
        fun newInstance(lotteryKey: String): RecommendMasterFragment {
            val fragment = RecommendMasterFragment()
            val bundle = Bundle()
            bundle.putString("lotteryKey",lotteryKey)
            fragment.arguments = bundle
            return fragment
        }

    }

    private var rootView: View? = null
    private var adapter: ItemAdapter? = null
    private var recyclerView: XRecyclerView? = null
    /**
     * May be null. Each use either passes it on as is or replaces null at the call site with a
     * fixed key or an empty string.
     */
    private var lotteryKey: String? = null
    private var refreshCount: Int = 0
    private var statusLayout:CommonViewStatusLayout? = null
    private var headerView: View? = null
    private var tipsRecycler: XRecyclerViewWithTips? = null
    /** 浏览量*/
    private var browseCount = 0
    private var marqueeView:MarqueeView? = null
    /**
     * The last list set by loadMarquee. While it is null or empty, both onResume and lazyLoad
     * fetch it again.
     */
    private var notices:ArrayList<String>? = null
    /**
     * True from onCreateView until the first lazyLoad(true). While it is set, onResume starts no
     * loads, so the first fetch waits for lazyLoad.
     */
    private var isPendingLoad = false
    /**
     * The last result of loadHitCounts. While it is null or empty, the next lazyLoad(true) that
     * runs the pending loads fetches it again. onResume never does.
     */
    private var hitCounts:List<HitCount>? = null
    private var hitCountGroup:LinearLayout? = null
    /**
     * Found by the same id as hitCountGroup, so both fields hold one view. It is both the
     * clickable summary and the container for the summary rows.
     */
    private var hitCountLayout:LinearLayout? = null
    private var hitCountTitle:View? = null
    /**
     * Shown and hidden together with the summary layout and its title.
     */
    private var fourthView:View? = null
    private var disposable:Disposable? = null
    /**
     * Carries the hit-count request. onDestroyView calls cancelAll on it.
     */
    private val requestManager:RequestManager = RequestManager()
    /**
     * Rows in display order as (type, payload) pairs. This same list object is passed to
     * ItemAdapter in setupList, and showItems replaces its contents in place rather than
     * reassigning the field.
     */
    private var items = mutableListOf<Pair<PredictionHomeType,Any?>>()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

       lotteryKey = arguments.getString("lotteryKey")
       rootView = inflater!!.inflate(AppResources.LayoutResource.prediction_child_layout,container,false)

        rootView!!.apply {

            tipsRecycler = findViewById(AppResources.IdResource.list) as XRecyclerViewWithTips

            statusLayout = findViewById(AppResources.IdResource.empty_view) as CommonViewStatusLayout

            // The scrolling list lives inside the tips wrapper. setupList configures this inner
            // view and adds the header to it.
            recyclerView = tipsRecycler!!.recyclerView



            lotteryKey = arguments.getString("lotteryKey")
            setupList(inflater,recyclerView)


            // items is a fragment field, so it outlives a destroyed view. The loading state
            // appears only when no rows are held yet.
            if (items.size<=0){
                statusLayout?.visibility = View.VISIBLE
                statusLayout?.showLoading()
            }

            // Defers all fetching to lazyLoad. See isPendingLoad.
            isPendingLoad = true
        }

        // Hands the inflated root to the base class's contentView as well as returning it.
        contentView = rootView
        return rootView
    }

    @SuppressLint("SetTextI18n")
    private fun setupList(inflater: LayoutInflater,listView:XRecyclerView?){
        adapter = ItemAdapter(activity,items)

        listView?.layoutManager = LinearLayoutManager(activity)
        listView?.setPullRefreshEnabled(false)
        listView?.setLoadingMoreEnabled(false)
        listView?.adapter = adapter

        headerView = inflater.inflate(AppResources.LayoutResource.predication_child_layout_prediction_dl,listView,false)
        headerView?.apply {
            marqueeView = findViewById(AppResources.IdResource.marqueeView) as MarqueeView
            (findViewById(AppResources.IdResource.pridicthitcount_title) as TextView).text = TrendUtil.getDisplayName(lotteryKey) +"上期结果汇总"
            hitCountGroup = findViewById(AppResources.IdResource.pridicthitcount_group) as LinearLayout
            hitCountLayout = findViewById(AppResources.IdResource.pridicthitcount_group) as LinearLayout
            hitCountTitle = findViewById(AppResources.IdResource.pridicthitcount_title)
            fourthView = findViewById(AppResources.IdResource.fourth)
        }

        // Opening the hit list needs a non-null key, so a null lotteryKey falls back to a fixed
        // key here.
        hitCountLayout?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                EventTracker.trackWithValue("打开上期预测汇总", "彩种", TrendUtil.getDisplayName(lotteryKey))
                startActivity(PredictionHitListActivity.newIntent(activity, lotteryKey?:"shuangseqiu"))
            }


        })
        // Registers this fragment for six ids. onClick handles each of them, including the marquee
        // itself.
        CommonUtil.bindClickListeners(headerView,this, *intArrayOf(AppResources.IdResource.tv_prechild_rankinglist, AppResources.IdResource.tv_prechild_serial, AppResources.IdResource.tv_prechild_publish, AppResources.IdResource.tv_prechild_notice,AppResources.IdResource.marqueeView,AppResources.IdResource.collection))
        listView?.addHeaderView(headerView)

    }

    /**
     * Restarts the marquee every time. The refetches run only after lazyLoad has cleared
     * isPendingLoad, and they cover rows and notices but not hit counts.
     */
    override fun onResume() {
        super.onResume()

        marqueeView?.startFlipping()

        when{
            !isPendingLoad ->{
                if (items.size == 0){
                    loadData()
                }
                if (notices == null || notices?.size == 0){
                    loadMarquee()
                }
            }

        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with startFlipping in onResume and lazyLoad, so the marquee does not run while
        // paused.
        marqueeView?.stopFlipping()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Logs browseCount as a string when the view goes away, then cancels the requests made
        // through requestManager.
        EventTracker.trackWithValue("首页-彩种-旺彩推荐浏览", "浏览数量", browseCount.toString() + "")

        requestManager.cancelAll()
    }

    /**
     * With isFirst true, it starts the marquee and logs a view event. On the first such call after
     * onCreateView, it also runs the deferred loads. With isFirst false, it only stops the
     * marquee. Each load is skipped when its data is already held, so a fragment whose view is
     * recreated reuses items, notices and hitCounts.
     */
    override fun lazyLoad(isFirst: Boolean) {
        if (isFirst) {
            marqueeView?.startFlipping()
        } else {
            marqueeView?.stopFlipping()
        }
        if (isFirst) {
            EventTracker.trackWithValue("首页-彩种", "彩种名称", TrendUtil.getDisplayName(lotteryKey))
            if (isPendingLoad) {
                isPendingLoad = false
                if (items.size == 0) {
                    loadData()
                }
                if (notices == null || notices!!.size == 0) {
                    loadMarquee()
                }
                if (hitCounts == null || hitCounts!!.size == 0) {
                    loadHitCounts()
                }
            }
        }
    }

    /**
     * Subscribes on the io scheduler and maps the response to pairs: all recommendMasters, then
     * unwinMasters, then pkList unless lotteryKey is "qilecai". For example, two recommend
     * masters, one unwin master and one PK entry give M,M,U,P, which onBind draws as three
     * sections.
     */
    private fun loadData(){
        val obs = ApiClient.get().create(PredictService::class.java).getPredictionHome(lotteryKey).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(Function<MasterResponses,List<Pair<PredictionHomeType, Any?>>> {

                    responses: MasterResponses ->

                    val items = mutableListOf<Pair<PredictionHomeType, Any?>>()

                    responses.recommendMasters.forEach {
                        items.add(Pair(PredictionHomeType.RECOMMENDMASTER, it)) }
                    responses.unwinMasters.forEach {items.add(Pair(PredictionHomeType.UNWIN, it)) }
                    if (lotteryKey != "qilecai"){
                        responses.pkList.forEach {
                            items.add(Pair(PredictionHomeType.PKDATA, it))
                        }
                    }

                    return@Function items
                })
                .observeOn(AndroidSchedulers.mainThread())

        // Both callbacks run on the main thread. Any failure shows the status layout's error state
        // with an empty message and leaves items unchanged.
        obs.subscribe(Consumer<List<Pair<PredictionHomeType, Any?>>> { showItems(it) }, Consumer<Throwable> { showError("") })

    }

    /**
     * The object passed to the request handles failure by hiding the whole summary section. The
     * trailing lambda receives the list on success.
     */
    private fun loadHitCounts(){

        requestManager.request(ApiClient.client().create(PredictService::class.java).getPredictHitCount(lotteryKey),RequestType.TYPE_PREDICT_HIT_COUNT, object : RequestCallback{
            override fun onRequestError(requestType: RequestType, errorMessage: String) {
                super.onRequestError(requestType, errorMessage)
                hitCountLayout?.ViewVisibilityGone()
                hitCountTitle?.ViewVisibilityGone()
                fourthView?.ViewVisibilityGone()
            }

        }) {
            // Saved even when empty, so an empty result also lets a later lazyLoad(true) that runs
            // the pending loads ask again.
            hitCounts = it
            if (it.isNotEmpty()){
                hitCountLayout?.ViewVisibility()
                hitCountTitle?.ViewVisibility()
                fourthView?.ViewVisibility()
                // Clears earlier rows so that a repeated load does not stack duplicates.
                hitCountGroup?.removeAllViews()
                for (temp in it){
                    hitCountGroup?.let {
                        val textView = TextView(activity)
                        textView.gravity = Gravity.CENTER
                        textView.textSize = 13f
                        textView.setTextColor(Color.parseColor("#444444"))
                        // For example, expertCount "12" and hitContent "红球3个" give "12名专家命中红球3个".
                        val text: String = temp.expertCount + "名专家命中" + temp.hitContent
                        val spannable = SpannableString(text)
                        // The red span runs from the first case-insensitive match of hitContent to
                        // the end. In the example, it starts at index 7, after the 2 count
                        // characters and the 5 fixed characters.
                        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#d91d36")), text.indexOf(temp.hitContent ?: "", 0, true), spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        // Bold covers the count at the start of the text, from its match to its
                        // length. In the example, that is indices 0 to 2.
                        spannable.setSpan(StyleSpan(Typeface.BOLD), text.indexOf(temp.expertCount ?: "", 0, true), temp.expertCount?.length ?: spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        textView.text = spannable
                        it.addView(textView)
                    }
                }
            }else{
                // An empty list hides the section just as an error does.
                hitCountLayout?.ViewVisibilityGone()
                hitCountTitle?.ViewVisibilityGone()
                fourthView?.ViewVisibilityGone()
            }


        }
    }

    /**
     * observeOn comes before map, so DataParser.parseList runs on the main thread. On success, the
     * marquee gets the list and notices keeps it. On failure, only a stack trace is printed and
     * notices stays as it was, so a later onResume or lazyLoad retries.
     */
    private fun loadMarquee(){
        val obs = DataHandler.getInstance().getRealtimeInfo(lotteryKey).observeOn(AndroidSchedulers.mainThread()).map(Function<String,ArrayList<String>>{ DataParser.parseList(it) })
        obs.subscribe(Consumer<ArrayList<String>> { list: ArrayList<String> ->
                    marqueeView!!.setNotices(list)
                    notices = list
        },Consumer<Throwable> { it.printStackTrace() })
    }


    /**
     * Each branch logs with the lottery's display name and opens a screen for lotteryKey. The
     * router-opened screens get it under "lotterykey", while the collection screen gets it under
     * "lottery_key".
     */
    override fun onClick(v: View) {

        when(v.id){
            AppResources.IdResource.tv_prechild_rankinglist ->{
                EventTracker.trackWithValue("点击当前排行", "位置", TrendUtil.getDisplayName(lotteryKey))
                // The same grid fragment serves this button and the next one. type 0 and type 1
                // tell them apart.
                ActivityRouter.open(activity, FragmentSpec(PredictionRankGridFragment::class.java).putString("lotterykey", lotteryKey).putInt("type", 0))

                Analytics.onEventWithValues("YUCE_BIAOQIAN", activity, "type", "当前排行")
            }

            AppResources.IdResource.tv_prechild_serial ->{
                EventTracker.trackWithValue("点击最大连中", "位置", TrendUtil.getDisplayName(lotteryKey))

                ActivityRouter.open(activity, FragmentSpec(PredictionRankGridFragment::class.java).putString("lotterykey", lotteryKey).putInt("type", 1))

                Analytics.onEventWithValues("YUCE_BIAOQIAN", activity, "type", "最大连中")

            }

            AppResources.IdResource.tv_prechild_publish ->{
                EventTracker.trackWithValue("点击最新发布", "位置", TrendUtil.getDisplayName(lotteryKey))
                ActivityRouter.open(activity, FragmentSpec(PredictionNewPublishFragment::class.java).putString("lotterykey", lotteryKey))

                Analytics.onEventWithValues("YUCE_BIAOQIAN", activity, "type", "最新发布")
            }

            AppResources.IdResource.tv_prechild_notice ->{
                EventTracker.trackWithValue("点击周月榜", "位置", TrendUtil.getDisplayName(lotteryKey))

                ActivityRouter.open(activity, FragmentSpec(PredictionNoticeGridFragment::class.java).putString("lotterykey", lotteryKey))

                Analytics.onEventWithValues("YUCE_BIAOQIAN", activity, "type", "周月榜")
            }

            AppResources.IdResource.marqueeView ->{
                EventTracker.trackWithValue("点击最新动态", "位置", TrendUtil.getDisplayName(lotteryKey))

                // A marquee tap logs two events around the navigation, one before it and one
                // after.
                Analytics.onEvent("MAIN_REALTIME_INFO", activity)

                ActivityRouter.open(activity, FragmentSpec(RealtimeInfoFragment::class.java).putString("lotterykey", lotteryKey))

                Analytics.onEvent("YUCE_LOTTERY_BUY_STATUS", activity)
            }

            AppResources.IdResource.collection ->{
                //我的收藏
                EventTracker.track("首页-收藏")
                // The collection screen is opened through requireLogin rather than ActivityRouter.
                LoginManager.getInstance().requireLogin(activity, FragmentSpec(MyCollectionFragment::class.java).putString("lottery_key", lotteryKey))
                Analytics.onEvent("YUCE_LOTTERY_SHOUCANG", activity)
            }

        }


    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposes only what the disposable field holds. The subscriptions made in loadData and
        // loadMarquee are not stored in it.
        disposable?.dispose()
    }


    /**
     * Makes the status layout visible again, replacing the list view with the error state.
     */
    fun showError(message:String){
        statusLayout?.visibility = View.VISIBLE
        statusLayout?.showError(message,false)
    }

    /**
     * Hides the status layout in both cases. A non-empty list replaces every row and refreshes the
     * adapter. An empty list keeps whatever rows were already held.
     */
    fun showItems(list: List<Pair<PredictionHomeType, Any?>>){
        statusLayout?.visibility = View.GONE
        if (list.isNotEmpty()) {
            items.clear()
            items.addAll(list)
            adapter?.notifyDataSetChanged()
            refreshCount++
            recyclerView?.refreshComplete()
        } else {
            recyclerView?.loadMoreComplete()
        }
    }


    /**
     * Inner, so that bind code can read lotteryKey and the hosting activity. Each type maps to a
     * view type: recommend to 0, unwin to 1, PK to 2.
     */
    inner class ItemAdapter(context: Context, list: List<Pair<PredictionHomeType, Any?>>) : BaseListAdapter<Pair<PredictionHomeType, Any?>>(context, list) {

        /**
         * Any view type outside 0 to 2 falls back to the recommend layout.
         */
        override fun getLayoutId(viewType: Int): Int {

            when (viewType) {
                0 -> return AppResources.LayoutResource.prediction_tab_master
                1 -> return AppResources.LayoutResource.prediction_tab_unwin
                2 -> return AppResources.LayoutResource.prediction_tab_pk
            }

            return AppResources.LayoutResource.prediction_tab_master
        }

        /**
         * The numbers must match the cases in getLayoutId.
         */
        override fun getViewType(position: Int, t: Pair<PredictionHomeType, Any?>): Int {
            when (t.first) {
                PredictionHomeType.RECOMMENDMASTER -> return 0
                PredictionHomeType.UNWIN -> return 1
                PredictionHomeType.PKDATA -> return 2
            }
            return -1
        }

        override fun onBind(holder: ItemViewHolder, position: Int, data: Pair<PredictionHomeType, Any?>) {
            // The first row of each type group shows the section title, and the last row shows the
            // "more" link. For example, with rows M,M,U,P: M0, U2 and P3 get a title, and M1, U2
            // and P3 get "more".
            var showBottom = position == 0
            var showDivider = position == dataList.size - 1

            // Every row checks both neighbours, so a one-row group gets both its title and "more".
            if (position > 0 && data.first != dataList[position - 1].first) {
                showBottom = true
            }
            if (position < dataList.size - 1 && data.first != dataList[position + 1].first) {
                showDivider = true
            }

            holder.setVisible(AppResources.IdResource.title, showBottom)
            holder.setVisible(AppResources.IdResource.more, showDivider)
            // The listener is attached only on rows that show "more". It routes by the row's type,
            // so each section's link opens that section's full list.
            if (showDivider) {
                holder.setOnClickListener(AppResources.IdResource.more, View.OnClickListener {
                    when(data.first){
                        PredictionHomeType.RECOMMENDMASTER ->{
                            EventTracker.trackWithValue("点击旺彩推荐", "位置", TrendUtil.getDisplayName(lotteryKey))
                            Analytics.onEvent("YUCE_LOTTERY_TUIJIAN_MORE", activity)

                            // A null lotteryKey is passed as an empty string.
                            activity.startActivity(RecommendMasterListActivity.launcher.createIntent(activity as Context, lotteryKey?:""))
                        }
                        PredictionHomeType.UNWIN ->{
                            EventTracker.trackWithValue("点击不中退款", "位置", TrendUtil.getDisplayName(lotteryKey))

                            val intent = Intent(activity, UnwinRefundActivity::class.java)
                            intent.putExtra("lottery_key", lotteryKey)
                            activity!!.startActivity(intent)
                        }
                        PredictionHomeType.PKDATA ->{
                            EventTracker.trackWithValue("预测-PK返多倍", "彩种", TrendUtil.getDisplayName(lotteryKey))
                            // A logged-out user is sent to login with the game list intent. A
                            // logged-in user goes straight to that intent.
                            if (!User.isLoggedIn()) {
                                LoginActivity.startWithIntent(activity, GameListActivity.createIntent(activity as Context, lotteryKey?:""))
                            } else {
                                startActivity(GameListActivity.createIntent(activity as Context, lotteryKey?:""))
                            }

                        }
                    }

                })
            }

            // The payload is Any?. Each branch below checks both the type tag and the payload's
            // class, so a row whose payload does not match binds no content.
            val paidItem = data.second


            when {
                data.first == PredictionHomeType.RECOMMENDMASTER && paidItem is Master ->
                        {
                            holder.setText(AppResources.IdResource.tv_prechild_dedc, paidItem.recRea)
                            val imageView: HeadPortraitView = holder.findView<View>(AppResources.IdResource.hiv_prechild_header) as HeadPortraitView
                            imageView.setAvatar(paidItem.avatar, false)
                            holder.setText(AppResources.IdResource.tv_prechild_title, paidItem.name)
                            holder.setVisible(AppResources.IdResource.iv_prechild_paidfalg, paidItem.paid == 1)
                            holder.setOnClickListener(AppResources.IdResource.group, View.OnClickListener {
                                // When saleInfo is null, an empty plan id is passed.
                                ShareHelper.openRecommendDetail(this@RecommendMasterFragment.context, lotteryKey, paidItem.id, paidItem.recRea, "", "旺彩推荐", if (paidItem.saleInfo == null) "" else paidItem.saleInfo.planId)

                                EventTracker.trackWithValue("首页-彩种-旺彩推荐点击", "专家名称", paidItem.name)
                                Analytics.onEventWithValues("YUCE_LOTTERY_TUIJIAN", activity, "type", lotteryKey)
                            })
                            // The line shows when saleInfo exists and at least one count is
                            // non-empty. For example, viewCount "120" and buyCount "8" give
                            // "查看：120 购买：8".
                            val showMasterInfo = paidItem.saleInfo != null && (!TextUtils.isEmpty(paidItem.saleInfo?.viewCount) || !TextUtils.isEmpty(paidItem.saleInfo?.buyCount))
                            holder.setVisible(AppResources.IdResource.master_info, showMasterInfo)

                            if (showMasterInfo) {
                                holder.setText(AppResources.IdResource.master_info, "查看：" + paidItem.saleInfo?.viewCount + " 购买：" + paidItem.saleInfo?.buyCount)
                            }
                            // The achievement line is hidden when empty. Its text is set either
                            // way.
                            holder.setVisible(AppResources.IdResource.tv_prechild_masterachievement, !TextUtils.isEmpty(paidItem.achievement))
                            holder.setText(AppResources.IdResource.tv_prechild_masterachievement, paidItem.achievement)
                        }
                data.first == PredictionHomeType.UNWIN && paidItem is Master ->
                        {
                            // Unwin rows bind the same header fields as recommend rows, then add
                            // the last period's summary and rank.
                            val dedc: String = paidItem.recRea
                            holder.setText(AppResources.IdResource.tv_prechild_dedc, dedc)
                            val imageView: HeadPortraitView = holder.findView<View>(AppResources.IdResource.hiv_prechild_header) as HeadPortraitView
                            imageView.setAvatar(paidItem.avatar, false)
                            holder.setText(AppResources.IdResource.tv_prechild_title, paidItem.name)
                            holder.setVisible(AppResources.IdResource.iv_prechild_paidfalg, paidItem.paid == 1)
                            holder.setOnClickListener(AppResources.IdResource.group, View.OnClickListener {
                                ShareHelper.openUnwinDetail(activity as Context, lotteryKey, "" + paidItem.id, dedc, if (paidItem.saleInfo == null) "" else paidItem.saleInfo.planId, "不中退款")
                            })
                            val showMasterInfo = paidItem.saleInfo != null && (!TextUtils.isEmpty(paidItem.saleInfo?.viewCount) || !TextUtils.isEmpty(paidItem.saleInfo?.buyCount))
                            holder.setVisible(AppResources.IdResource.master_info, showMasterInfo)

                            if (showMasterInfo) {
                                holder.setText(AppResources.IdResource.master_info, "查看：" + paidItem.saleInfo?.viewCount + " 购买：" + paidItem.saleInfo?.buyCount)
                            }

                            holder.setText(AppResources.IdResource.tv_refund_item_righttop, paidItem.lastPeriod.summary)
                            // For example, a rank of 3 shows "上期第3名".
                            holder.setText(AppResources.IdResource.tv_refund_item_rightbottom, "上期第" + paidItem.lastPeriod.rank + "名")
                        }
                data.first == PredictionHomeType.PKDATA && paidItem is PkUser ->
                        {
                            val imageView = holder.findView<HeadPortraitView>(AppResources.IdResource.hiv_prechild_header)
                            imageView.setAvatar(paidItem.user?.avatar, false)
                            holder.setText(AppResources.IdResource.username, paidItem.user?.nickname)
                            holder.setText(AppResources.IdResource.pkname, paidItem.pkName)
                            // For example, multiple "3" gives "PK胜利返3倍". The prefix is 5
                            // characters long, so the red span covers index 5 up to 6, which is
                            // the "3". A null multiple gives an empty span.
                            val cent: String = "PK胜利返" + paidItem.multiple + "倍"
                            val s = "PK胜利返"
                            val firstTag = s.length
                            holder.findView<TextView>(AppResources.IdResource.cent).text = ImageLoader.colorSpan(SpannableString(cent), firstTag, firstTag + (paidItem.multiple?.length ?: 0), Color.parseColor("#d91d36"))

                            // Tapping a PK row follows the same login check as its section's
                            // "more" link.
                            holder.findView<RelativeLayout>(AppResources.IdResource.group).setOnClickListener(object :View.OnClickListener{
                                override fun onClick(v: View?) {
                                    EventTracker.trackWithValue("预测-PK返多倍", "彩种", TrendUtil.getDisplayName(lotteryKey))
                                    if (!User.isLoggedIn()) {
                                        LoginActivity.startWithIntent(activity, GameListActivity.createIntent(activity as Context, lotteryKey?:""))
                                    } else {
                                        startActivity(GameListActivity.createIntent(activity as Context, lotteryKey?:""))
                                    }
                                }
                            })

                        }
            }

        }


    }




}
