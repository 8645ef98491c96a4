/*
 * Shows one tab of the lottery home screen as a pull-to-refresh list of the latest draw results,
 * picked by the "type" argument used as an index into four tabs. A presenter loads the latest
 * data, and the outcome arrives through the LatestLotteryView callbacks or as RxBus string events.
 * Both the success and failure paths rebuild the rows of every tab and refill the static
 * lotteryItems and itemLists maps on LotteryConfigLoader that other screens share. The first tab
 * can instead show a home list built from saved followed and recently viewed lottery codes.
 * Tapping a row records it as viewed and opens either a detail screen or a result-list screen.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.common.adapter.LotteryItemByCategoryRecyclerAdapter;
import com.pelmebex.common.cache.CacheManager;
import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.itemconfig.DaLeTouConfig;
import com.pelmebex.common.itemconfig.DefaultConfig;
import com.pelmebex.common.itemconfig.FuCai3DConfig;
import com.pelmebex.common.itemconfig.ItemConfigManager;
import com.pelmebex.common.itemconfig.PaiLie3Config;
import com.pelmebex.common.itemconfig.PaiLie5Config;
import com.pelmebex.common.itemconfig.ShuangSeQiuConfig;
import com.pelmebex.common.lotteryopen.LotteryIssueResults;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.SectionItem;
import com.pelmebex.common.lotteryopen.PersistentStringList;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.mvp.presenter.LatestLotteryPresenter;
import com.pelmebex.common.mvp.presenter.impl.LatestLotteryPresenterImpl;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.ApiUrlManager;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener;
import com.pelmebex.doubleball.LazyLoadingFragment;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.EventTracker;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import mango.common.navigation.ActivityRouter;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

public class LotteryHomeChildFragment extends LazyLoadingFragment implements LotteryItemByCategoryRecyclerAdapter.OnLotteryClickListener, com.pelmebex.common.mvp.view.LatestLotteryView, com.pelmebex.core.listener.OnAdSettingsListener {
    /**
     * The TYPE values are also indexes into tabs, so TYPE_ATTENTION (0) selects the "shoucang"
     * entry and TYPE_FREQUENT (3) selects "gaopin"; a changed value must keep that match.
     */
    public static int TYPE_NATIONAL=1;
    public static int TYPE_LOCAL=2;
    public static int TYPE_FREQUENT=3;
    public static int TYPE_ATTENTION=0;


    private int tabType;
    /**
     * Lottery code from the "order" argument; when it is non-empty, onLatestLoaded moves that
     * lottery to the top of each national category.
     */
    private String order = "";
    private CommonViewStatusLayout mSatus;
    private XRecyclerViewWithTips mXRecyclerView;
    private XRecyclerView mRecyclerView;
    private LotteryItemByCategoryRecyclerAdapter mAdapter;
    /**
     * Raw list given to the adapter, holding SectionItem, LotteryItem and marker objects; it is
     * swapped for the current tab's own list whenever that list exists.
     */
    private ArrayList items;
    /**
     * Set only by pull-to-refresh, so that just a refresh the user started gets its spinner
     * stopped and a tip shown when the result arrives.
     */
    private boolean mIsRefresh;
    private boolean needLogo;
    private Disposable subscription;
    /**
     * The order must follow the TYPE constants, and each key must match a key of the category map;
     * the items of a tab stay null until a category list for it is built.
     */
    private ArrayList<TabInfo> tabs = new ArrayList<TabInfo>(4) {
        {
             add(new TabInfo("关注", "shoucang"));
             add(new TabInfo("全国","quanguo"));
             add(new TabInfo("地方","difang"));
             add(new TabInfo("高频","gaopin"));
        }
    };

    /**
     * Saved lists of lottery codes; latestViewed holds recently opened lotteries and
     * attentionViewed holds followed ones.
     */
    private PersistentStringList latestViewed = new PersistentStringList();
    private PersistentStringList attentionViewed = new PersistentStringList();
    private ArrayList<SelectionNums> selectionNums;
    private LatestLotteryPresenter presenter;
    /**
     * mPendingReload is set by ad-setting changes and used in onResume; pendingRefresh records a
     * success event that arrived while this tab was hidden.
     */
    private boolean mPendingReload;
    private boolean pendingRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter is attached before any load can start, so its callbacks always reach this
        // fragment.
        presenter=new LatestLotteryPresenterImpl();
        presenter.attachView(this);
        // The arguments must be present, because getArguments() is dereferenced without a null
        // check.
        needLogo=getArguments().getBoolean("needLogo");
        order=getArguments().getString("order");
        tabType=getArguments().getInt("type");
        items=new ArrayList();
        View fragView;
        // Both branches choose the layout by tab type alone: the attention tab gets
        // list_attention_layout and every other tab gets xrecyclertips_list_layout.
        if (needLogo) {
            if(tabType==TYPE_ATTENTION) {
                fragView = LayoutInflater.from(getContext()).inflate(R.layout.list_attention_layout, container, false);
            }else{
                fragView = LayoutInflater.from(getContext()).inflate(R.layout.xrecyclertips_list_layout, container, false);
            }
        } else {
            if (tabType == TYPE_ATTENTION) {
                fragView = LayoutInflater.from(getContext()).inflate(R.layout.list_attention_layout, container, false);
            }else{
                fragView = LayoutInflater.from(getContext()).inflate(R.layout.xrecyclertips_list_layout, container, false);
            }
        }
        contentView=fragView;
        // Views are bound before the bus subscription, so events see a non-null mRecyclerView
        // unless the view is missing.
        initViews(fragView);
        initData();
        subscribeEvents();
        return fragView;
    }

    private void subscribeEvents() {
        // When the view is created again, the earlier subscription is disposed, which leaves one
        // bus listener per fragment.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = RxBus.getInstance().toObservable(Object.class)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object obj) {
                        try {
                            // Events that arrive before views exist or while the list is scrolling
                            // are dropped, not queued, so such a refresh is lost until the next
                            // event.
                            if (mRecyclerView == null || mRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                                return;
                            }
                            if(obj instanceof String){
                                String message= (String) obj;
                                if("failed".equals(message)){
                                    onLatestFailed();
                                }else if("load_home_data_success".equals(message)){
                                    // A hidden tab only sets a flag; lazyLoad applies the update
                                    // once the tab becomes visible, which avoids rebuilding lists
                                    // nobody sees.
                                    if (getUserVisibleHint()) {
                                        onLatestLoaded();
                                    } else {
                                        pendingRefresh = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure during the update is printed and swallowed, so the
                            // subscription stays alive for later events.
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void lazyLoad(boolean isVisibleToUser) {
        super.lazyLoad(isVisibleToUser);
        // Clearing the flag after the load means one deferred event produces a single rebuild.
        if (isVisibleToUser && pendingRefresh) {
            onLatestLoaded();
            pendingRefresh = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the request starts, so ad-setting changes cause one reload
        // per resume.
        if (mPendingReload) {
            mPendingReload = false;
            requestLatestData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mXRecyclerView = null;
        mSatus = null;
        // The adapter is released here; after this, callbacks that use mAdapter cannot run safely.
        mAdapter.release();
        mAdapter = null;
        AdOnlineSettings.getInstance().removeListener(this);
        if (subscription != null && !subscription.isDisposed())
            subscription.dispose();
    }

    private void initData() {
        latestViewed.setStorageKey("_vct_latest_view");
        // At most 6 recent codes are kept under this storage key.
        latestViewed.setMaxSize(6);
        latestViewed.load();

        attentionViewed.setStorageKey("_vct_attention");
        // Followed codes use their own storage key and pass -1 as the size setting instead of the
        // limit of 6 used for recent items.
        attentionViewed.setMaxSize(-1);
        attentionViewed.load();

        // The list of selection statistics decides, in onItemClick, which lotteries open the
        // special detail screen.
        selectionNums = GameConfigCache.getInstance().getStatistics();
    }

    private void initViews(View fragView) {
        fragView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mXRecyclerView = (XRecyclerViewWithTips) fragView.findViewById(R.id.xrecycle_list);
        mRecyclerView = mXRecyclerView.getRecyclerView();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only pull-to-refresh is used; load-more is turned off because every load fetches the
        // full latest list.
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingMoreProgressStyle(-1);
        mRecyclerView.setHomeStyle(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mIsRefresh = true;
                requestLatestData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mAdapter = new LotteryItemByCategoryRecyclerAdapter(getActivity());
        // The attention tab gets a plain empty view whose button opens AddAttentionFragment, and
        // it gets no status layout or retry.
        if(tabType==TYPE_ATTENTION){
            View emptyView = fragView.findViewById(R.id.list_empty_des);
            mAdapter.bindViews(mRecyclerView, emptyView);
            emptyView.findViewById(R.id.add_attention).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityRouter.startFragment(getActivity(), 0, AddAttentionFragment.class, null);
                }
            });
        }else{
            // mSatus is assigned only on non-attention tabs, so it stays null on the attention tab
            // and later uses check for null or tab type.
            mSatus = (CommonViewStatusLayout) fragView.findViewById(R.id.list_empty_des);
            mSatus.setOnClickToRetry(new OnRetryListener() {
                @Override
                public void onRetry() {
                    reloadData();
                }
            });
            mAdapter.bindViews(mRecyclerView,mSatus);
        }

        // If this tab already holds built rows, for example when the view is created again, the
        // list starts from that same list object.
        if (tabs.get(tabType).items != null) {
            items = tabs.get(tabType).items;
        }
        mAdapter.setItems(items);
        mAdapter.setOnLotteryClickListener(this);
        mAdapter.notifyDataSetChanged();
    }

    private void reloadData() {
        // The loading state shows only when nothing is displayed yet, so a retry never hides rows
        // that are already on screen.
        if(items.size()<=0&&tabType!=TYPE_ATTENTION) {
            mSatus.showLoading();
        }
        presenter.loadLatest(0,LotteryConfigLoader.lotteryConfigs);
    }

    /**
     * Unlike reloadData, this request shows no loading state; pull-to-refresh and onResume use it.
     */
    private void requestLatestData() {
        presenter.loadLatest(0,LotteryConfigLoader.lotteryConfigs);
    }
    public boolean isDaletouApp(){
        // Compares the running package name with a fixed id; a match turns on the home list just
        // like needLogo does.
        return SysInfo.packageName.equals("com.pelmebex.daletou");
    }
    @Override
    public void onLatestLoaded() {
        // The refresh is marked complete and ErrorPageEnum.NONE clears any earlier error tip.
        if (mIsRefresh) {
            mIsRefresh = false;
            mRecyclerView.refreshComplete();
            mXRecyclerView.showTip(ErrorPageEnum.NONE, "");
        }
        // Reads the category map that the loader filled; if it is null, nothing changes and the
        // current rows stay.
        HashMap<String, ArrayList<LotteryIssueResults>> mLocalLatestLotteryMap = LotteryConfigLoader.latestCategoryMap;
        if (mLocalLatestLotteryMap != null) {
            // Both shared maps are cleared first because buildSectionItems refills lotteryItems,
            // and buildHomeItems later looks rows up in it.
            LotteryConfigLoader.lotteryItems.clear();
            LotteryConfigLoader.itemLists.clear();
            // Move the ordered lottery to the front of each national category
            if (!TextUtils.isEmpty(order)) {
                ArrayList<LotteryIssueResults> quanligeCategoryMap = mLocalLatestLotteryMap.get("quanguo");
                int categoryCounts = quanligeCategoryMap.size();
                // For example, with order "daletou" and a category holding [shuangseqiu, daletou,
                // fucai3d], the result becomes [daletou, shuangseqiu, fucai3d]; categories without
                // that code stay as they are.
                for (int i = 0; i < categoryCounts; i++) {
                    LotteryIssueResults category = quanligeCategoryMap.get(i);
                    ArrayList<LotteryResult> results = category.results;
                    int resultCounts = results.size();
                    for (int j = 0; j < resultCounts; j++) {
                        LotteryResult tmp = results.get(j);
                        if (tmp.config.lotteryCode.equals(order)) {
                            // Breaking right after the move is required because the list has just
                            // been changed and its saved size no longer holds for further steps.
                            results.remove(j);
                            results.add(0, tmp);
                            break;
                        }
                    }
                }
            }

            for (TabInfo tInfo : tabs) {
                ArrayList<LotteryIssueResults> oneTypeLotteryList = mLocalLatestLotteryMap.get(tInfo.key);
                // A tab whose key is missing from the map keeps its earlier rows, and those
                // earlier rows are still written to itemLists below.
                if (oneTypeLotteryList != null)
                    tInfo.items = buildSectionItems(oneTypeLotteryList);

                // The attention tab's rows are kept out of itemLists, so only the three region or
                // frequency lists are shared there.
                if (!tInfo.key.equals("shoucang")) {
                    LotteryConfigLoader.itemLists.put(tInfo.key, tInfo.items);
                }
            }

            // The home list is built after every section, because it looks up LotteryItems that
            // buildSectionItems has just registered.
            if (needLogo || isDaletouApp()) {
                tabs.get(0).items = buildHomeItems();
            }

            // The previously shown list is emptied before items is pointed at the tab's new list.
            items.clear();
            if (tabs.get(tabType).items != null) {
                items = tabs.get(tabType).items;
            }
            mAdapter.setItems(items);
            try {
                // The adapter is notified only while scrolling is idle. Otherwise the new data is
                // set on the adapter without a redraw.
                if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    mAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLatestFailed() {
        try {
            if (mIsRefresh) {
                mIsRefresh = false;
                mRecyclerView.refreshComplete();
                if (!CommonUtil.isNetworkAvailable(getContext())) {
                    mXRecyclerView.showTip(ErrorPageEnum.WIFI_ERROR, "");
                } else {
                    mXRecyclerView.showTip(ErrorPageEnum.SERVER_ERROR, "");
                }
            }
            // On failure, rows are rebuilt from the cached response of the latest-all endpoint, if
            // one was saved.
            String body = CacheManager.readCache(ApiUrlManager.getInstance().buildUrl(false, new String[]{"v6/lotterynums/latest/all"}), getActivity());
            if (!TextUtils.isEmpty(body)) {
                LotteryConfigLoader.lotteryItems.clear();
                LotteryConfigLoader.itemLists.clear();
                // The cached JSON is parsed with the current lottery configs; a parse error jumps
                // to the outer catch, leaving the rows as they were.
                HashMap<String, ArrayList<LotteryIssueResults>> tLotteryCategoryMap = DataParser.parseRegionalLotteries(new JSONObject(body), LotteryConfigLoader.lotteryConfigs);
                ArrayList<LotteryIssueResults> oneTypeLotteryList;
                for (TabInfo tInfo : tabs) {
                    oneTypeLotteryList = tLotteryCategoryMap.get(tInfo.key);
                    if (oneTypeLotteryList != null) {
                        tInfo.items = buildSectionItems(tLotteryCategoryMap.get(tInfo.key));
                    }
                    if (!tInfo.key.equals("shoucang")) {
                        LotteryConfigLoader.itemLists.put(tInfo.key, tInfo.items);
                    }
                }
                if (needLogo || isDaletouApp()) {
                    tabs.get(0).items = buildHomeItems();
                }
                items.clear();

                if (tabs.get(tabType).items != null) {
                    items = tabs.get(tabType).items;
                }

            }

            // The error or no-network state shows only when no rows remain, and only on tabs that
            // own a status layout.
            if (items.size() <= 0 && mSatus != null) {
                if(!CommonUtil.isNetworkAvailable(getActivity())){
                    mSatus.showNoNetwork();
                }else{
                    mSatus.showError("数据加载失败", true);
                }
            }
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the home list. With followed [shuangseqiu] and recent [shuangseqiu, daletou], recent
     * becomes [daletou] and the rows are ADD_ATTENTION_MARKER, the shuangseqiu item,
     * DIVIDER_MARKER, the recent section header, and the daletou item.
     */
    private ArrayList buildHomeItems() {
        ArrayList tItems = new ArrayList();
        final ArrayList<String> attentionlist = attentionViewed.getItems();
        final ArrayList<String> viewlist = latestViewed.getItems();
        // Followed codes are taken out of the recent list, so one lottery never appears in both
        // groups.
        viewlist.removeAll(attentionlist);
        boolean hasAttention = attentionlist != null && attentionlist.size() > 0;
        boolean hasLatest = viewlist != null && viewlist.size() > 0;

        // The add-follow marker leads the list whenever either group has entries; with both groups
        // empty the result is an empty list.
        if (hasAttention) {
            tItems.add(LotteryItemByCategoryRecyclerAdapter.ADD_ATTENTION_MARKER);
            LotteryItem lItem;
            for (String key : attentionlist) {
                lItem = LotteryConfigLoader.lotteryItems.get(key);
                // Codes with no LotteryItem built in the last rebuild are skipped, so stale saved
                // codes leave no gaps.
                if (lItem == null) continue;
                tItems.add(lItem);
            }
        } else if (hasLatest) {
            tItems.add(LotteryItemByCategoryRecyclerAdapter.ADD_ATTENTION_MARKER);
        }
        if (hasLatest) {
            if (hasAttention) tItems.add(LotteryItemByCategoryRecyclerAdapter.DIVIDER_MARKER);
            SectionItem sItem = new SectionItem("最近查看", R.drawable.icon_eyes);
            tItems.add(sItem);
            LotteryItem lItem;
            for (String key : viewlist) {
                lItem = LotteryConfigLoader.lotteryItems.get(key);
                if (lItem == null) continue;
                tItems.add(lItem);
            }
        }
        return tItems;
    }


    /**
     * Flattens categories into adapter rows: an optional section header for each category,
     * followed by one LotteryItem per draw result.
     */
    private ArrayList buildSectionItems(ArrayList<LotteryIssueResults> data) {
        ArrayList tItems = new ArrayList();
        LotteryIssueResults tmpCategory;
        SectionItem sItem;
        LotteryItem items;
        LotteryResult result;
        int categoryCounts = data.size();

        for (int i = 0; i < categoryCounts; i++) {
            tmpCategory = data.get(i);
            // The category's issue text is used as the header title; a category with an empty
            // issue gets no header, and its rows join the section before it.
            if (!TextUtils.isEmpty(tmpCategory.issue)) {
                sItem = new SectionItem();
                sItem.title = tmpCategory.issue;
                sItem.index = R.drawable.icon_locate;
                tItems.add(sItem);
            }
            for (int j = 0; j < tmpCategory.results.size(); j++) {
                result = tmpCategory.results.get(j);

                items = new LotteryItem();
                // previousResult is non-null only for fucai3d results that have extra numbers.
                items.previousResult = toRedOnlyResult(result);
                String key = result.config.lotteryCode;
                // The attention and national tabs get game-specific item configs, while the local
                // and frequent tabs always get DefaultConfig.
                if (tabType == TYPE_ATTENTION || TYPE_NATIONAL == tabType) {
                    items.configs = getItemConfigs(key);
                } else {
                    items.configs = getRedItemConfigs(key);
                }
                items.latestResult = result;
                tItems.add(items);
                // Each row is registered by lottery code; if a code appears in more than one
                // category or tab, the row built last takes its place.
                if (LotteryConfigLoader.lotteryItems != null) {
                    LotteryConfigLoader.lotteryItems.put(key, items);
                }
            }
        }
        return tItems;
    }

    /**
     * For fucai3d with non-empty extra, the comma-separated numbers become a red-only result, so
     * "1,2,3" gives ["1","2","3"]; every other case returns null.
     */
    private LotteryResult toRedOnlyResult(LotteryResult result) {
        if ("fucai3d".equals(result.config.lotteryCode) && !TextUtils.isEmpty(result.extra)) {
            RedOnlyLotteryResult redOnlyLotteryResult = new RedOnlyLotteryResult();
            redOnlyLotteryResult.numbers = result.extra.split(",");
            return redOnlyLotteryResult;
        } else {
            return null;
        }
    }

    /**
     * Only the five listed codes get their own config class; any other code falls back to
     * DefaultConfig before the configs for that code are read.
     */
    private ArrayList<ItemConfig> getItemConfigs(String code) {
        ItemConfigManager configManager = new ItemConfigManager();
        if ("shuangseqiu".equals(code) || "daletou".equals(code)
                || "fucai3d".equals(code) || "pailie3".equals(code)
                || "pailie5".equals(code)) {
            switch (code) {
                case "shuangseqiu":
                    configManager.applyConfig(new ShuangSeQiuConfig());
                    break;
                case "daletou":
                    configManager.applyConfig(new DaLeTouConfig());
                    break;
                case "fucai3d":
                    configManager.applyConfig(new FuCai3DConfig());
                    break;
                case "pailie3":
                    configManager.applyConfig(new PaiLie3Config());
                    // pailie3 also receives the pailie5 config
                case "pailie5":
                    configManager.applyConfig(new PaiLie5Config());
                    break;
            }
        } else {
            configManager.applyConfig(new DefaultConfig());
        }

        return configManager.getConfigs(code);
    }

    /**
     * Always applies DefaultConfig, whatever the code is.
     */
    private ArrayList<ItemConfig> getRedItemConfigs(String code) {
        ItemConfigManager configManager = new ItemConfigManager();
        configManager.applyConfig(new DefaultConfig());

        return configManager.getConfigs(code);
    }

    @Override
    public void onItemClick(LotteryItem data, int position) {
        String key = data.latestResult.config.lotteryCode;
        String name = data.latestResult.config.lotteryName;
        String iss = data.latestResult.issue;
        // Puts the tapped code at position 0 of the saved recent list, which feeds the "recently
        // viewed" group of the home list.
        latestViewed.addItem(key, 0);
        boolean isMyAttention = false;

        // A lottery counts here when its code equals the name of one entry in the selection
        // statistics.
        if (selectionNums != null && selectionNums.size() > 0) {
            for (int i = 0; i < selectionNums.size(); i++) {
                if (selectionNums.get(i).getName().equals(key)) {
                    isMyAttention = true;
                    break;
                }
            }
        }
        String typeName = tabs.get(tabType).title;
        EventLogger.onEvent("TAB_MAIN_LOTTERY", getActivity(), new String[]{"page", typeName, "lottery", name});
        EventTracker.Companion.trackEvent("", "彩种列表项",
                new String[]{"彩种", name, "彩种类型名称", typeName});
        StaticsReportAgent.getInstance().report("lottery_home", "click", "lottery_item", "lottery_key", key);

        // Lotteries found in the statistics, and those that TrendUtil marks as Beijing Kuai3, open
        // the special detail screen with the full item as a Parcelable.
        if (isMyAttention || TrendUtil.isBeijingKuai3(key)) {
            Bundle args = new Bundle();
            args.putString("lottery_key", key);
            args.putString("lottery_name", name);
            args.putString("lottery_issue", iss);
            args.putParcelable("lottery_item", data);
            ActivityRouter.startFragment(getActivity(), 0,SpecialLotteryResultDetailFragment.class, args);
        } else {
            // All other lotteries open the result list for their code, which is passed under the
            // "klk11c" key.
            ActivityRouter.startFragmentWithSpec(getActivity(), 0,
                    new FragmentSpec(LotteryResultListByKeyFragment.class).setTitle(name + "开奖列表").putString("klk11c", key));
        }
    }

    /**
     * Reloads both saved lists and rebuilds the home rows; the adapter gets them only on the
     * attention tab when the home list is turned on.
     */
    public void refreshHomeTab() {
        attentionViewed.load();
        latestViewed.load();
        tabs.get(0).items = buildHomeItems();
        if (tabType == TYPE_ATTENTION && mAdapter != null) {
            if (needLogo || isDaletouApp()) {
                mAdapter.setItems(tabs.get(0).items);
            }
        }
    }

    @Override
    public void onAdSettingsChanged() {
        // Only sets a flag, so the reload waits until the next onResume rather than running while
        // the fragment may be in the background.
        mPendingReload = true;
    }


    /**
     * One home tab: a display title used in event logging, a key into the category map, and its
     * built rows, which stay null until they are first built.
     */
    private static class TabInfo {
        String title;
        String key;
        ArrayList items;

        TabInfo(String name, String key) {
            this.title = name;
            this.key = key;
        }
    }

}
