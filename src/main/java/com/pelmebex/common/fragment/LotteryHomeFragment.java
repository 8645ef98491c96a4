/*
 * Builds the home screen that lists the latest draw results per lottery, split into up to four
 * tabs shown in a ViewPager with a matching strip of clickable titles and an optional ad banner
 * above them. onCreateView lays out the views, restores the last tab and the followed and recent
 * lists, then requests the latest numbers. onSuccess, or onError using a cached response, turns
 * the keyed result map into row lists per tab, refills the shared LotteryConfigLoader maps and
 * pushes the rows into each page's recycler adapter. The first tab, when kept, is built from
 * followed and recently viewed lottery codes instead of from the response. Rows open result
 * screens with request code 0, and dispatchActivityResult rebuilds that first tab when they
 * return.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.banner.Banner;
import com.pelmebex.banner.loader.BannerIndicator;
import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.common.adapter.LotteryItemByCategoryRecyclerAdapter;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.cache.CacheManager;
import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.lotteryopen.LotteryIssueResults;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.PersistentStringList;
import com.pelmebex.common.lotteryopen.SectionItem;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.listener.SimpleCallback;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.lottery.Lottery.LotteryType;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

/**
 * 首页彩票查询
 */
public class LotteryHomeFragment extends FragmentBase implements BannerListener,
        LotteryItemByCategoryRecyclerAdapter.OnLotteryClickListener,
        SimpleCallback, ResponseListener {
    /**
     * Kept so selectTab can find the tab strip again after onCreateView has returned.
     */
    private View rootView;
    private AppBarLayout appBarLayout;
    /**
     * Selected tab position. initData restores it from preferences and clamps it to the tab count,
     * selectTab updates it, and onItemClick uses it to pick the title it logs.
     */
    private int currentIndex;
    private TabPagerAdapter pagerAdapter = new TabPagerAdapter();
    /**
     * One pager page: the title shown in the strip, the key looked up in the response map, and the
     * mixed row list (section headers, LotteryItem rows, adapter markers) given to that page's
     * adapter.
     */
    private static class TabItem {
        String title;
        String key;
        ArrayList lotteries;
        TabItem(String title, String key) {
            this.title = title;
            this.key = key;
        }
    }

    /**
     * List order is pager order. The entry keyed shoucang is the followed and recent tab;
     * initViews removes it when the logo is hidden outside the isDaletouApp case, which shifts
     * every other tab down by one.
     */
    private ArrayList<TabItem> tabs = new ArrayList<TabItem>(4) {{
        add(new TabItem("\u5173\u6ce8", "shoucang"));
        add(new TabItem("\u5168\u56fd", "quanguo"));
        add(new TabItem("\u5730\u65b9", "difang"));
        add(new TabItem("\u9ad8\u9891", "gaopin"));
    }};
    private Banner banner;
    private ArrayList<AdItem> adList;
    private ArrayList<SelectionNums> subscribedLotteries;
    private boolean firstResume = true;
    private boolean showLogo;
    private ViewPager viewPager;
    /**
     * Preference key under which selectTab saves the pager's current item and initData reads it
     * back.
     */
    private String lastTabKey = "_last_index_lottery_home";

    // 最近浏览
    private PersistentStringList latestViewed = new PersistentStringList();

    // 特别关注
    private PersistentStringList attention = new PersistentStringList();
    /**
     * Height taken from the layout params, saved so showAppBar can restore it after hideAppBar has
     * set it to 0.
     */
    private int appBarHeight;

    // 走势趋势的配置
    private LotteryType[] trendTypes = AppUtil.arrayOf(new LotteryType[]{LotteryType.SHUANGSEQIU,
            LotteryType.DALETOU, LotteryType.FUCAI3D});
    // 资讯的配置
    private LotteryType[] newsTypes = AppUtil.arrayOf(new LotteryType[]{LotteryType.SHUANGSEQIU,
            LotteryType.DALETOU, LotteryType.FUCAI3D});
    // 选号的配置
    private LotteryType[] pickTypes = AppUtil.arrayOf(new LotteryType[]{LotteryType.SHUANGSEQIU,
            LotteryType.DALETOU,  LotteryType.FUCAI3D});
    // 号码推荐的配置
    private LotteryType[] recommendTypes = AppUtil.arrayOf(new LotteryType[]{LotteryType.SHUANGSEQIU,
            LotteryType.DALETOU, LotteryType.FUCAI3D});
    // 工具箱的配置
    private LotteryType[] toolTypes = AppUtil.arrayOf(new LotteryType[]{LotteryType.SHUANGSEQIU});

    /**
     * Set by onFinished and consumed by the next onResume, which then reruns refreshAds.
     */
    private boolean needsRefresh;
    /**
     * Lottery code from the order argument; onSuccess moves the matching result to the front of
     * each group in the quanguo list.
     */
    private String orderKey = "";

    /**
     * Start of a stay interval in milliseconds; 0 means no interval is pending, so onLoadData
     * reports nothing.
     */
    private long enterTime = 0;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initViews may drop the first tab before initData clamps the saved index
        // against tabs.size(), and both finish before the request whose callbacks read tabs,
        // currentIndex and showLogo.
        rootView = inflater.inflate(R.layout.fragment_lottery_home, container, false);
        initViews(rootView);
        initData();
        showLoading();
        requestLotteryData();
        AdConfigManager.getInstance().addListener(this);
        return rootView;
    }

    @Override
    public void onLoadData() {
        // Reports the time elapsed since onReleaseData stamped enterTime, then clears it so the
        // same interval is never reported twice.
        if (enterTime != 0){
            StaticsReportAgent.getInstance().report("lottery_home","stay","none","stay_time",String.valueOf(System.currentTimeMillis() - enterTime));
            enterTime = 0;
        }
    }

    @Override
    public void onReleaseData() {
        // Starts the interval that the next onLoadData or onDestroy reports.
        enterTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Flushes any pending stay interval before the ad listener registered in onCreateView is
        // removed.
        onLoadData();
        AdConfigManager.getInstance().removeListener(this);
    }

    private void initViews(View rootView) {
        // Arguments must be present here. The logo flag defaults to true, which keeps all four
        // tabs and the followed page.
        showLogo = getArguments().getBoolean("logo", true);
        if (!showLogo) {
            rootView.findViewById(R.id.logo_home).setVisibility(View.GONE);
            //隐藏关注tab
            if(!isDaletouApp()){
            // Removing index 0 leaves the tabs keyed quanguo, difang and gaopin, so position 0
            // becomes a regular result page.
            tabs.remove(0);
            }
        }

        orderKey = getArguments().getString("order");
        banner = (Banner) rootView.findViewById(R.id.banner);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.smooth_app_bar_layout);
        // Read before hideAppBar zeroes the height; reading it afterwards would store 0 and
        // showAppBar could never reveal the bar.
        appBarHeight = ((CoordinatorLayout.LayoutParams)
                appBarLayout.getLayoutParams()).height;
        // The banner area starts collapsed; refreshAds decides whether it is shown.
        hideAppBar();
        refreshAds();
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // A limit equal to the tab count keeps every page instantiated once laid out, so
        // pagerAdapter.getAdapter returns a live adapter for each position afterwards.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(pageChangeListener);
        ViewGroup tabStrip = (ViewGroup) rootView.findViewById(R.id.tab_strip);
        int i = 0;
        Context context = rootView.getContext();
        //设置tab
        for (TabItem item : tabs) {
            TextView title = (TextView) LayoutInflater.from(context)
                    .inflate(R.layout.lottery_home_title, tabStrip, false);
            title.setText(item.title);
            // The tag is the tab's position; tabClickListener reads it back as an Integer.
            title.setTag(i++);
            title.setOnClickListener(tabClickListener);
            tabStrip.addView(title);
        }
    }

    /**
     * Collapses the banner area by setting its layout height to 0 and reapplying the params so the
     * layout is redone.
     */
    private void hideAppBar() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                appBarLayout.getLayoutParams();
        // 高度设置成0，彻底隐藏
        params.height = 0;
        appBarLayout.setLayoutParams(params);
    }

    /**
     * Reapplies the height saved in initViews.
     */
    private void showAppBar() {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                appBarLayout.getLayoutParams();
        params.height = appBarHeight;
        appBarLayout.setLayoutParams(params);
    }

    //显示广告
    private void refreshAds() {
        // Ads come from the result_list entry of the manager's map; a missing entry leaves adList
        // null and urls empty.
        adList = (ArrayList<AdItem>) AdConfigManager.getInstance().getAdItemMap().get("result_list");
        ArrayList<String> urls = new ArrayList<>();
        if (adList != null) {
            for (int i = 0; i < adList.size(); i ++) {
                urls.add(adList.get(i).imageUrl);
            }
        }
        // The bar is shown only when isUrlMismatch() is true and at least one image url exists;
        // every other combination keeps it at height 0.
        if(!AdConfigManager.getInstance().isUrlMismatch()){
            hideAppBar();
        }else{
           if (urls.size() > 0){
               showAppBar();
           }else {
               hideAppBar();
           }
        }

        // Same condition as the visible case above, so the banner is only configured and started
        // when its area is shown; otherwise only onStart and onStop touch it.
        if(AdConfigManager.getInstance().isUrlMismatch() && adList != null && adList.size() > 0){
            // The banner position is offset by one in onBannerClick to index adList.
            banner.setImages(urls)
                    .setIndicator(new BannerIndicator())
                    .setBannerStyle(1)
                    .setOnBannerListener(this)
                    .start();
        }

    }

    /**
     * Records the index, persists the pager's current item for the next launch, and marks only the
     * title at the same position as selected.
     */
    private void selectTab(int position) {
        ViewGroup tabStrip = (ViewGroup) rootView.findViewById(R.id.tab_strip);
        currentIndex = position;
        //保存上次tab
        PreferenceHelper.getInstance().getEditor().putInt(lastTabKey, viewPager.getCurrentItem()).commit();

        for (int i = 0, c = tabStrip.getChildCount(); i < c; i++) {
            TextView icon = (TextView) tabStrip.getChildAt(i);
            icon.setSelected(i == position);
        }
    }

    //是否大乐透应用
    public boolean isDaletouApp(){
        // True only when SysInfo.packageName equals the package string compared here; in that case
        // the first tab survives even when the logo is hidden.
        return SysInfo.packageName.equals("com.pelmebex.daletou");
    }

    /**
     * 初始化最近浏览、特别关注等信息
     */
    private void initData() {
        // The recent list keeps at most six codes under its own storage key.
        latestViewed.setStorageKey("_vct_latest_view");
        latestViewed.setMaxSize(6);
        latestViewed.load();

        attention.setStorageKey("_vct_attention");
        // The followed list is given -1 as its size limit.
        attention.setMaxSize(-1);
        attention.load();

        // Favourite counts go out at most once per formatted day: today's string is compared with
        // the one cached by reportFavorites, so a second start on the same day skips the report.
        String day = DateUtil.formatDate(System.currentTimeMillis());
        if (!day.equals(CacheUtil.getString2(getActivity(), "umeng_fav_date"))) {
            reportFavorites(day);
        }

        // Default 1 selects the quanguo tab while the followed tab is present; when that tab was
        // removed, default 0 already points at quanguo. Example: a saved 3 with only three tabs is
        // reset to 0 below.
        if (showLogo) {
            currentIndex = PreferenceHelper
                    .getInstance().getIntOrDefault(lastTabKey,1);
        }else {
            if(isDaletouApp()){
                currentIndex = PreferenceHelper
                        .getInstance().getIntOrDefault(lastTabKey,1);
            }else {

                currentIndex = PreferenceHelper
                        .getInstance().getIntOrDefault(lastTabKey,0);
            }
        }

        if (currentIndex >= tabs.size()){
            currentIndex = 0;
        }

        // Used by onItemClick to choose which result screen to open.
        subscribedLotteries = GameConfigCache.getInstance().getStatistics();
    }

    /**
     * Logs the number of followed codes and one event per code, then caches the day. When the list
     * is null nothing is cached, so initData tries again on the next start.
     */
    private void reportFavorites(String day) {
        ArrayList<String> items = attention.getItems();
        if (items != null) {
            EventLogger.logCountEvent("LOTTERY_FAV_COUNT", getActivity(),
                    items.size(), "count", "" + items.size());
            for (int i = 0; i < items.size(); i++) {
                EventLogger.logEvent("LOTTERY_FAV_NAME", getActivity(),
                        "name", items.get(i));
            }
            CacheUtil.putString(getActivity(), "umeng_fav_date", day);
        }
    }

    /**
     * Shows the loading state again before re-requesting; the empty views of regular pages call
     * this.
     */
    public void reload() {
        showLoading();
        requestLotteryData();
    }

    public void requestLotteryData() {
        // Request tag 0 with this fragment as listener; the response arrives in onSuccess or
        // onError.
        ApiRequester.getInstance().loadLatestLotteryNums(0, this, LotteryConfigLoader.lotteryConfigs);
    }

    /**
     * A null result is ignored, leaving the loading state and the current rows in place.
     */
    @Override
    public void onSuccess(int requestTag, Object result, Object internalResult) {
        if (result != null) {
            hideLoading2();
            // Both shared maps are emptied before rebuilding, since buildSectionItems refills
            // lotteryItems and buildAttentionItems reads it.
            LotteryConfigLoader.lotteryItems.clear();
            LotteryConfigLoader.itemLists.clear();

            HashMap<String, ArrayList<LotteryIssueResults>> models
                    = (HashMap<String, ArrayList<LotteryIssueResults>>) result;
            //设置顺序
            if (!TextUtils.isEmpty(orderKey)) {
                // Moves the result whose code equals orderKey to the head of each group's list;
                // only the first match per group moves. Example: codes [a, b, c] with orderKey c
                // become [c, a, b].
                ArrayList<LotteryIssueResults> quanguoList = models.get("quanguo");
                for (int i = 0; i < quanguoList.size(); i++) {
                    LotteryIssueResults results = quanguoList.get(i);
                    ArrayList<LotteryResult> list = results.results;
                    for (int j = 0; j < list.size(); j++) {
                        LotteryResult lotteryResult = list.get(j);
                        if (lotteryResult.config.lotteryCode.equals(orderKey)) {
                            list.remove(j);
                            list.add(0, lotteryResult);
                            break;
                        }
                    }
                }
            }

            // Tabs missing from the map keep their previous row list, and that list is still
            // stored in itemLists.
            for (TabItem tab : tabs) {
                if (models.get(tab.key) != null)
                    tab.lotteries = buildSectionItems(models.get(tab.key));
                if (!tab.key.equals("shoucang"))
                    LotteryConfigLoader.itemLists.put(tab.key, tab.lotteries);
            }
            // Must run after the loop: the followed page looks codes up in lotteryItems, which
            // only now holds every tab's rows.
            if (showLogo || isDaletouApp())
                tabs.get(0).lotteries = buildAttentionItems();

            // setTabs only refreshes the page count, so rows are pushed into adapters of pages
            // already built. A null adapter belongs to a page not yet instantiated, which reads
            // its rows in instantiateItem.
            pagerAdapter.setTabs(tabs);
            for (int i = 0; i < pagerAdapter.getCount(); i ++) {
                LotteryItemByCategoryRecyclerAdapter adapter = pagerAdapter.getAdapter(i);
                if (adapter != null)
                    adapter.setItems(tabs.get(i).lotteries);
            }
            // Jumps without animation, then syncs the title strip and the saved index.
            viewPager.setCurrentItem(currentIndex, false);
            selectTab(currentIndex);
        }
    }

    /**
     * Builds the followed page rows: an add marker, the followed lotteries, then a divider, a
     * section header and the recently viewed lotteries not already followed. Example: followed [A]
     * and recent [A, B] give marker, A, divider, header, B; followed empty and recent [B] give
     * marker, header, B; both empty give an empty list.
     */
    private ArrayList buildAttentionItems() {
        ArrayList result = new ArrayList();
        ArrayList<String> attentions = attention.getItems();
        ArrayList<String> latest = latestViewed.getItems();

        // 删除重复的元素
        latest.removeAll(attentions);

        final boolean ifHasAttention = attentions != null && attentions.size() > 0;
        final boolean hasLatest = latest != null && latest.size() > 0;
        if (ifHasAttention) {
            result.add(LotteryItemByCategoryRecyclerAdapter.ADD_ATTENTION_MARKER);
            // Codes missing from lotteryItems are skipped in both sections, so a followed lottery
            // absent from the latest response gets no row.
            for (String lotteryCode : attentions) {
                LotteryItem item = LotteryConfigLoader.lotteryItems.get(lotteryCode);
                if (item != null) {
                    result.add(item);
                }
            }
        } else if (hasLatest) {
            result.add(LotteryItemByCategoryRecyclerAdapter.ADD_ATTENTION_MARKER);
        }

        if (hasLatest) {
            if (ifHasAttention) {
                result.add(LotteryItemByCategoryRecyclerAdapter.DIVIDER_MARKER);
            }
            // 添加"最近查看"Item
            SectionItem title = new SectionItem("\u6700\u8fd1\u67e5\u770b", R.drawable.icon_eyes);
            result.add(title);
            for (String lotteryCode : latest) {
                LotteryItem item = LotteryConfigLoader.lotteryItems.get(lotteryCode);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Flattens the groups into one row list: a SectionItem header for each group with a non-empty
     * issue, then one LotteryItem per result. Each item is also registered in lotteryItems by
     * code, so a code that appears in several tabs keeps the item built last.
     */
    private ArrayList buildSectionItems(ArrayList<LotteryIssueResults> models) {
        ArrayList<Object> result = new ArrayList<>();
        int size = models.size();
        for (int i = 0; i < size; i++) {
            LotteryIssueResults lotteryResults = models.get(i);
            if (!TextUtils.isEmpty(lotteryResults.issue)) {
                SectionItem title = new SectionItem();
                title.title = lotteryResults.issue;
                title.index = R.drawable.icon_locate;
                result.add(title);
            }

            for (LotteryResult latest : lotteryResults.results) {
                LotteryItem item = new LotteryItem();
                // Holds a second number set only for fucai3d results that carry extra data; null
                // otherwise.
                item.previousResult = buildRedOnlyResult(latest);
                item.configs = buildItemConfigs(latest);
                item.latestResult = latest;
                result.add(item);

                if (LotteryConfigLoader.lotteryItems != null) {
                    LotteryConfigLoader.lotteryItems.put(item.latestResult.config.lotteryCode, item);
                }
            }
        }
        return result;
    }

    /**
     * Collects the action entries shown on a row. Each array is scanned for a type whose code
     * equals the result's code, adding at most one entry per array in the fixed order
     * recommendTypes (id 1), trendTypes (5), pickTypes (2), newsTypes (3), toolTypes (4). A code
     * matched by every array gets all five entries; one matched by none gets an empty list.
     */
    private ArrayList<ItemConfig> buildItemConfigs(LotteryResult latest) {
        ArrayList<ItemConfig> result = new ArrayList<>();

        for (LotteryType type : recommendTypes) {
            if (TrendUtil.getCode(type).equals(latest.config.lotteryCode)) {
                result.add(new ItemConfig(1, "\u53f7\u7801\u63a8\u8350",
                        R.drawable.icon_haomatuijian));
                break;
            }
        }

        for (LotteryType type : trendTypes) {
            if (TrendUtil.getCode(type).equals(latest.config.lotteryCode)) {
                result.add(new ItemConfig(5, "\u8d70\u52bf\u56fe",
                        R.drawable.icon_trend));
                break;
            }
        }

        for (LotteryType type : pickTypes) {
            if (TrendUtil.getCode(type).equals(latest.config.lotteryCode)) {
                result.add(new ItemConfig(2, "\u9009\u53f7",
                        R.drawable.icon_xuanhaoguolv));
                break;
            }
        }

        for (LotteryType type : newsTypes) {
            if (TrendUtil.getCode(type).equals(latest.config.lotteryCode)) {
                result.add(new ItemConfig(3, "\u8d44\u8baf",
                        R.drawable.icon_toolbox));
                break;
            }
        }

        for (LotteryType type : toolTypes) {
            if (TrendUtil.getCode(type).equals(latest.config.lotteryCode)) {
                result.add(new ItemConfig(4, "\u5de5\u5177\u7bb1",
                        R.drawable.icon_toolbox));
                break;
            }
        }

        return result;
    }

    /**
     * Falls back to the cached body stored for the same endpoint url: it is parsed with DataParser
     * and turned into rows as in onSuccess, but without the orderKey reordering and without
     * pushing rows into already created adapters. Returning true marks the error handled; an empty
     * cache or any exception passes the error on to FragmentBase.
     */
    @Override
    public boolean onError(int requestTag, Object data, Object internalData) {
        try {
            String url = UrlBuilder.getInstance().buildSecureUrl(false, "v6/lotterynums/latest/all");
            String cacheData = CacheManager.readCache(url, getActivity());
            if (!TextUtils.isEmpty(cacheData)) {
                hideLoading2();
                LotteryConfigLoader.lotteryItems.clear();
                LotteryConfigLoader.itemLists.clear();

                HashMap<String, ArrayList<LotteryIssueResults>> models
                        = DataParser.parseRegionalLotteries(new JSONObject(cacheData), LotteryConfigLoader.lotteryConfigs);
                for (TabItem tab : tabs) {
                    if (models.get(tab.key) != null)
                        tab.lotteries = buildSectionItems(models.get(tab.key));
                    if (!tab.key.equals("shoucang"))
                        LotteryConfigLoader.itemLists.put(tab.key, tab.lotteries);
                }
                if (showLogo || isDaletouApp())
                    tabs.get(0).lotteries = buildAttentionItems();

                pagerAdapter.setTabs(tabs);
                viewPager.setCurrentItem(currentIndex, false);
                selectTab(currentIndex);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onError(requestTag, data, internalData);
    }

    /**
     * Splits extra on commas, e.g. extra "1,2,3" gives numbers ["1", "2", "3"]; any other code, or
     * an empty extra, yields null.
     */
    private LotteryResult buildRedOnlyResult(LotteryResult latest) {
        RedOnlyLotteryResult result = null;
        if ("fucai3d".equals(latest.config.lotteryCode)
                && !TextUtils.isEmpty(latest.extra)) {
            result = new RedOnlyLotteryResult();
            result.numbers = latest.extra.split(",");
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Banner autoplay runs only between onStart and onStop.
        banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        postFavoritesOnce();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onCreateView, which has already requested data; later resumes
        // refresh the numbers.
        if (firstResume) {
            firstResume = false;
        } else {
            requestLotteryData();
        }
        if (needsRefresh) {
            needsRefresh = false;
            refreshAds();
        }
    }

    /**
     * 每天最多上报一次关注了哪些彩种
     */
    private void postFavoritesOnce() {
        // SINGLE_USE_DAY is 86,400,000 ms. Because the difference is absolute, a last post 23
        // hours ago, or a stored time up to a day in the future, skips; a post 25 hours ago
        // triggers a new one. The new time is saved before logging, so the next attempt waits a
        // day either way.
        long now = System.currentTimeMillis();
        final long SINGLE_USE_DAY = 1000 * 60 * 60 * 24;
        final String FAV_POST_TIME = "__last_post_fav";

        long previousTime = PreferenceHelper.getInstance().getLongOrDefault(FAV_POST_TIME, 0l);

        if(Math.abs(now - previousTime) < SINGLE_USE_DAY) {
            LogUtils.debug("test", "Not posting fav info to umeng, time not passed yet");
            return;
        }

        LogUtils.debug("test", "Posting fav info to umeng, time already passed");
        PreferenceHelper.getInstance().getEditor().putLong(FAV_POST_TIME, now).commit();

        ArrayList<String> favorites = attention.getItems();
        for (String s : favorites) {
            EventLogger.logSingleEvent("FAV_LOTT_NAME", "lottery", s, getContext());
        }

        EventLogger.logSingleEvent("FAV_LOTT_COUNT", "count", String.valueOf(favorites.size()), getContext());
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        // Every screen this fragment opens uses request code 0, so returning from any of them
        // reloads both lists and rebuilds the followed page.
        if (requestCode == 0) {
            // 刷新"关注" Tab
            attention.load();
            latestViewed.load();
            LotteryItemByCategoryRecyclerAdapter adapter =
                    pagerAdapter.getAdapter(0);
            // Only when position 0 is the followed page; otherwise it is a regular results tab and
            // is left alone.
            if (adapter != null && (showLogo || isDaletouApp())) {
                tabs.get(0).lotteries = buildAttentionItems();
                adapter.setItems(tabs.get(0).lotteries);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBannerClick(int position) {
        AppUtil.handleAdClick(getActivity(), adList.get(position - 1));
    }

    /**
     * Adds the code to the recent list, whose six-entry cap is set in initData. A code found by
     * name among subscribedLotteries, or one that TrendUtil.isBeijingKuai3 accepts, opens the
     * detail screen with the whole item; any other code opens the per-code result list, passed
     * under klk11c.
     */
    @Override
    public void onItemClick(LotteryItem item, int sectionIndex) {
        String lotteryCode = item.latestResult.config.lotteryCode;
        String lotteryName = item.latestResult.config.lotteryName;
        String issue = item.latestResult.issue;
        // 点击某个彩种, 则增加其到"最近浏览"中去
        latestViewed.addItem(lotteryCode,0);
        boolean ifHasSubscribe = false;
        if (subscribedLotteries != null && subscribedLotteries.size() > 0) {
            for (int i = 0; i < subscribedLotteries.size(); i++) {
                if (subscribedLotteries.get(i).getName().equals(lotteryCode)) {
                    ifHasSubscribe = true;
                    break;
                }
            }
        }
        // currentIndex indexes tabs, which matches pager positions, so the logged page is the
        // visible tab's title.
        String tab = tabs.get(currentIndex).title;
        EventLogger.logEvent("TAB_MAIN_LOTTERY", getActivity(),
                "page", tab, "lottery", lotteryName);
        StaticsReportAgent.getInstance().report("lottery_home" ,"click","lottery_item","lottery_key",lotteryCode);
        if (!ifHasSubscribe && !TrendUtil.isBeijingKuai3(lotteryCode)) {
            TabHostActivity.startForFragmentSpecResult(getActivity(), 0,
                    new FragmentSpec(LotteryResultListByKeyFragment.class)
                            .setTitle(lotteryName + "\u5f00\u5956\u5217\u8868")
                            .putString("klk11c", lotteryCode));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("lottery_key", lotteryCode);
            bundle.putString("lottery_name", lotteryName);
            bundle.putString("lottery_issue", issue);
            bundle.putParcelable("lottery_item", item);
            TabHostActivity.startForFragmentResult(getActivity(), 0,
                    SpecialLotteryResultDetailFragment.class, bundle);
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in initViews; the pager moves first so selectTab saves the new item.
            Integer position = (Integer) v.getTag();
            viewPager.setCurrentItem(position, true);
            selectTab(position);
        }
    };

    @Override
    public void onFinished() {
        // Deferred: ads are reread on the next onResume rather than immediately.
        needsRefresh = true;
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the title strip and saved index in step with swipes.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Creates one page per tab and keeps each page's recycler adapter by position so the fragment
     * can update rows later. The adapter array has four slots, one per possible tab.
     */
    class TabPagerAdapter extends PagerAdapter {

        private ArrayList<TabItem> tabsList = new ArrayList<>();
        private LotteryItemByCategoryRecyclerAdapter[] viewList
                = new LotteryItemByCategoryRecyclerAdapter[4];

        void setTabs(ArrayList<TabItem> item) {
            // Holds the fragment's own tabs list, so a page created later reads the newest rows.
            tabsList = item;
            notifyDataSetChanged();
        }

        LotteryItemByCategoryRecyclerAdapter getAdapter(int position) {
            return viewList[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object.
            return view == o;
        }

        @Override
        public int getCount() {
            return tabsList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Page 0 uses the followed layout whenever it is the followed tab (logo shown, or
         * isDaletouApp); its empty view's add_attention button opens AddAttentionFragment with
         * request code 0. Other pages use the plain list layout, and tapping their empty view
         * calls reload.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (showLogo) {
                if (position == 0) {
                    view = LayoutInflater.from(container.getContext())
                            .inflate(R.layout.list_attention_layout, container, false);
                } else {
                    view = LayoutInflater.from(container.getContext())
                            .inflate(R.layout.recycler_list_layout, container, false);
                }
            } else {
                if (isDaletouApp() && position == 0) {
                    view = LayoutInflater.from(container.getContext())
                            .inflate(R.layout.list_attention_layout, container, false);
                } else {
                    view = LayoutInflater.from(container.getContext())
                            .inflate(R.layout.recycler_list_layout, container, false);
                }
            }
            // Both layouts must contain views with the ids list and list_empty_des, and the
            // followed layout must also contain add_attention.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(view);
            // 绑定RecyclerView和适配器
            final RecyclerView mRecycler = (RecyclerView) view.findViewById(R.id.list);
            mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            // 绑定emptyView
            View emptyView = view.findViewById(R.id.list_empty_des);
            if (showLogo) {
                if (position != 0) {
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reload();
                        }
                    });
                } else {
                    View add_attention = emptyView.findViewById(R.id.add_attention);
                    add_attention.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TabHostActivity.startForFragmentResult(getActivity(), 0,
                                    AddAttentionFragment.class, null);
                        }
                    });
                }
            } else {
                if (isDaletouApp() && position == 0) {
                    View add_attention = emptyView.findViewById(R.id.add_attention);
                    add_attention.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TabHostActivity.startForFragmentResult(getActivity(), 0,
                                    AddAttentionFragment.class, null);
                        }
                    });
                } else {
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reload();
                        }
                    });
                }
            }
            // 设置RecyclerView的适配器
            LotteryItemByCategoryRecyclerAdapter adapter =
                    new LotteryItemByCategoryRecyclerAdapter(getActivity());
            adapter.bindViews(mRecycler, emptyView);
            adapter.setOnLotteryClickListener(LotteryHomeFragment.this);
            // Rows come from the tab at creation time; later data arrives through setItems from
            // onSuccess or dispatchActivityResult.
            adapter.setItems(tabsList.get(position).lotteries);
            // Stored so getAdapter can reach this page's adapter.
            viewList[position] = adapter;
            return view;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
