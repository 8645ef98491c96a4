/*
 * Builds a tabbed pager with one bar-list page per QueryBean from the arguments, and fills the
 * pages with per-group counts for a chosen number of recent draws. onCreateView measures the
 * screen, reads the arguments and sort label, creates the pages and tabs, then calls loadData.
 * loadData parses any cached JSON and requests fresh data, caching and parsing the response too.
 * Parsing reads the section named by dataKey and hands group i to page i. The filter popup changes
 * dataKey and the title, then reloads.
 */
package com.pelmebex.common.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.LotteryCountInfo;
import com.pelmebex.core.domain.QueryBean;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.view.PopupMenu;
import com.pelmebex.core.view.RecyclerTabLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 按期数筛选的统计页，每个分组一页
 */
public class LotteryQueryFilterAndOtherMainFragment extends FragmentBase implements View.OnClickListener {
    /**
     * Process-wide sort mode, read and written by every LotteryQueryFilterAndOtherFragment. Name
     * sort ascending is the starting state. Because these fields are static, a chosen mode carries
     * over to later instances.
     */
    public  static boolean nameSortActive = true;
    public  static boolean nameSortAscending = true;
    public  static boolean countSortDescending = false;
    public static final int redColor = Color.rgb(255, 25, 36);
    public static final int blueColor = Color.rgb(0, 119, 238);

