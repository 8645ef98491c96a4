/*
 * Shows a paged list of expert lottery predictions, with an ad banner, a row of top experts,
 * lottery tabs and category tabs, all in one fragment that is also the data callback for its own
 * requests. Changing a lottery tab or a category tab resets paging and sends requests through the
 * shared DataHandler. Responses come back to onSuccess or onError: msgId 0 carries a page of
 * predictions and msgId 1 carries the top-expert row. The fields pageIndex, predictionType,
 * currentLotteryIndex and expertList, which the adapter reads directly, tie these paths together,
 * and loadCount counts responses so the loading indicator is hidden only after both initial
 * requests have answered. The chosen lottery tab is restored from the cache when the tabs are
 * built and saved under a per-package key when the fragment is destroyed.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.banner.Banner;
import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.GlideImageLoader;
import com.pelmebex.common.adapter.base.BaseAdapter;
import com.pelmebex.common.adapter.base.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.fragment.BuyRecordsFragment;
import com.pelmebex.common.fragment.SearchFragment;
import com.pelmebex.common.model.ExpertPrediction;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources.ColorResource;
import com.pelmebex.core.AppResources.IdResource;
import com.pelmebex.core.AppResources.LayoutResource;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.listener.OnAdSettingsListener;
import com.pelmebex.core.datahandler.ApiUrlManager;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.lotteryinfo.LotteryBase;
import com.pelmebex.lottery.Lottery;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import mango.common.navigation.ActivityRouter;
import mango.common.navigation.FragmentSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for lottery-tab changes, button clicks, banner clicks and
 * ad-settings changes, and it is the DataCallback for every request. Each request passes `this`,
 * so all results arrive in onSuccess or onError and are told apart by msgId.
 */
