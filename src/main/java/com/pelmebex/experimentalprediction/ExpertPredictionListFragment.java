/*
 * Shows a ranked list of prediction experts for one lottery key, in one of four list types chosen
 * by the "list_type" argument. Creation reads the arguments, sets up the header, tab strip and
 * pull-to-refresh list, and then requests the tab set. Only when that request succeeds are the
 * tabs built and the first experts fetched, because every list request sends the selected tab's
 * id. Types 0 and 1 page through getMasterList and grow the masters list, while types 2 and 3
 * fetch a whole ranking per issue from getRankList and fill an issue picker. Success and failure
 * of every request end in the same pair of helpers, which settle the refresh tip and the empty,
 * error or no-network page.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.pelmebex.common.adapter.base.BaseAdapter;
import com.pelmebex.common.adapter.base.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.view.DividerItemDecoration;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener;
import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.module.MastersResult;
import com.pelmebex.experimentalprediction.net.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for tab changes, header clicks and the tab request's DataCallback, so
 * all of them share the fields below.
 */
public class ExpertPredictionListFragment extends FragmentBase implements TabLayout.OnTabSelectedListener, View.OnClickListener, DataCallback {

    private TabLayout tabLayout;
    /**
     * Position of the tab whose id goes into every list request; it is set from selectedTabIndex
     * when the tabs are built, then by onTabSelected.
     */
    private int selectedTab=0;
    private XRecyclerView recyclerView;
    /**
     * Rows shown by the adapter; cleared on a page-0 paged load and on every rank load, and its
     * size decides whether the list or the status page is visible.
     */
    private ArrayList<Master> masters = new ArrayList<>();
    private MasterListAdapter adapter;
    /**
     * 0 and 1 use the paged getMasterList, 2 and 3 the per-issue getRankList; the value also picks
     * the title, the help page and the row detail text.
     */
    private int listType=0;
    private String helpPath = "";
    private String lotteryKey="";
    private String subTitle = "";
    private ArrayList<TabItem> tabs = new ArrayList<>();
    /**
     * Next page to request for types 0 and 1; reset to 0 before any fresh load and advanced only
     * when a page comes back non-empty.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * True for pull-to-refresh, tab switch and filter toggle, which report through the list tip
     * instead of the full-screen loader.
     */
    private boolean isRefreshing = false;
    /**
     * 1 asks getMasterList for experts that have published only, 0 for all; the show_type button
     * toggles it.
     */
    private int showPublishedOnly = 0;
    private View rootView;
    private CommonViewStatusLayout statusLayout;
    private XRecyclerViewWithTips listView;
    private ArrayList<String> issues = new ArrayList<>();
    /**
     * Index into issues of the issue on show; the picker opens at it.
     */
    private int issueIndex;
    /**
     * Sent to getRankList; it stays empty until an issue is picked.
     */
    private String currentIssue = "";
    private OptionsPickerView<String> issuePicker;
    /**
     * Tab position restored from CacheUtil under "expert_list_" plus the lottery key, so each
     * lottery remembers its own tab.
     */
    private int selectedTabIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResource.expert_prediction_list_fragment, container, false);
        // listType, lotteryKey and subTitle are read before initViews because it branches on
        // listType.
        listType = getArguments().getInt("list_type");
        lotteryKey = getArguments().getString("lottery_key");
        subTitle = getArguments().getString("sub_title");
        initViews(rootView);

        // Tabs must arrive before any list request, so the expert list is loaded from onSuccess,
        // not here.
        loadTabs();

        return rootView;
    }

    private void initViews(View view) {
        CommonUtil.setOnClickListeners(view, this, new int[]{
                AppResources.IdResource.show_type,
                AppResources.IdResource.readme});
        // Any other listType leaves helpPath empty and the header title unchanged.
        if (listType == 0) {
            helpPath = "/html/rank_nowrank";
            CommonUtil.setText(view, AppResources.IdResource.page_header_title, "当前排名");
        } else if (listType == 1) {
            helpPath = "/html/rank_maxcontinuehit";
            CommonUtil.setText(view, AppResources.IdResource.page_header_title, "最大连中");
        } else if (listType == 2) {
            helpPath = "/html/rank_weekmonthlist";
            CommonUtil.setText(view, AppResources.IdResource.page_header_title, "周榜");
            // Week and month lists hide the published-only filter, which only the paged
            // getMasterList request uses.
            view.findViewById(AppResources.IdResource.show_type).setVisibility(View.GONE);
        } else if (listType == 3) {
            helpPath = "/html/rank_weekmonthlist";
            CommonUtil.setText(view, AppResources.IdResource.page_header_title, "月榜");
            view.findViewById(AppResources.IdResource.show_type).setVisibility(View.GONE);
        }

        tabLayout = view.findViewById(AppResources.IdResource.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        selectedTabIndex = CacheUtil.getInt(getContext(), "expert_list_" + lotteryKey, 0);

        listView = view.findViewById(AppResources.IdResource.xrecycle_list);
        statusLayout = view.findViewById(AppResources.IdResource.empty_view);

        recyclerView=listView.getRecyclerView();
        recyclerView.setPullRefreshEnabled(true);
        // Only the paged types load more on scroll; the rank types get the whole ranking at once
        // and show the issue selector instead.
        if (listType == 0 || listType == 1) {
            recyclerView.setLoadingMoreEnabled(true);
            view.findViewById(AppResources.IdResource.issue_group).setVisibility(View.GONE);
        } else {
            recyclerView.setLoadingMoreEnabled(false);
            view.findViewById(AppResources.IdResource.issue_group).setVisibility(View.VISIBLE);
        }

        adapter = new MasterListAdapter(getActivity(), masters);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Refresh restarts at page 0 and clears the no-more flag so scrolling can page again; load
        // more keeps page, which onMastersLoaded has already advanced.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                page = 0;
                recyclerView.setNoMore(false);
                reload();
            }

            @Override
            public void onLoadMore() {
                isRefreshing = false;
                reload();
            }
        });

        final TextView showIssueView = view.findViewById(AppResources.IdResource.show_issue);
        showIssueView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        showIssueView.getPaint().setAntiAlias(true);
    }

    private void reload() {
        // The full-screen loader shows only for a first page that is not a refresh, such as a
        // retry or a new issue pick, so a visible list is not covered during a pull.
        if (page == 0 && !isRefreshing) statusLayout.showLoading();
        loadMasters();
    }

    private void loadTabs() {
        // The answer comes back to this fragment's onSuccess or onError.
        DataHandler.getInstance().requestExpertTabs(0, this, lotteryKey, null);
    }

    private void loadMasters() {
        if (page == 0 && !isRefreshing) statusLayout.showLoading();

        // Types 0 and 1 page with page and pageSize and send the published-only flag; the others
        // send listType minus 1 and the issue, so week (2) goes as 1 and month (3) as 2.
        if (listType == 0 || listType == 1) {
            // The request runs on the io scheduler and its result is delivered on the main thread,
            // where the views are touched.
            ApiClient.holder.getService().getMasterList(
                    lotteryKey, page, pageSize, listType, showPublishedOnly,
                    tabs.get(selectedTab).id, "all").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Master>>() {
                @Override
                public void accept(List<Master> masters) {
                    // A null list leaves the spinners and the list state untouched.
                    if (masters != null)
                        onMastersLoaded(masters);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    // Mirrors onError; both spinners are stopped because the failed call may have
                    // been either a refresh or a load more.
                    hideLoading2();
                    recyclerView.loadMoreComplete();
                    recyclerView.refreshComplete();
                    updateLoadingState(false);
                    updateEmptyState(false);
                }
            });
        } else {
            ApiClient.holder.getService().getRankList(
                    lotteryKey, tabs.get(selectedTab).id, listType - 1, currentIssue).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MastersResult>() {
                @Override
                public void accept(MastersResult result) {
                    // Each ranking carries its issue list; setIssues ignores an empty one, keeping
                    // the previous picker.
                    setIssues(result.issues);
                    onRankMastersLoaded(result.masters);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    hideLoading2();
                    recyclerView.loadMoreComplete();
                    recyclerView.refreshComplete();
                    updateLoadingState(false);
                    updateEmptyState(false);
                }
            });
        }
    }

    public void setIssues(List<String> issues) {
        // A null or empty list keeps the issues and picker already shown.
        if (issues != null && issues.size() > 0) {
            this.issues.clear();
            this.issues.addAll(issues);
            showIssuePicker();
        }
    }

    private void showIssuePicker() {
        if (issues.size() > 0) {
            // The issue label becomes clickable only here, so issuePicker exists whenever
            // show_issue is clicked.
            CommonUtil.setOnClickListeners(rootView, this, new int[]{AppResources.IdResource.show_issue});
            // The label shows the text after the first '(' without its last character, e.g. "Week
            // 5(1-7)" gives "1-7", so each issue must contain '('.
            String str = issues.get(issueIndex).split("\\(")[1];
            CommonUtil.setText(rootView, AppResources.IdResource.issue_text, "榜单时间: " + str.substring(0, str.length() - 1));
            // A new picker is built on each ranking load, replacing the previous one with the
            // fresh issue list.
            issuePicker = new OptionsPickerView<>(getActivity());
            issuePicker.setPicker(issues);
            issuePicker.setCyclic(false);
            issuePicker.setSelectOptions(this.selectedTabIndex);
            issuePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int i, int j, int k) {
                    page = 0;
                    currentIssue = issues.get(i);
                    issueIndex = i;
                    recyclerView.setNoMore(false);
                    String str = issues.get(issueIndex).split("\\(")[1];
                    CommonUtil.setText(rootView, AppResources.IdResource.issue_text, "榜单时间: " + str.substring(0, str.length() - 1));
                    reload();
                }
            });
        }
    }

    public void onMastersLoaded(List<Master> masters) {
        // The refresh spinner stops on any result; a page-0 load replaces the rows and later pages
        // append.
        recyclerView.refreshComplete();

        if (page == 0) this.masters.clear();

        this.masters.addAll(masters);
        // A non-empty page advances page, so 20 rows on page 0 make the next load ask for page 1;
        // an empty page marks the end and keeps page.
        if (masters.size() > 0) {
            page++;
            recyclerView.loadMoreComplete();
        } else recyclerView.setNoMore(true);

        // Both helpers read masters, so they must run after addAll.
        updateLoadingState(true);
        updateEmptyState(true);
        adapter.notifyDataSetChanged();
    }

    public void onRankMastersLoaded(List<Master> masters) {
        // Rank loads never append: each result replaces all rows, and the tip is cleared only on a
        // refresh.
        if (isRefreshing) {
            recyclerView.refreshComplete();
            listView.showTip(ErrorPageEnum.NONE, "");
        }

        this.masters.clear();
        this.masters.addAll(masters);
        if (masters.size() > 0) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.setNoMore(true);
        }

        updateLoadingState(true);
        updateEmptyState(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Toggling the filter restarts from page 0 with isRefreshing set, so the result shows
        // through the tip rather than the full-screen loader.
        if (v.getId() == AppResources.IdResource.show_type) {
            if (showPublishedOnly == 0) {
                CommonUtil.showToast("查看已发号专家", getContext());
                showPublishedOnly = 1;
                ((ImageView) rootView.findViewById(AppResources.IdResource.show_type)).setImageResource(AppResources.ResourceDrawables.expert_prediction_published);
            } else {
                CommonUtil.showToast("查看全部专家", getContext());
                showPublishedOnly = 0;
                ((ImageView) rootView.findViewById(AppResources.IdResource.show_type)).setImageResource(AppResources.ResourceDrawables.expert_prediction_all);
            }
            isRefreshing = true;
            page = 0;
            recyclerView.setNoMore(false);
            loadMasters();
        } else if (v.getId() == AppResources.IdResource.readme) {
            CommonUtil.openHtmlPage(getActivity(), helpPath);
        } else if (v.getId() == AppResources.IdResource.show_issue) {
            // Opens the picker at the issue currently shown.
            issuePicker.setSelectOptions(issueIndex);
            issuePicker.show();
        }
    }

    @Override
    public void onSuccess(int code, Object object, Object requestTag) throws JSONException {
        // Only code 0 builds tabs; any other code leaves the fragment with no tabs and no list
        // request.
        if (code == 0) {
            JSONObject jsonObject = (JSONObject) object;
            JSONArray array = jsonObject.optJSONArray("data");
            int length = array.length();
            // each key of an entry is a tab title, its value the tab id
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    TabItem tabItem = new TabItem();
                    tabItem.key = iterator.next();
                    // For example {"A":3,"B":5} adds tab A with id 3 and tab B with id 5; new tabs
                    // are appended to any already held.
                    tabItem.id = obj.getInt(tabItem.key);
                    tabs.add(tabItem);
                }
            }
            // A remembered position past the end, e.g. 4 when only 3 tabs arrive, falls back to
            // the first tab.
            if (selectedTabIndex >= tabs.size()) {
                selectedTabIndex = 0;
            }

            // selectedTab is set before the checked tab is added, so a selection event for it
            // carries a position equal to selectedTab and starts no second load.
            for (int i = 0; i < tabs.size(); i++) {
                boolean checked = false;
                if(selectedTabIndex == i) {
                    selectedTab = selectedTabIndex;
                    checked = true;
                }
                tabLayout.addTab(tabLayout.newTab().setText(this.tabs.get(i).key), checked);
            }
            // Attached after the initial tabs are added, so user tab changes are what reach
            // onTabSelected.
            tabLayout.addOnTabSelectedListener(this);

            adjustTabPadding(tabLayout, 0, 0);
            // The first list request, now that tabs.get(selectedTab) is valid.
            loadMasters();
        }
    }

    /**
     * Reads the TabLayout's private mTabStrip field and each tab view's mTextView by reflection,
     * sizes each tab to its text and puts 10dp on each side; if a field is not found the stack
     * trace is printed and the tabs keep their default layout.
     */
    private void adjustTabPadding(TabLayout tabLayout, final int leftDip, final int rightDip) {
        try {
            Field mTabStripField = tabLayout.getClass().getDeclaredField("mTabStrip");
            mTabStripField.setAccessible(true);

            LinearLayout mTabStrip = (LinearLayout) mTabStripField.get(tabLayout);
            int dp10 = CommonUtil.dip2px(getContext(), 10.0F);

            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                View tabView = mTabStrip.getChildAt(i);

                //拿到tabView的mTextView字段
                Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                mTextViewField.setAccessible(true);

                TextView mTextView = (TextView) mTextViewField.get(tabView);

                tabView.setPadding(0, 0, 0, 0);

                //测量mTextView的宽度
                int width = mTextView.getWidth();
                if (width == 0) {
                    // Before layout the width is 0, so measuring with both specs 0 (unspecified)
                    // gives the text's natural width.
                    mTextView.measure(0, 0);
                    width = mTextView.getMeasuredWidth();
                }

                //设置tab左右间距为10dp
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                // With the tab as wide as its text, the margins alone set the gap between titles.
                params.width = width;
                params.leftMargin = dp10;
                params.rightMargin = dp10;
                tabView.setLayoutParams(params);

                tabView.invalidate();
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * One tab from the tab request: key is the shown title, id the value sent with every list
     * request.
     */
    public class TabItem {
        String key;
        int id;
    }

    @Override
    public boolean onError(int what, Object data, Object tag) {
        // Called when the tab request fails; it stops both spinners and shows the failure state,
        // whose retry reloads the tabs when none are held.
        hideLoading2();

        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();

        updateLoadingState(false);
        updateEmptyState(false);

        return super.onError(what, data, tag);
    }

    private void updateEmptyState(boolean success) {
        // An empty masters list hides the list: success shows the empty page, failure an error or
        // no-network page with retry.
        if (masters.size() <= 0) {
            listView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            if (success) {
                statusLayout.showEmpty("");
            } else {
                statusLayout.setOnClickToRetry(new OnRetryListener() {
                    @Override
                    public void onRetry() {
                        // Retry clears isRefreshing to use the full-screen loader; without tabs it
                        // must request them first, since loadMasters reads tabs.get(selectedTab).
                        isRefreshing = false;
                        if (tabs.isEmpty()) {
                            statusLayout.showLoading();
                            loadTabs();
                        } else {
                            loadMasters();
                        }
                    }
                });

                if (CommonUtil.isNetworkConnected(getContext())) {
                    statusLayout.showError("", true);
                } else {
                    statusLayout.showNoNetwork();
                }
            }
        } else {
            listView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    private void updateLoadingState(boolean success) {
        // Only refresh-style loads touch the tip strip; a first load or a load more reports
        // through the status page only.
        if (isRefreshing) {
            recyclerView.refreshComplete();
            if (success) {
                listView.showTip(ErrorPageEnum.NONE, "");
            } else {
                // On failure the tip is WIFI_ERROR when offline and SERVER_ERROR otherwise.
                if (!CommonUtil.isNetworkConnected(getActivity())) {
                    listView.showTip(ErrorPageEnum.WIFI_ERROR, "");
                } else {
                    listView.showTip(ErrorPageEnum.SERVER_ERROR, "");
                }
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        LogUtils.log("onTabSelected", "onTabSelected");
        // Reselecting the current position does nothing; a new tab restarts at page 0 as a refresh
        // and is stored for this lottery key.
        if (tab.getPosition() != selectedTab) {
            selectedTab = tab.getPosition();
            isRefreshing=true;
            page = 0;
            recyclerView.setNoMore(false);
            reload();
            CacheUtil.putInt(getContext(), "expert_list_" + lotteryKey, selectedTab);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        LogUtils.log("onTabUnselected", "onTabUnselected");
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        LogUtils.log("onTabReselected", "onTabReselected");
    }

    /**
     * Binds each Master into expert_prediction_list_item, from the list given to the constructor,
     * which is the fragment's masters.
     */
    class MasterListAdapter extends BaseAdapter<Master> {

        MasterListAdapter(Context context, List<Master> dataList) {
            super(context, dataList);
        }

        @Override
        public int getLayoutId(int position) {
            return AppResources.LayoutResource.expert_prediction_list_item;
        }

        @Override
        public void bindData(ItemViewHolder viewHolder, int position, final Master master) {
            ((HeadPortraitView)viewHolder.getView(AppResources.IdResource.header)).loadAvatar(master.avatar, false);

            // Names over 10 characters are cut to the first 10, e.g. a 12-character name loses its
            // last two.
            String name = master.name.length() > 10 ? master.name.substring(0, 10) : master.name;
            viewHolder.setText(AppResources.IdResource.name, name);
            viewHolder.setVisible(AppResources.IdResource.paid, master.paid == 1);
            // A row click hands the lottery key, the expert id and the current tab id to
            // ShareHelper.open.
            viewHolder.setOnClickListener(AppResources.IdResource.group, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareHelper.open(getActivity(), lotteryKey, "" + master.masterId, "", "" + tabs.get(selectedTab).id, "");
                }
            });

            TextView detail = viewHolder.getTextView(AppResources.IdResource.detail);
            // Types 0 and 1 show one space-separated part of record, e.g. "a b" gives "a" for type
            // 0 and "b" for type 1, so type 1 needs a space in record; weekly and monthly show it
            // whole.
            if (listType == 0) {
                detail.setText(Html.fromHtml("近期战绩：<font color='#d91d36'><b>" + master.record.split(" ")[0] + "</font>"));
            } else if (listType == 1) {
                detail.setText(Html.fromHtml("近期连中：<font color='#d91d36'><b>" + master.record.split(" ")[1] + "</font>"));
            } else if(listType == 2) {
                detail.setText(Html.fromHtml("周战绩：<font color='#d91d36'><b>" + master.record + "</font>"));
            } else if(listType == 3) {
                detail.setText(Html.fromHtml("月战绩：<font color='#d91d36'><b>" + master.record + "</font>"));
            }

            TextView ps = viewHolder.getTextView(AppResources.IdResource.publish_status);
            // Publish status 0 shows grey "unpublished" text; any other value shows red
            // "published" text.
            if(master.publishStatus == 0) {
                ps.setText("未发布");
                ps.setTextColor(Color.parseColor("#999999"));
            } else {
                ps.setText("已发布");
                ps.setTextColor(Color.parseColor("#d91d36"));
            }

            Master.MasterRank masterRank = master.rank;
            // Ranks 1, 2 and 3 show medal images instead of the number; rank 0, a negative rank or
            // 4 and above show the number text.
            if (masterRank.rank > 0 && masterRank.rank <= 3) {
                int resId = AppResources.ResourceDrawables.medal_three;
                if (masterRank.rank == 1) {
                    resId = AppResources.ResourceDrawables.medal_one;
                } else if (masterRank.rank == 2) {
                    resId = AppResources.ResourceDrawables.medal_two;
                }
                viewHolder.setImageResource(AppResources.IdResource.medal, resId);
                // Both visibilities are set on every bind because row views are reused for rows
                // with other ranks.
                viewHolder.setVisible(AppResources.IdResource.num, false);
                viewHolder.setVisible(AppResources.IdResource.medal, true);
            } else {
                viewHolder.setText(AppResources.IdResource.num, masterRank.rank + "");
                viewHolder.setVisible(AppResources.IdResource.num, true);
                viewHolder.setVisible(AppResources.IdResource.medal, false);
            }

        }
    }
}