    private ViewPager viewPager;
    private View rootView;
    private PopupMenu screenMenu;
    private RecyclerTabLayout tabLayout;
    private FragmentActivity activity;
    /**
     * Name of the JSON section that parseResults reads. Each filter option sets it together with
     * periodLabel, and onClick compares against it to tell which option is already active.
     */
    private String dataKey = "data_30";
    private String periodLabel = "近30期";
    /**
     * Built from the lottery key and kind; for example "a" and "max_miss" give "a_max_miss_catch".
     * The whole response is cached under it, not just one period's section.
     */
    private String cacheKey;
    private String lotteryKey;
    private String lotteryKind;
    private String sortTitle;
    private int screenWidth;
    private List<LotteryCountInfo> results;
    private LotteryPagerAdapter pagerAdapter;
    private ArrayList<QueryBean> queryBeans = new ArrayList<>();
    /**
     * One page per QueryBean, in the same order. This same list instance is handed to each page as
     * its siblings and to the pager adapter.
     */
    private List<LotteryQueryFilterAndOtherFragment> pageFragments = new ArrayList<>();
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_other_and_filter_query_main, container, false);
        activity = getActivity();

        // Order matters here. setupViews reads the arguments and sets sortTitle through
        // updateTitle before setupPager needs them, and setupPager ends with loadData, which needs
        // pagerAdapter.
        readScreenWidth();
        showLoading();
        setupViews(rootView);
        setupPager();
        return rootView;
    }

    private void readScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
    }

    private void setupViews(View rootView) {
        pageFragments = new ArrayList<>();

        lotteryKey = getArguments().getString("lottery_key");
        lotteryKind = getArguments().getString("lottery_kind");
        queryBeans = (ArrayList<QueryBean>) getArguments().getSerializable("lottery_title");
        cacheKey = lotteryKey + "_" + lotteryKind + "_catch";

        updateTitle(periodLabel);

        TextView filterBtn = (TextView) rootView.findViewById(AppResources.IdRes.set_btn);
        filterBtn.setOnClickListener(this);
        AppUtil.setVisibilityOf(filterBtn, View.VISIBLE);
        filterBtn.setText("筛选");

        screenMenu = PopupMenu.createWrapped(getActivity(), AppResources.LayoutRes.lottery_query_screen);
        // Each period option routes to onClick; the 30-draw check is marked to match the initial
        // dataKey.
        screenMenu.bindClicks(this, false, AppResources.IdRes.lottery_thirty, AppResources.IdRes.lottery_fifty, AppResources.IdRes.lottery_one_hundred, AppResources.IdRes.lottery_two_hundred, AppResources.IdRes.lottery_five_hundred);
        screenMenu.findView(AppResources.IdRes.lottery_thirty_check).setVisibility(View.VISIBLE);

        viewPager = (ViewPager) rootView.findViewById(AppResources.IdRes.viewpager);
    }

    /**
     * The title is the lottery's display name, then the period label, then the sort label, such as
     * display name + "近50期" + "平均遗漏". It also refreshes sortTitle as a side effect.
     */
    private void updateTitle(String periodLabel) {
        setupTitle(rootView, TrendUtil.getDisplayName(lotteryKey) + periodLabel + resolveSortLabel(lotteryKind));
    }

    @Override
    public String getPageName() {
        return "master_builder";
    }

    /**
     * Maps the four known kinds to labels and stores the result in sortTitle, which setupPager
     * hands to each page. A null or empty kind returns null, and an unrecognized kind returns
     * whatever sortTitle already held.
     */
    private String resolveSortLabel(String kind) {
        if (!TextUtils.isEmpty(kind)) {
            if (kind.equals("max_miss")) {
                sortTitle = "最大遗漏";
            } else if (kind.equals("avg_miss")) {
                sortTitle = "平均遗漏";
            } else if (kind.equals("lian_hao")) {
                sortTitle = "最大连号";
            } else if (kind.equals("total_appear")) {
                sortTitle = "出球总次数";
            }

            return sortTitle;
        }

        return null;
    }

    private void loadData() {
        // Cached JSON, if present, is shown at once so the pages have content while the request
        // runs.
        String data = CacheUtil.getString2(activity, cacheKey);
        if (!TextUtils.isEmpty(data)) {
            parseResults(data);
        }

        ApiRequester.getInstance().loadNumberQuery(0, new ResponseListener() {
            @Override
            public void onSuccess(int i, Object o, Object o1) throws UnsupportedEncodingException {
                String s = o.toString();
                String response = new String(s.getBytes(), "UTF-8");
                // The response is cached before parsing, so the next load starts from it even if
                // this parse fails.
                CacheUtil.putString(activity, cacheKey, response);
                parseResults(response);

                // 每次响应翻转一次，为 true 时隐藏加载视图
                loading = !loading;

                if (loading) {
                    hideLoading2();
                }
            }

            @Override
            public boolean onError(int i, Object o, Object o1) {
                Toast.makeText(activity, "请联网后重试", Toast.LENGTH_SHORT).show();

                loading = !loading;

                if (loading) {
                    hideLoading2();
                }

                return false;
            }
        }, lotteryKey, lotteryKind);
    }

    /**
     * A JSONException is only printed, which leaves results and the pages' items as they were.
     */
    private void parseResults(String json) {
        try {
            results = DataParser.parseNamedGroups(json, dataKey);
            updateTabCounts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs pages and groups by index. A page with no matching group keeps its previous items, and
     * groups beyond the page count are ignored.
     */
    private void updateTabCounts() {
        for (int i = 0; i < pageFragments.size(); i++) {
            if (i < results.size()) {
                LotteryQueryFilterAndOtherFragment fragment = pageFragments.get(i);
                LotteryCountInfo countInfo = results.get(i);
                fragment.setItems(countInfo.getItems());
            }
        }

        pagerAdapter.notifyDataSetChanged();
    }

    private void setupPager() {
        results = new ArrayList<>();

        for (int i = 0; i < queryBeans.size(); i++) {
            LotteryQueryFilterAndOtherFragment fragment = new LotteryQueryFilterAndOtherFragment();
            // A page is marked red when its QueryBean value equals "red". pageFragments is still
            // being filled at this point, but by the time a header click reads it, it holds every
            // page.
            fragment.bindData(this.sortTitle, (queryBeans.get(i).getValue().equals("red")) ? true : false, pageFragments);
            pageFragments.add(fragment);
        }

        // The adapter holds a reference to pageFragments, so its page count equals the number of
        // QueryBeans.
        pagerAdapter = new LotteryPagerAdapter(getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        tabLayout = (RecyclerTabLayout) rootView.findViewById(AppResources.IdRes.pagerIndicator);
        tabLayout.setData(queryBeans);
        tabLayout.setScreenWidth(screenWidth);
        tabLayout.setUpWithViewPager(viewPager);

        loadData();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == AppResources.IdRes.set_btn) {
            screenMenu.showAsDropDown(view);

        } else if (id == AppResources.IdRes.lottery_thirty) {
            // Picking the period that is already active does nothing and leaves the menu open.
            // Otherwise the check mark moves, the title updates and data reloads, so
            // lottery_one_hundred, for example, makes parseResults read "data_100".
            if (!dataKey.equals("data_30")) {
                hideAllCheckMarks();
                dataKey = "data_30";
                periodLabel = "近30期";
                updateTitle(periodLabel);
                screenMenu.findView(AppResources.IdRes.lottery_thirty_check).setVisibility(View.VISIBLE);
                loadData();
                screenMenu.dismiss();
            }

        } else if (id == AppResources.IdRes.lottery_fifty) {
            if (!dataKey.equals("data_50")) {
                hideAllCheckMarks();
                dataKey = "data_50";
                periodLabel = "近50期";
                updateTitle(periodLabel);
                screenMenu.findView(AppResources.IdRes.lottery_fifty_check).setVisibility(View.VISIBLE);
                loadData();
                screenMenu.dismiss();
            }

        } else if (id == AppResources.IdRes.lottery_one_hundred) {
            if (!dataKey.equals("data_100")) {
                hideAllCheckMarks();
                dataKey = "data_100";
                periodLabel = "近100期";
                updateTitle(periodLabel);
                screenMenu.findView(AppResources.IdRes.lottery_one_hundred_check).setVisibility(View.VISIBLE);
                loadData();
                screenMenu.dismiss();
            }

        } else if (id == AppResources.IdRes.lottery_two_hundred) {
            if (!dataKey.equals("data_200")) {
                hideAllCheckMarks();
                dataKey = "data_200";
                periodLabel = "近200期";
                updateTitle(periodLabel);
                screenMenu.findView(AppResources.IdRes.lottery_two_hundred_check).setVisibility(View.VISIBLE);
                loadData();
                screenMenu.dismiss();
            }

        } else if (id == AppResources.IdRes.lottery_five_hundred) {
            if (!dataKey.equals("data_500")) {
                hideAllCheckMarks();
                dataKey = "data_500";
                periodLabel = "近500期";
                updateTitle(periodLabel);
                screenMenu.findView(AppResources.IdRes.lottery_five_hundred_check).setVisibility(View.VISIBLE);
                loadData();
                screenMenu.dismiss();
            }
        }
    }

    /**
     * INVISIBLE keeps each mark's space in the menu layout, so the options don't shift when the
     * mark moves.
     */
    private void hideAllCheckMarks() {
        screenMenu.findView(AppResources.IdRes.lottery_thirty_check).setVisibility(View.INVISIBLE);
        screenMenu.findView(AppResources.IdRes.lottery_fifty_check).setVisibility(View.INVISIBLE);
        screenMenu.findView(AppResources.IdRes.lottery_one_hundred_check).setVisibility(View.INVISIBLE);
        screenMenu.findView(AppResources.IdRes.lottery_two_hundred_check).setVisibility(View.INVISIBLE);
        screenMenu.findView(AppResources.IdRes.lottery_five_hundred_check).setVisibility(View.INVISIBLE);
    }

    /**
     * Serves the prebuilt page fragments in order, with titles taken from queryBeans at the same
     * index. Both lists are built from queryBeans, so their lengths match.
     */
    class LotteryPagerAdapter extends FragmentPagerAdapter {
        private List<LotteryQueryFilterAndOtherFragment> fragments = new ArrayList<>();

        @Override
        public CharSequence getPageTitle(int position) {
            return titleAt(position);
        }

        public String titleAt(int index) {
            return queryBeans.get(index).getKey();
        }

        public LotteryPagerAdapter(FragmentManager fm, List<LotteryQueryFilterAndOtherFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