public class ExpertPredicationFragment extends FragmentBase implements TabLayout.OnTabSelectedListener,
        View.OnClickListener, BannerListener, OnAdSettingsListener, DataCallback {
    /**
     * Login-event subscription; kept so it can be disposed before subscribing again and when the
     * fragment is destroyed.
     */
    private Disposable subscription;
    private Banner banner;
    /**
     * Ads behind the banner images, in the same order as the image URLs built in initBanner, so a
     * banner position maps back to the ad at that index.
     */
    private ArrayList<AdItem> bannerAds;
    /**
     * Set by onAdSettingsChanged and checked in onResume, so several settings changes while the
     * page is away cause only one banner rebuild.
     */
    private boolean bannerDirty = false;
    private View rootView;
    private TabLayout lotteryTabs;
    private TabLayout typeTabs;
    private XRecyclerViewWithTips listContainer;
    private XRecyclerView recyclerView;
    private CommonViewStatusLayout statusLayout;
    /**
     * Header inflated into the recycler view so it scrolls with the list; it holds the category
     * tabs, the top-expert row, the refund notice and the login prompt.
     */
    private View headerView;
    private PredictionAdapter adapter;
    private LinearLayout userInfoLayout;
    private HorizontalScrollView userScrollView;
    /**
     * Refund notice group; visible only while category position 2 is selected.
     */
    private RelativeLayout winGroup;

    /**
     * Lottery index that is saved in onDestroy and restored in initLotteryTabs; after a user tab
     * change it mirrors currentLotteryIndex.
     */
    private int selectedLotteryIndex;
    /**
     * Lottery tabs for the running package, filled by an instance initializer that switches on the
     * package name. Each entry holds the displayed name, the key sent with every request, and a
     * price key. Every branch adds exactly five entries, and unknown package names fall into the
     * default order.
     */
    private ArrayList<LotteryTab> lotteries = new ArrayList<LotteryTab>() {
        {
            switch (SysInfo.packageName) {
                case "pailiefive.main":
                    add(new LotteryTab("排列五", "pailie5", ""));
                    add(new LotteryTab("七星彩", "n7xingcai", ""));
                    add(new LotteryTab("双色球", "shuangseqiu", "shuangseqiu_price"));
                    add(new LotteryTab("福彩3D", "fucai3d", "fucai3d_price"));
                    add(new LotteryTab("大乐透", "daletou", "daletou_price"));
                    break;

                case "fucai3d.main":
                    add(new LotteryTab("福彩3D", "fucai3d", "fucai3d_price"));
                    add(new LotteryTab("双色球", "shuangseqiu", "shuangseqiu_price"));
                    add(new LotteryTab("大乐透", "daletou", "daletou_price"));
                    add(new LotteryTab("排列三", "pailie3", "pailie3_price"));
                    add(new LotteryTab("七乐彩", "qilecai", "qilecai_price"));
                    break;

                case "com.pelmebex.kaijiangqixingcai":
                    add(new LotteryTab("七星彩", "n7xingcai", ""));
                    add(new LotteryTab("排列五", "pailie5", ""));
                    add(new LotteryTab("双色球", "shuangseqiu", "shuangseqiu_price"));
                    add(new LotteryTab("福彩3D", "fucai3d", "fucai3d_price"));
                    add(new LotteryTab("大乐透", "daletou", "daletou_price"));
                    break;

                case "com.pelmebex.daletou":
                    add(new LotteryTab("大乐透", "daletou", "daletou_price"));
                    add(new LotteryTab("双色球", "shuangseqiu", "shuangseqiu_price"));
                    add(new LotteryTab("福彩3D", "fucai3d", "fucai3d_price"));
                    add(new LotteryTab("排列三", "pailie3", "pailie3_price"));
                    add(new LotteryTab("七乐彩", "qilecai", "qilecai_price"));
                    break;

                case "com.pelmebex.doubleball":
                default:
                    add(new LotteryTab("双色球", "shuangseqiu", "shuangseqiu_price"));
                    add(new LotteryTab("大乐透", "daletou", "daletou_price"));
                    add(new LotteryTab("福彩3D", "fucai3d", "fucai3d_price"));
                    add(new LotteryTab("排列三", "pailie3", "pailie3_price"));
                    add(new LotteryTab("七乐彩", "qilecai", "qilecai_price"));
                    break;
            }
        }
    };

    /**
     * Category tab labels only. Behaviour is driven by tab position: 0 recommended, 1 latest, 2
     * refund-if-miss, 3 favourites (see requestPredictionList).
     */
    private ArrayList<LotteryTab> categories = new ArrayList<LotteryTab>() {
        {
            add(new LotteryTab("推荐", "", ""));
            add(new LotteryTab("最新", "", ""));
            add(new LotteryTab("不中退款", "", ""));
            add(new LotteryTab("我的收藏", "", ""));
        }
    };

    /**
     * Index into lotteries used by every request and click route; it stays 0 when the stored index
     * matches no tab.
     */
    private int currentLotteryIndex = 0;
    /**
     * The same list object is handed to PredictionAdapter, so clearing or appending here changes
     * what the adapter shows once notifyDataSetChanged runs.
     */
    private ArrayList expertList = new ArrayList<ExpertPrediction>();
    /**
     * Top-expert entries from the latest msgId 1 response; the row's click listeners read it again
     * at click time.
     */
    private ArrayList<ExpertEntry> sellMaxList = new ArrayList<ExpertEntry>();
    /**
     * Mirrors the selected category tab position (0 to 3). It chooses the request in
     * requestPredictionList, and value 1 also makes the adapter show create times.
     */
    private int predictionType = 0;
    /**
     * Next page to request. It is reset to 0 on refresh and on tab changes and advanced after each
     * successful list response, so 0 in onSuccess also means "replace the list".
     */
    private int pageIndex = 0;
    private int pageSize = 5;
    /**
     * Counts finished responses. Two are expected after creation or a lottery change (the list and
     * the top experts); at 2 the count resets to 0 and hideLoading2 runs. A category change
     * presets it to 1 because only the list is requested.
     */
    private int loadCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initViews must run before any request, because responses and tab callbacks use
        // recyclerView, adapter and headerView.
        rootView = inflater.inflate(LayoutResource.expert_prediction_fragment, container, false);
        initViews(rootView, inflater);
        // Registered here and removed in onDestroy; a change only marks the banner dirty.
        AdOnlineSettings.getInstance().addListener(this);

        // The feedback button is shown and wired only for one specific package name and hidden for
        // all others.
        boolean showFeedback = SysInfo.packageName.equals("com.wangcai.prediction");
        CommonUtil.setVisibility(rootView, IdResource.page_header_feedback, showFeedback ? View.VISIBLE : View.GONE);
        if (showFeedback) {
            CommonUtil.setOnClickListener(rootView, IdResource.page_header_feedback,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FeedbackAPI.openFeedbackActivity();
                        }
                    }
            );
        }

        // Both requests go out together and their two responses drive loadCount to 2. The lottery
        // key comes from currentLotteryIndex, which initLotteryTabs set during initViews.
        fetchLotteryInfo();
        requestPredictionList();
        // Lets the favourites category reload once a login succeeds elsewhere in the app.
        subscribeLoginEvent();

        return rootView;
    }

    /**
     * Builds the page header, banner, lottery tabs, recycler view, list header with category tabs,
     * adapter and click wiring. The listeners registered here only act on later user actions,
     * after every view field is assigned.
     */
    private void initViews(View rootView, LayoutInflater inflater) {
        CommonUtil.setText(rootView, IdResource.page_header_title, "旺彩预测");

        // The banner is built from the ad settings cached at this moment; later changes are picked
        // up through bannerDirty in onResume.
        banner = (Banner) rootView.findViewById(IdResource.rank_landing_banner);
        initBanner();
        lotteryTabs = (TabLayout) rootView.findViewById(IdResource.tabs);
        // The tabs are built and the restored tab selected before the recycler is configured. This
        // is safe because the tab listener is attached only after the tabs exist.
        initLotteryTabs();
        // Every lotteries branch adds five entries, so fixed mode applies; more than five entries
        // would switch to scrolling tabs.
        if (lotteries.size() > 5) {
            lotteryTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            lotteryTabs.setTabMode(TabLayout.MODE_FIXED);
        }

        listContainer = (XRecyclerViewWithTips)rootView.findViewById(IdResource.list);
        recyclerView = listContainer.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);

        statusLayout = (CommonViewStatusLayout) rootView.findViewById(IdResource.empty_view);
        // Hidden at start; list tips are shown through listContainer instead.
        statusLayout.setVisibility(View.GONE);

        headerView = inflater.inflate(LayoutResource.expert_prediction_header, recyclerView, false);
        userInfoLayout = headerView.findViewById(IdResource.user_info);
        userScrollView = headerView.findViewById(IdResource.user_scroll_view);
        winGroup = headerView.findViewById(IdResource.win_group);
        // The refund notice and the login prompt both start hidden because the initial category,
        // 0, needs neither.
        winGroup.setVisibility(View.GONE);
        headerView.findViewById(IdResource.login_group).setVisibility(View.GONE);
        TextView winReadme = headerView.findViewById(IdResource.win_readme);
        // setFlags replaces all paint flags with the underline flag, so anti-aliasing is switched
        // back on right after.
        winReadme.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        winReadme.getPaint().setAntiAlias(true);
        typeTabs = headerView.findViewById(IdResource.type_tabs);
        // Tabs are added in categories order, so a tab's position equals the predictionType value
        // it selects.
        for (int i = 0; i < categories.size(); ++i) {
            typeTabs.addTab(typeTabs.newTab().setText(categories.get(i).name));
        }

        // Narrows the category tab spacing through reflection; see setTabMargins.
        setTabMargins(typeTabs, 10, 10);
        typeTabs.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Reselecting the current category does nothing; only a change resets the
                        // list.
                        if (tab.getPosition() != predictionType) {
                            predictionType = tab.getPosition();
                            if (predictionType == 2) {
                                winGroup.setVisibility(View.VISIBLE);
                            } else {
                                winGroup.setVisibility(View.GONE);
                            }

                            // Favourites need a login. A logged-out user gets the login prompt and
                            // an emptied list with no request sent. A logged-in user gets page 0
                            // loaded.
                            if (predictionType == 3) {
                                if (!User.isLoggedIn()) {
                                    headerView.findViewById(IdResource.login_group).setVisibility(View.VISIBLE);
                                    expertList.clear();
                                    recyclerView.reset();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    pageIndex = 0;
                                    expertList.clear();
                                    recyclerView.reset();
                                    adapter.notifyDataSetChanged();
                                    requestPredictionList();
                                    // Only the list request is sent here, so loadCount starts at 1
                                    // and the single response brings it to 2, which hides the
                                    // loading view.
                                    loadCount = 1;
                                    showLoading();
                                }
                            } else {
                                // Leaving favourites hides a login prompt that may still be
                                // visible.
                                headerView.findViewById(IdResource.login_group).setVisibility(View.GONE);
                                pageIndex = 0;
                                expertList.clear();
                                recyclerView.reset();
                                adapter.notifyDataSetChanged();
                                requestPredictionList();
                                loadCount = 1;
                                showLoading();
                            }
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                }
        );

        // The header is added before setAdapter so it sits above the first prediction row.
        recyclerView.addHeaderView(headerView);

        // The adapter wraps expertList itself, not a copy.
        adapter = new PredictionAdapter(getContext(), expertList);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(
                new XRecyclerView.LoadingListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh restarts at page 0. The list is cleared in onSuccess
                        // when that page arrives, so the old rows stay visible until then.
                        pageIndex = 0;
                        recyclerView.reset();
                        requestPredictionList();
                    }

                    @Override
                    public void onLoadMore() {
                        // Load-more reuses pageIndex, which onSuccess has already advanced past
                        // the last loaded page.
                        requestPredictionList();
                    }
                }
        );

        // The page-header order button and the list-header buttons all route to this fragment's
        // onClick.
        CommonUtil.setOnClickListeners(rootView, this, new int[] {IdResource.prediction_order});
        CommonUtil.setOnClickListeners(
                headerView,
                this,
                new int[] {
                        IdResource.tv_prechild_rankinglist,
                        IdResource.tv_prechild_serial,
                        IdResource.tv_prechild_week,
                        IdResource.tv_prechild_month,
                        IdResource.search,
                        IdResource.win_readme,
                        IdResource.login}
        );
    }

    /**
     * Reads the private field mTabStrip of the TabLayout's class and, for each tab view, its
     * private field mTextView. It then gives every tab view zero padding, a width equal to its
     * text width and 10 dp margins on both sides. If either field is absent on the runtime
     * classes, the exception is printed and the tabs keep their default layout.
     */
    private void setTabMargins(final TabLayout typeTabs, final int left, final int right) {
        try {
            Class<?> tabLayout = typeTabs.getClass();
            // getDeclaredField searches only the exact runtime class, not its superclasses, so a
            // subclass of TabLayout would raise NoSuchFieldException here.
            Field tabStrip = tabLayout.getDeclaredField("mTabStrip");

            tabStrip.setAccessible(true);

            LinearLayout ll_tab = (LinearLayout) tabStrip.get(typeTabs);
            int margin = CommonUtil.dp2px(getContext(), 10.0F);
            for (int i = 0; i < ll_tab.getChildCount(); i++) {
                View child = ll_tab.getChildAt(i);
                Field f_mTextView = child.getClass().getDeclaredField("mTextView");
                f_mTextView.setAccessible(true);
                TextView mTextView = (TextView) f_mTextView.get(child);
                child.setPadding(0, 0, 0, 0);
                int width = 0;
                width = mTextView.getWidth();
                // Before the first layout pass the width is still 0, so the text is measured with
                // unspecified specs (0, 0) to get its natural width.
                if (width == 0) {
                    mTextView.measure(0, 0);
                    width = mTextView.getMeasuredWidth();
                }
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child
                        .getLayoutParams();
                params.width = width;
                params.leftMargin = margin;
                params.rightMargin = margin;
                // Setting the layout params again requests a new layout with the changed width and
                // margins.
                child.setLayoutParams(params);
                child.invalidate();
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the top-expert row for the current lottery. The 1 passed here is the msgId under
     * which onSuccess parses this data.
     */
    private void fetchLotteryInfo() {
        DataHandler.getInstance().requestTopExperts(
                1,
                this.lotteries.get(this.currentLotteryIndex).key,
                this);
    }

    /**
     * Picks the request by category. Positions 0, 1 and 3 are paged with pageSize and pageIndex;
     * position 2 (refund) is sent without paging, which is why onSuccess always ends load-more for
     * it. Every branch passes msgId 0 and the current lottery key.
     */
    private void requestPredictionList() {
        if (this.predictionType == 0)
            DataHandler.getInstance().requestRecommendPredictions(
                    0,
                    this.lotteries.get(this.currentLotteryIndex).key,
                    pageSize,
                    pageIndex,
                    this);
        else if (this.predictionType == 1)
            DataHandler.getInstance().requestLatestPredictions(
                    0,
                    this.lotteries.get(this.currentLotteryIndex).key,
                    pageSize,
                    pageIndex,
                    this);
        else if (this.predictionType == 2) // 不中退款
            DataHandler.getInstance().requestRefundPredictions(
                    0,
                    this.lotteries.get(this.currentLotteryIndex).key,
                    this);
        else // 我的收藏
            DataHandler.getInstance().requestFavoritePredictions(
                    0,
                    this.lotteries.get(this.currentLotteryIndex).key,
                    pageSize,
                    pageIndex,
                    this);
    }

    private void initLotteryTabs() {
        // For the package checked here the default index is 1, and the cached int is used only
        // when a non-empty string exists under the unsuffixed key. Other packages always read the
        // int stored under the package-suffixed key written in onDestroy.
        if (SysInfo.packageName.equals("com.pelmebex.daletou")) {
            selectedLotteryIndex = 1;
            if (CacheUtil.getString(getActivity(), "position_prediction").length() > 0) {
                selectedLotteryIndex = CacheUtil.getInt(getActivity(), "position_prediction" + SysInfo.packageName);
            }
        } else {
            selectedLotteryIndex = CacheUtil.getInt(getActivity(), "position_prediction" + SysInfo.packageName);
        }

        // Only the tab at the restored index is added as selected, and that also sets
        // currentLotteryIndex. An out-of-range index matches no tab and leaves currentLotteryIndex
        // at 0.
        for (int i = 0; i < lotteries.size(); ++i) {
            boolean selected = false;
            if (selectedLotteryIndex == i) {
                currentLotteryIndex = selectedLotteryIndex;
                selected = true;
            }

            lotteryTabs.addTab(lotteryTabs.newTab().setText(lotteries.get(i).name), selected);
        }
        // The listener is added after all tabs exist, so selecting the restored tab inside addTab
        // does not call onTabSelected.
        lotteryTabs.addOnTabSelectedListener(this);

        if (selectedLotteryIndex >= 0 && selectedLotteryIndex < lotteries.size()) {
        }

        // Logs the lottery in effect when the page opens.
        EventLogger.onEvent("YUCE_LOTTERY", getActivity(), new String[]{"type", lotteries.get(currentLotteryIndex).name});
    }

    /**
     * Rebuilds the banner from the ads stored under "prediction_list". The banner is hidden when
     * there are no images, the ad switch is off, or the ad list is missing or empty. When the
     * whole ad map is null, the banner's visibility is left unchanged.
     */
    private void initBanner() {
        HashMap<String, ArrayList<AdItem>> adMaps = AdOnlineSettings.getInstance().getAds();
        if (adMaps != null) {
            bannerAds = adMaps.get("prediction_list");
            ArrayList<String> images = new ArrayList<String>();
            if (bannerAds != null) {
                for (int i = 0; i < bannerAds.size(); ++i) {
                    // Image URLs are collected in bannerAds order, so banner positions line up
                    // with ad indices.
                    images.add(bannerAds.get(i).imageUrl);
                }
            }

            if (images.size() <= 0 || !AdOnlineSettings.getInstance().isSwitchOn() || bannerAds == null || bannerAds.size() <= 0) {
                banner.setVisibility(View.GONE);
                return;
            }

            banner.setVisibility(View.VISIBLE);
            banner.setImages(images)
                    .setImageLoader(new GlideImageLoader())
                    .setBannerStyle(Banner.CIRCLE_INDICATOR)
                    .setOnBannerListener(this)
                    .start();
        }
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the rebuild, so each batch of settings changes causes one
        // rebuild on the next resume.
        if (bannerDirty) {
            bannerDirty = false;
            initBanner();
        }

        // Handles a logout that happened while the page was away: on the favourites category with
        // no login, the prompt returns and the list is emptied without any request.
        if (this.predictionType == 3 && !User.isLoggedIn()) {
            headerView.findViewById(IdResource.login_group).setVisibility(View.VISIBLE);
            this.expertList.clear();
            recyclerView.reset();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBannerClick(int position) {
        // One is subtracted before indexing, so the banner's position is treated as one-based:
        // position 1 opens bannerAds[0].
        AppUtil.handleAdClick(getActivity(), bannerAds.get(position - 1));
    }

    @Override
    public void onAdSettingsChanged() {
        // Only marks the banner stale; the rebuild waits until onResume.
        bannerDirty = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposeLoginSubscription();
        AdOnlineSettings.getInstance().removeListener(this);
        // Saves the lottery choice only when the index is inside the tab list. The key includes
        // the package name, so each package keeps its own choice.
        if (selectedLotteryIndex >= 0 && selectedLotteryIndex < lotteries.size()) {
            CacheUtil.putInt(getActivity(), "position_prediction" + SysInfo.packageName, selectedLotteryIndex);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The order list and expert search both go through requireLogin with the target fragment,
        // and each is logged under the same event with a different type label.
        if (id == IdResource.prediction_order) { // 我的订单
            LoginManager.getInstance().requireLogin(
                    getActivity(),
                    new FragmentSpec(BuyRecordsFragment.class, null)
            );
            EventLogger.onEvent("YUCE_YOUSHANGJIAO", getActivity(), new String[]{"type", "我的订单"});
        } else if (id == IdResource.tv_prechild_rankinglist) {
            LogUtils.track("tv_prechild_rankinglist", "tv_prechild_rankinglist");
            ActivityRouter.start(
                    getActivity(),
                    new FragmentSpec(ExpertPredictionListFragment.class)
                            .putExtra("lottery_key", lotteries.get(currentLotteryIndex).key)
                            .putExtra("list_type", 0));
        } else if (id == IdResource.tv_prechild_serial) {
            LogUtils.track("tv_prechild_serial", "tv_prechild_serial");
            ActivityRouter.start(
                    getActivity(),
                    new FragmentSpec(ExpertPredictionListFragment.class)
                            .putExtra("lottery_key", lotteries.get(currentLotteryIndex).key)
                            .putExtra("list_type", 1));
        } else if (id == IdResource.tv_prechild_week) {
            LogUtils.track("tv_prechild_week", "tv_prechild_week");
            ActivityRouter.start(
                    getActivity(),
                    new FragmentSpec(ExpertPredictionListFragment.class)
                            .putExtra("lottery_key", lotteries.get(currentLotteryIndex).key)
                            .putExtra("list_type", 2));
        } else if (id == IdResource.tv_prechild_month) {
            LogUtils.track("tv_prechild_month", "tv_prechild_month");
            ActivityRouter.start(
                    getActivity(),
                    new FragmentSpec(ExpertPredictionListFragment.class)
                            .putExtra("lottery_key", lotteries.get(currentLotteryIndex).key)
                            .putExtra("list_type", 3));
        } else if (id == IdResource.search) { // 搜索专家
            LoginManager.getInstance().requireLogin(
                    getActivity(), new FragmentSpec(SearchFragment.class));
            EventLogger.onEvent("YUCE_YOUSHANGJIAO", getActivity(), new String[]{"type", "搜索专家"});
        } else if (id == IdResource.win_readme) {
            // Opens a web page for the refund explanation. The URL is built from a relative path
            // by ApiUrlManager, and the page header is hidden.
            FragmentSpec spec = new FragmentSpec(WebviewFragment.class.getName())
                    .putExtra("url", ApiUrlManager.getInstance().buildUrl("/v7/rank/unwindesc"))
                    .putExtra("ksenfp_c0032_", false)
                    .setTitle("不中退款说明")
                    .setHeaderVisible(false);
            ActivityRouter.start(getActivity(), spec);
        } else if (id == IdResource.login) {
            // Starts the login activity directly; the reload after login happens through the bus
            // subscription.
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Re-selecting the current lottery is ignored. A change also updates selectedLotteryIndex
        // so onDestroy saves it.
        if (tab.getPosition() != currentLotteryIndex) {
            currentLotteryIndex = tab.getPosition();
            selectedLotteryIndex = currentLotteryIndex;
            // The list is not cleared here; the page-0 response replaces it. Both requests are
            // sent, so loadCount must reach 2 again before the loading view is hidden.
            pageIndex = 0;
            recyclerView.reset();
            fetchLotteryInfo();
            requestPredictionList();
            // Scrolls back to the header so the new lottery's list starts at the top.
            recyclerView.smoothScrollToPosition(0);
            showLoading();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onSuccess(int msgId, Object result, Object extra) throws JSONException {
        // msgId 0 is a page of predictions. Page 0 replaces the list and later pages append to it.
        // An empty page stops load-more and marks that there is no more data.
        if (msgId == 0) {
            recyclerView.refreshComplete();
            if (pageIndex == 0) {
                expertList.clear();
            }
            ArrayList<ExpertPrediction> list = ExpertPrediction.parseList((JSONObject)result);
            expertList.addAll(list);
            if (list.size() > 0) {
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.stopLoadMore();
                recyclerView.setNoMore(true);
            }

            // The refund request has no paging, so its single response always ends load-more.
            if (this.predictionType == 2 ) {
                recyclerView.stopLoadMore();
                recyclerView.setNoMore(true);
            }
            // Advanced after every successful page, even an empty one; the next onLoadMore
            // requests this index.
            ++pageIndex;

            showLoadStatus(true);
            adapter.notifyDataSetChanged();

            // Example: after creation the list response raises loadCount to 1 and the top-expert
            // response raises it to 2, which resets it to 0 and hides the loading view, in
            // whichever order the two arrive.
            loadCount++;
            if (loadCount == 2) {
                loadCount = 0;
                hideLoading2();
            }
        } else if (msgId == 1) {
            // msgId 1 is the top-expert row. The "data" array is parsed into sellMaxList,
            // replacing the old entries; a missing key throws JSONException out of this method.
            JSONArray data = ((JSONObject) result).getJSONArray("data");
            sellMaxList.clear();
            int len = data.length();
            for (int i = 0; i < len; ++i) {
                JSONObject entry = data.getJSONObject(i);
                ExpertEntry item = new ExpertEntry();
                item.published = entry.getInt("ispublish");
                item.masterId = entry.getInt("master_id");
                item.nickname = entry.getString("name");
                item.avatarUrl = entry.getString("icon");
                sellMaxList.add(item);
            }
            loadCount++;
            if (loadCount == 2) {
                loadCount = 0;
                hideLoading2();
            }

            // The twelve row views are inflated once into userInfoLayout and reused by every later
            // response.
            if (sellMaxViews.size() == 0) {
                for (int i = 0; i < 12; ++i) {
                    RelativeLayout infoView = (RelativeLayout) LayoutInflater.
                            from(getContext()).inflate(LayoutResource.expert_prediction_sell_max_item, null);
                    userInfoLayout.addView(infoView);
                    sellMaxViews.add(infoView);
                }
            }

            // Fills only as many views as exist: with 15 entries the first 12 are shown, and with
            // 5 entries views 0 to 4 are filled.
            int realLen = len;
            if (len > sellMaxViews.size()) {
                realLen = sellMaxViews.size();
            }

            // Scrolls the row back to its start so a new lottery's experts begin at the first one.
            userScrollView.scrollTo(0, 0);

            for (int i = 0; i < realLen; ++i) {
                RelativeLayout infoView = sellMaxViews.get(i);
                ExpertEntry item = sellMaxList.get(i);
                // Names longer than four characters are cut to their first four; a six-character
                // name shows only its first four.
                if (item.nickname.length() > 4) {
                    ((TextView) infoView.findViewById(IdResource.name)).setText(item.nickname.substring(0, 4));
                } else {
                    ((TextView) infoView.findViewById(IdResource.name)).setText(item.nickname);
                }
                ((HeadPortraitView) infoView.findViewById(IdResource.header)).setImageUrl(item.avatarUrl, false);
                // The status badge is shown for any nonzero published value.
                if (item.published == 0) {
                    infoView.findViewById(IdResource.status).setVisibility(View.GONE);
                } else {
                    infoView.findViewById(IdResource.status).setVisibility(View.VISIBLE);
                }

                // Each view captures its own index. The bound check runs at click time because
                // sellMaxList may have been replaced by a shorter list since binding.
                final int index = i;
                infoView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (index < sellMaxList.size()) {
                                    ShareHelper.openMasterDetail(getActivity(), lotteries.get(currentLotteryIndex).key,
                                            "" + sellMaxList.get(index).masterId, "", "", "");
                                }
                            }
                        }
                );
            }

        }
    }

    /**
     * Acts only while pageIndex is 0. On success it clears the tip; on failure it shows a network
     * tip when no network is available, otherwise a server-error tip. Later pages leave the tip
     * unchanged.
     */
    private void showLoadStatus(boolean success) {
        if (pageIndex == 0) {
            recyclerView.refreshComplete();
            if (success) {
                listContainer.showTip(ErrorPageEnum.NONE, "");
            } else {
                if (!CommonUtil.isNetworkAvailable(getActivity())) {
                    listContainer.showTip(ErrorPageEnum.WIFI_ERROR, "");
                } else {
                    listContainer.showTip(ErrorPageEnum.SERVER_ERROR, "");
                }
            }
        }
    }

    @Override
    public boolean onError(int msgId, Object error, Object extra) {
        // Only a failed list request (msgId 0) ends the refresh and load-more states, shows the
        // failure tip and counts toward loadCount. The return value is whatever the base class
        // returns.
        if (msgId == 0) {
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            showLoadStatus(false);
            loadCount++;
            if (loadCount == 2) {
                loadCount = 0;
                hideLoading2();
            }
        }
        return super.onError(msgId, error, extra);
    }

    /**
     * Renders each ExpertPrediction from the fragment's expertList. It is an inner class because
     * binding reads the fragment's predictionType, context and resources.
     */
    class PredictionAdapter extends BaseAdapter<ExpertPrediction> {

        PredictionAdapter(Context context, List<ExpertPrediction> data) {
            super(context, data);
        }

        @Override
        public int getLayoutId(int viewType) {
            return LayoutResource.expert_prediction_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, int position, final ExpertPrediction item) {
            // The row's lottery key comes from the first past record, so every item needs at least
            // one entry in lastPredictions. The same key picks the formatting branch for both past
            // and new records.
            final String lotteryKey = item.lastPredictions.get(0).lotteryKey;
            ((HeadPortraitView)holder.getView(IdResource.header)).setImageUrl(item.avatar, false);
            holder.setText(IdResource.name, item.name);
            holder.setVisible(IdResource.paid, item.paid);
            // Tapping the row opens the expert's detail with the master id as a string and this
            // prediction's id.
            holder.setOnClickListener(IdResource.group,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareHelper.openMasterDetail(ExpertPredicationFragment.this.getActivity(), lotteryKey,
                                    "" + item.masterId, "", item.predictionId, "");
                        }
                    }
            );
            // The recent record is embedded in HTML so it shows in bold red after the label.
            holder.getTextView(IdResource.detail).setText(Html.fromHtml("近期战绩：<font color='#d91d36'><b>" + item.recentRecord + "</font>"));
            holder.setText(IdResource.last_issue, "第" + item.lastIssue + "期");
            TextView createTime = holder.getTextView(IdResource.create_time);
            // Create time is shown only in the latest category (position 1).
            if (predictionType == 1) {
                createTime.setVisibility(View.VISIBLE);
                holder.setText(IdResource.create_time, DateUtil.formatMinute(item.createTime));
            } else{
                createTime.setVisibility(View.GONE);
            }

            // The record views are inflated once per row view (four of them) and reused when the
            // holder is recycled. All are hidden first so a recycled row does not keep records
            // from its previous item.
            LinearLayout lastPredication = (LinearLayout) holder.getView(IdResource.last_prediction);
            int count = lastPredication.getChildCount();
            ArrayList<RelativeLayout> lastPredicationViews = new ArrayList<>();
            if (count == 0) {
                for (int i = 0; i < 4; ++i) {
                    RelativeLayout infoView = (RelativeLayout)LayoutInflater.
                        from(ExpertPredicationFragment.this.getContext()).inflate(LayoutResource.expert_prediction_info, null);
                    infoView.setVisibility(View.GONE);
                    lastPredicationViews.add(infoView);
                    lastPredication.addView(infoView);
                }
            } else {
                for (int i = 0; i < count; ++i) {
                    RelativeLayout infoView = (RelativeLayout)lastPredication.getChildAt(i);
                    infoView.setVisibility(View.GONE);
                    lastPredicationViews.add(infoView);
                }
            }
            // Each past record fills the view at the same index, so an item cannot have more
            // records than there are views in the container (four when freshly inflated).
            for (int i = 0; i < item.lastPredictions.size(); ++i) {
                ExpertPrediction.PredictionRecord record = item.lastPredictions.get(i);
                RelativeLayout infoLayout = lastPredicationViews.get(i);
                infoLayout.setVisibility(View.VISIBLE);
                ((TextView)infoLayout.findViewById(IdResource.title)).setText("[" + record.playName + "]");
                ((TextView)infoLayout.findViewById(IdResource.result)).setText(record.result);
                TextView row1 = infoLayout.findViewById(IdResource.row_1);
                TextView row2 = infoLayout.findViewById(IdResource.row_2);
                TextView row3 = infoLayout.findViewById(IdResource.row_3);
                TextView row4 = infoLayout.findViewById(IdResource.row_4);
                ArrayList<TextView> rowList = new ArrayList<>();
                rowList.add(row1);
                rowList.add(row2);
                rowList.add(row3);
                rowList.add(row4);

                // All four text rows are hidden before the branches pick which to show, again
                // because the views are recycled.
                for (int j = 0; j < rowList.size(); ++j) {
                    rowList.get(j).setVisibility(View.GONE);
                }
                // The offsets assume two-character numbers, each followed by a one-character
                // separator, so hit j covers characters j*3 to j*3+2. With "01,05,12" and hit
                // index 1, the "05" at 3..5 turns red.
                if (lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU)) ||
                    lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.DALETOU))) {
                    row1.setVisibility(View.VISIBLE);
                    SpannableStringBuilder builder = new SpannableStringBuilder(record.numbers);
                    for (int j = 0; j < record.hitFlags.get(0).size(); ++j) {
                        if (record.hitFlags.get(0).get(j).hit == 1) {
                            builder.setSpan(new ForegroundColorSpan(getResources().getColor(ColorResource.color_d91d36)), j * 3, (j * 3) + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    row1.setText(builder);
                } else if (lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.FUCAI3D)) ||
                    lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.PAILIE3))) {
                    // Positional plays: numbers are split on '*' into position groups, commas are
                    // removed, and each group goes on its own row labelled hundreds, tens or
                    // units.
                    if (record.playName.equals("定位5*5*5") || record.playName.equals("定位4*4*4") ||
                        record.playName.equals("定位3*3*3")) {
                        String[] colors = record.numbers.split("\\*");
                        for (int j = 0; j < colors.length; j++) {
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            String text = colors[j].replace(",", "");
                            if (j == 0) {

                                text = "百位: " + text;
                            } else if (j == 1) {
                                text = "十位: " + text;
                            } else {
                                text = "个位: " + text;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(text);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    // Each label such as "百位: " is four characters, so digit k
                                    // sits at index 4+k. For group "1,3,5" the row reads "百位:
                                    // 135", and hit k=2 colours index 6, the '5'.
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                                    getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else {
                        // Other plays: with commas removed each digit is one character, so hit j
                        // colours character j. "1,2,3" becomes "123", and hit 1 colours the '2'.
                        SpannableStringBuilder builder = new SpannableStringBuilder(record.numbers.replace(",", ""));

                        for (int j = 0; j < record.hitFlags.get(0).size(); ++j) {
                            if (record.hitFlags.get(0).get(j).hit == 1) {
                                builder.setSpan(new ForegroundColorSpan(getResources().
                                                getColor(ColorResource.color_d91d36)), j * 1, j * 1 + 1,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        row1.setVisibility(View.VISIBLE);
                        row1.setText(builder);
                    }
                } else if (lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.QIXINGCAI)) ||
                    lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.PAILIE5))) {
                    // Splits into position groups and drops empty ones. For example "1,2***3,4"
                    // gives contents ["12","34"] and valid 2. Rows and hitFlags are then indexed
                    // by this compacted position, not by the original group.
                    ArrayList<String> contents = new ArrayList<>();
                    String[] colors = record.numbers.split("\\*");
                    int valid = 0;
                    for (int j = 0; j < colors.length; ++j) {
                        String color = colors[j];
                        if (color.length() > 0) {
                            contents.add(color.replace(",", ""));
                            valid++;
                        }
                    }

                    // The named plays below differ only in which position labels go on which rows.
                    // All use four-character labels, so digit k is coloured at index 4+k as in the
                    // positional branch above.
                    if (record.playName.equals("头尾")) {
                        for (int j = 0; j < valid; ++j) {
                            String content = contents.get(j);
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            if (j == 0) {
                                content = "千位: " + content;
                            } else if (j == 1) {
                                content = "个位: " + content;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else if (record.playName.equals("中肚")) {
                        for (int j = 0; j < valid; ++j) {
                            String content = contents.get(j);
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            if (j == 0) {
                                content = "百位: " + content;
                            } else if (j == 1) {
                                content = "十位: " + content;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else if (record.playName.equals("ABXX")) {
                        for (int j = 0; j < valid; ++j) {
                            String content = contents.get(j);
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            if (j == 0) {
                                content = "千位: " + content;
                            } else if (j == 1) {
                                content = "百位: " + content;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else if (record.playName.equals("AXCX")) {
                        for (int j = 0; j < valid; ++j) {
                            String content = contents.get(j);
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            if (j == 0) {
                                content = "千位: " + content;
                            } else if (j == 1) {
                                content = "十位: " + content;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else if (record.playName.equals("XBXD")) {
                        for (int j = 0; j < valid; ++j) {
                            String content = contents.get(j);
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            if (j == 0) {
                                content = "百位: " + content;
                            } else if (j == 1) {
                                content = "个位: " + content;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else if (record.playName.equals("XXCD")) {
                        for (int j = 0; j < valid; ++j) {
                            String content = contents.get(j);
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            if (j == 0) {
                                content = "十位: " + content;
                            } else if (j == 1) {
                                content = "个位: " + content;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else if (record.playName.equals("ABCX")) {
                        for (int j = 0; j < valid; ++j) {
                            String content = contents.get(j);
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            if (j == 0) {
                                content = "千位: " + content;
                            } else if (j == 1) {
                                content = "百位: " + content;
                            } else if (j == 2) {
                                content = "十位: " + content;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else if (record.playName.equals("ABXD")) {
                        for (int j = 0; j < valid; ++j) {
                            String content = contents.get(j);
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            if (j == 0) {
                                content = "千位: " + content;
                            } else if (j == 1) {
                                content = "百位: " + content;
                            } else if (j == 2) {
                                content = "个位: " + content;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else if (record.playName.equals("AXCD")) {
                        for (int j = 0; j < valid; ++j) {
                            String content = contents.get(j);
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            if (j == 0) {
                                content = "千位: " + content;
                            } else if (j == 1) {
                                content = "十位: " + content;
                            } else if (j == 2) {
                                content = "个位: " + content;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else if (record.playName.equals("XBCD")) {
                        for (int j = 0; j < valid; ++j) {
                            String content = contents.get(j);
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            if (j == 0) {
                                content = "百位: " + content;
                            } else if (j == 1) {
                                content = "十位: " + content;
                            } else if (j == 2) {
                                content = "个位: " + content;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else if (record.playName.equals("ABCD")) {
                        for (int j = 0; j < valid; ++j) {
                            String content = contents.get(j);
                            TextView textView = rowList.get(j);
                            textView.setVisibility(View.VISIBLE);
                            if (j == 0) {
                                content = "千位: " + content;
                            } else if (j == 1) {
                                content = "百位: " + content;
                            } else if (j == 2) {
                                content = "十位: " + content;
                            } else if (j == 3) {
                                content = "个位: " + content;
                            }
                            SpannableStringBuilder builder = new SpannableStringBuilder(content);
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), 4 + (k * 1), 4 + (k * 1) + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            textView.setText(builder);
                        }
                    } else if (record.playName.equals("斗牛")) {
                        // Commas become spaces, so with two-character numbers hit k spans k*3 to
                        // k*3+2, as in the two-ball lotteries.
                        String content = record.numbers.replace(',', ' ');
                        SpannableStringBuilder builder = new SpannableStringBuilder(content);
                        for (int k = 0; k < record.hitFlags.get(0).size(); ++k) {
                            if (record.hitFlags.get(0).get(k).hit == 1) {
                                builder.setSpan(new ForegroundColorSpan(getResources().
                                        getColor(ColorResource.color_d91d36)), k * 3, k * 3 + 2,
                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                        row1.setVisibility(View.VISIBLE);
                        row1.setText(builder);
                    } else {
                        // Remaining plays: commas are removed and '*' becomes ',', so groups are
                        // comma-separated, and group j starts at j*(len+between). For 二字现 (len 2,
                        // between 1), "12*34" becomes "12,34", and hit j=1, k=0 colours index 3,
                        // the '3'.
                        String content = record.numbers.replace(",", "").replace("*", ",");
                        row1.setVisibility(View.VISIBLE);
                        SpannableStringBuilder builder = new SpannableStringBuilder(content);
                        int len = 1;
                        int between = 0;
                        if (record.playName.equals("二字现")) {
                            len = 2;
                            between = 1;
                        } else if (record.playName.equals("三字现")) {
                            len = 3;
                            between = 1;
                        }
                        for (int j = 0; j < valid; ++j) {
                            for (int k = 0; k < record.hitFlags.get(j).size(); ++k) {
                                if (record.hitFlags.get(j).get(k).hit == 1) {
                                    builder.setSpan(new ForegroundColorSpan(getResources().
                                            getColor(ColorResource.color_d91d36)), (j * (len + between)) + k, (j * (len + between)) + (k + 1),
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                        row1.setText(builder);
                    }
                }
            }

            holder.setText(IdResource.new_issue, "第" + item.newIssue + "期");
            LinearLayout newPredication = (LinearLayout) holder.getView(IdResource.new_prediction);
            TextView newTips = (TextView) holder.getView(IdResource.new_tips);
            // When purchase has closed, the new records are shown as plain text without hit
            // colours. Otherwise the record area is replaced by a tip.
            if (item.purchaseClosed) {
                holder.setText(IdResource.new_status, "购买截止");
                newPredication.setVisibility(View.VISIBLE);
                newTips.setVisibility(View.GONE);
                // Uses the same view pooling and hiding as the past records, in the new-prediction
                // container.
                count = newPredication.getChildCount();
                ArrayList<RelativeLayout> newPredicationViews = new ArrayList<>();
                if (count == 0) {
                    for (int i = 0; i < 4; ++i) {
                        RelativeLayout infoView = (RelativeLayout)LayoutInflater.
                                from(ExpertPredicationFragment.this.getContext()).inflate(LayoutResource.expert_prediction_info, null);
                        infoView.setVisibility(View.GONE);
                        newPredicationViews.add(infoView);
                        newPredication.addView(infoView);
                    }
                } else {
                    for (int i = 0; i < count; ++i) {
                        RelativeLayout infoView = (RelativeLayout)newPredication.getChildAt(i);
                        infoView.setVisibility(View.GONE);
                        newPredicationViews.add(infoView);
                    }
                }
                for (int i = 0; i < item.newPredictions.size(); ++i) {
                    ExpertPrediction.PredictionRecord record = item.newPredictions.get(i);
                    RelativeLayout infoLayout = newPredicationViews.get(i);
                    infoLayout.setVisibility(View.VISIBLE);
                    ((TextView)infoLayout.findViewById(IdResource.title)).setText("[" + record.playName + "]");
                    TextView result = infoLayout.findViewById(IdResource.result);
                    result.setText(record.summary);
                    // The summary is set on the result view but kept hidden for new records.
                    result.setVisibility(View.GONE);
                    TextView row1 = infoLayout.findViewById(IdResource.row_1);
                    TextView row2 = infoLayout.findViewById(IdResource.row_2);
                    TextView row3 = infoLayout.findViewById(IdResource.row_3);
                    TextView row4 = infoLayout.findViewById(IdResource.row_4);
                    ArrayList<TextView> rowList = new ArrayList<>();
                    rowList.add(row1);
                    rowList.add(row2);
                    rowList.add(row3);
                    rowList.add(row4);
                    for (int j = 0; j < rowList.size(); ++j) {
                        rowList.get(j).setVisibility(View.GONE);
                    }
                    if (lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU)) ||
                            lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.DALETOU))) {
                        row1.setVisibility(View.VISIBLE);
                        // New records carry no hit flags, so the numbers are shown exactly as
                        // received.
                        row1.setText(record.numbers);
                    } else if (lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.FUCAI3D)) ||
                            lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.PAILIE3))) {
                        if (record.playName.equals("定位5*5*5") || record.playName.equals("定位4*4*4") ||
                                record.playName.equals("定位3*3*3")) {
                            // Each '*'-separated group is shown as received on its own row, with
                            // commas kept and no position label.
                            String[] colors = record.numbers.split("\\*");
                            for (int j = 0; j < colors.length; j++) {
                                TextView textView = rowList.get(j);
                                textView.setVisibility(View.VISIBLE);
                                String text = null;
                                text = colors[j];
                                textView.setText(text);
                            }
                        } else {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText(record.numbers);
                        }
                    } else if (lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.QIXINGCAI)) ||
                            lotteryKey.equals(TrendUtil.getCode(Lottery.LotteryType.PAILIE5))) {
                        // Same compaction of empty groups as for past records. The labelled plays
                        // below read fixed indices, so they need as many non-empty groups as rows
                        // they fill: two, three or four.
                        ArrayList<String> contents = new ArrayList<>();
                        String[] colors = record.numbers.split("\\*");
                        for (int j = 0; j < colors.length; ++j) {
                            String color = colors[j];
                            if (color.length() > 0) {
                                contents.add(color.replace(",", ""));
                            }
                        }

                        if (record.playName.equals("头尾")) {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText("千位: " + contents.get(0));
                            row2.setVisibility(View.VISIBLE);
                            row2.setText("个位: " + contents.get(1));
                        } else if (record.playName.equals("中肚")) {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText("百位: " + contents.get(0));
                            row2.setVisibility(View.VISIBLE);
                            row2.setText("十位: " + contents.get(1));
                        } else if (record.playName.equals("ABXX")) {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText("千位: " + contents.get(0));
                            row2.setVisibility(View.VISIBLE);
                            row2.setText("百位: " + contents.get(1));
                        } else if (record.playName.equals("AXCX")) {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText("千位: " + contents.get(0));
                            row2.setVisibility(View.VISIBLE);
                            row2.setText("十位: " + contents.get(1));
                        } else if (record.playName.equals("XBXD")) {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText("百位: " + contents.get(0));
                            row2.setVisibility(View.VISIBLE);
                            row2.setText("个位: " + contents.get(1));
                        } else if (record.playName.equals("XXCD")) {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText("十位: " + contents.get(0));
                            row2.setVisibility(View.VISIBLE);
                            row2.setText("个位: " + contents.get(1));
                        } else if (record.playName.equals("ABCX")) {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText("千位: " + contents.get(0));
                            row2.setVisibility(View.VISIBLE);
                            row2.setText("百位: " + contents.get(1));
                            row3.setVisibility(View.VISIBLE);
                            row3.setText("十位: " + contents.get(2));
                        } else if (record.playName.equals("ABXD")) {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText("千位: " + contents.get(0));
                            row2.setVisibility(View.VISIBLE);
                            row2.setText("百位: " + contents.get(1));
                            row3.setVisibility(View.VISIBLE);
                            row3.setText("个位: " + contents.get(2));
                        } else if (record.playName.equals("AXCD")) {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText("千位: " + contents.get(0));
                            row2.setVisibility(View.VISIBLE);
                            row2.setText("十位: " + contents.get(1));
                            row3.setVisibility(View.VISIBLE);
                            row3.setText("个位: " + contents.get(2));
                        } else if (record.playName.equals("XBCD")) {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText("百位: " + contents.get(0));
                            row2.setVisibility(View.VISIBLE);
                            row2.setText("十位: " + contents.get(1));
                            row3.setVisibility(View.VISIBLE);
                            row3.setText("个位: " + contents.get(2));
                        } else if (record.playName.equals("ABCD")) {
                            row1.setVisibility(View.VISIBLE);
                            row1.setText("千位: " + contents.get(0));
                            row2.setVisibility(View.VISIBLE);
                            row2.setText("百位: " + contents.get(1));
                            row3.setVisibility(View.VISIBLE);
                            row3.setText("十位: " + contents.get(2));
                            row4.setVisibility(View.VISIBLE);
                            row4.setText("个位: " + contents.get(3));
                        } else if (record.playName.equals("斗牛")) {
                            // Commas become spaces, as in the past-record branch.
                            String content = record.numbers.replace(',', ' ');
                            row1.setVisibility(View.VISIBLE);
                            row1.setText(content);
                        } else {
                            // Groups are joined with commas, as in the past-record fallback,
                            // without highlighting.
                            String content = record.numbers.replace(",", "").replace("*", ",");
                            row1.setVisibility(View.VISIBLE);
                            row1.setText(content);
                        }
                    }
                }
            } else {
                holder.setText(IdResource.new_status, "待开奖");
                newPredication.setVisibility(View.GONE);
                newTips.setVisibility(View.VISIBLE);
                // An unpublished item gets the waiting tip whatever its paid flag; a published
                // item gets the paid or the free tip.
                if (!item.published) {
                    holder.setText(IdResource.new_tips, "专家抓码中，暂时未发布预测方案，关注专家，发码早知道！");
                } else {
                    if (item.paid) {
                        holder.setText(IdResource.new_tips, "付费方案，自愿购买，量力而行，关注专家，发码早知道！");
                    } else {
                        holder.setText(IdResource.new_tips, "免费方案，多多关注我哦，我会更加努力分析！");
                    }
                }
            }
        }
    }

    /**
     * Holder for a tab label, a request key and a price key. The category tabs reuse it with empty
     * keys.
     */
    class LotteryTab {
        String name;
        String key;
        String priceKey;
        LotteryTab(String name, String key, String priceKey) {
            this.name = name;
            this.key = key;
            this.priceKey = priceKey;
        }
    }

    /**
     * One top-expert entry from the msgId 1 response. published stays a raw int, and only 0 hides
     * the status badge.
     */
    class ExpertEntry {
        int published;
        int masterId;
        String nickname;
        String avatarUrl;
    }

    /**
     * Pool of the twelve top-expert views, created on the first msgId 1 response and reused
     * afterwards.
     */
    private ArrayList<RelativeLayout> sellMaxViews = new ArrayList<>();

    /**
     * Reads the view's tag as an Integer tab index and selects that lottery tab. Index 0 and
     * indices with no tab are ignored, and the cast throws if the tag is missing or not an
     * Integer.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            if (index != 0) {
                TabLayout.Tab tab = lotteryTabs.getTabAt(index);
                if (tab != null) {
                    tab.select();
                }
            }
        }
    };

    /**
     * Disposes any earlier subscription first, so repeated calls keep a single live one. Events
     * are observed on the main thread because the handler changes views.
     */
    private void subscribeLoginEvent() {
        disposeLoginSubscription();
        subscription = RxBus.getInstance().toObservable(String.class).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<String>() {
                    @Override
                    public void accept(String data) throws Exception {
                        // Only "login_success" matters, and only while favourites are shown: the
                        // prompt is hidden and page 0 is requested again. The equals call on the
                        // literal also handles a null event.
                        if ("login_success".equals(data)) {
                            if (predictionType == 3) {
                                headerView.findViewById(IdResource.login_group).setVisibility(View.GONE);
                                pageIndex = 0;
                                recyclerView.reset();
                                requestPredictionList();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Disposes only a live subscription and then clears the field, so calling it before
     * subscribing or twice in a row does nothing.
     */
    private void disposeLoginSubscription() {
        if (subscription != null && !subscription.isDisposed() ) {
            subscription.dispose();
            subscription = null;
        }
    }

}
