/*
 * Shows the expert rank list for one lottery key and category as a pager with one page per pay
 * type in TrendPopupWindow; each page is an XRecyclerView backed by a SpecialistRankAdapter. A
 * radio group in a popup menu picks between two filters: page 0 keeps its own choice and all other
 * pages share a second one. Pages are tagged with their position, so getCurrentAdapter can find
 * the adapter of the page on screen when a filter changes. Tapping a rank entry opens its
 * prediction detail and records the view.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelmebex.common.adapter.SpecialistRankAdapter;
import com.pelmebex.common.fragment.PredictDetailFragment;
import com.pelmebex.common.trend.TrendPopupWindow;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.view.PopupMenu;
import com.pelmebex.core.view.TabSwicher;
import com.pelmebex.rank.dom.CodedEntry;
import com.pelmebex.rank.dom.RankEntry;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

/**
 * DESC: 排行榜列表详情
 */
public class RankListFragment extends FragmentBase implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, ResponseListener, TabSwicher.TabSelectedListener {
    private String lotteryKey;
    private String category;
    private PopupMenu moreMenu;
    private RadioGroup optionGroup;
    /**
     * True while checkOption sets a radio button, so onCheckedChanged ignores that change.
     */
    private boolean suppressCheckEvents = false;

    /**
     * Filter for page 0 and for every other page: 0 means had_predict_master and 1 means
     * all_masters; both start at 1.
     */
    private int firstTabFilter = 1;
    private int secondTabFilter = 1;
    private ViewPager pager;
    private RankListPagerAdapter pagerAdapter;

    /**
     * Packs the arguments that onCreateView and readArguments read back; the tab index chooses the
     * page shown first.
     */
    public static FragmentSpec newInstance(Context context, String category, String lotteryKey, int selectedPayTabIndex) {
        return new FragmentSpec(RankListFragment.class).putString("lotterykey", lotteryKey).putString("category", category).putInt(KEY_TAB_INDEX, selectedPayTabIndex);
    }

    private static final String KEY_TAB_INDEX = "tab-index";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int tabIndex = getArguments().getInt(KEY_TAB_INDEX);
        readArguments();
        View root;
        // Without a category the activity is finished and no view is returned.
        if (TextUtils.isEmpty(category)) {
            getActivity().finish();
            root = null;
        } else {
            root = inflater.inflate(AppResources.LayoutRes.fragment_rank_list_new, container, false);
            AppUtil.applyIconFontById(getActivity(), root, AppResources.IdRes.more);
            moreMenu = PopupMenu.createWrapped(getActivity(), AppResources.LayoutRes.prediction_option_layout);
            optionGroup = (RadioGroup) moreMenu.findView(AppResources.IdRes.container);
            root.findViewById(AppResources.IdRes.more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreMenu.showAsDropDown(v);
                }
            });
            optionGroup.setOnCheckedChangeListener(this);

            // The title joins the lottery key's display name, the name of the category's entry and
            // a fixed suffix; the lookup expects the map to hold an entry for category.
            AppUtil.setTextIfNotEmpty(root.findViewById(AppResources.IdRes.category_title), TrendUtil.getDisplayName(lotteryKey) + " - " + ((CodedEntry) RankRepository.getEntryMap(lotteryKey).get(category)).name + " - 大师预测排行榜");

            ViewPager pager = (ViewPager) root.findViewById(AppResources.IdRes.pager);
            TabSwicher tabStrip = (TabSwicher) root.findViewById(AppResources.IdRes.tab_strip);
            pagerAdapter = new RankListPagerAdapter();
            pager.setAdapter(pagerAdapter);
            pager.setOffscreenPageLimit(10);
            tabStrip.setViewPager(pager);
            tabStrip.setTabSelectedListener(this);
            // The first page is set before the page listener below is added, so this jump does not
            // sync the radio group.
            pager.setCurrentItem(tabIndex, false);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The radio group is shared by all pages, so each page change sets it to that
                    // page's saved filter through checkOption, without a refresh.
                    switch (position) {
                        case 0:
                            checkOption(firstTabFilter == 0 ? AppResources.IdRes.had_predict_master : AppResources.IdRes.all_masters);
                            break;
                        default:
                            checkOption(secondTabFilter == 0 ? AppResources.IdRes.had_predict_master : AppResources.IdRes.all_masters);
                            break;
                    }
                }
            });
            tabStrip.setSelectedTabIndex(tabIndex);
            this.pager = pager;
        }

        return root;
    }

    private void readArguments() {
        category = getArguments().getString("category");
        lotteryKey = getArguments().getString("lotterykey");
    }

    private void checkOption(int checkId) {
        suppressCheckEvents = true;
        RadioButton radioButton = (RadioButton) optionGroup.findViewById(checkId);
        radioButton.setChecked(true);
        suppressCheckEvents = false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The profit flag passed on is true when profit is zero or less; the subtitle joins the
        // recent result with the streak count.
        RankEntry este = (RankEntry) adapterView.getAdapter().getItem(position);
        PredictDetailFragment.launch(
                PredictDetailFragment.class,
                getActivity(),
                lotteryKey,
                "",
                este.user.id,
                (este.profit > 0.0 ? false : true),
                este.user.name,
                "" + este.viewCount,
                este.user.icon,
                category,
                este.recentResult + "    最近连中" + este.streak + "期",
                este.vTag
        );

        // Records the view for this user and category after the detail has been launched.
        ApiRequester.getInstance().recordMasterView(0, null, este.user.id, category);
    }

    @Override
    public void onSuccess(int requestId, Object responseObject, Object originResult) {

    }

    @Override
    public boolean handleError(Object networkError) {
        return super.handleError(networkError);
    }

    @Override
    public void onTabSelected(int index) {
        pager.setCurrentItem(index, true);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // ignore changes made by checkOption while switching pages
        if (suppressCheckEvents) {
            return;
        }
        // A user's choice is stored for the page on screen: page 0 writes firstTabFilter and any
        // other page writes secondTabFilter, so pages 1 and up share one filter. The current
        // page's adapter is then refreshed, with true for had_predict_master and false for
        // all_masters, and the menu closes.
        if (i == AppResources.IdRes.had_predict_master) {
            if (pager.getCurrentItem() == 0) {
                firstTabFilter = 0;
            } else {
                secondTabFilter = 0;
            }
            if (getCurrentAdapter() != null) {
                getCurrentAdapter().refresh(true);
            }
        } else if (i == AppResources.IdRes.all_masters) {
            if (pager.getCurrentItem() == 0) {
                firstTabFilter = 1;
            } else {
                secondTabFilter = 1;
            }
            if (getCurrentAdapter() != null) {
                getCurrentAdapter().refresh(false);
            }
        }

        moreMenu.dismiss();
    }

    public SpecialistRankAdapter getCurrentAdapter() {
        // This takes the pager child tagged with the current item's index. It can return null
        // before the pages exist.
        XRecyclerView childAt = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (Integer.valueOf(pager.getCurrentItem()).equals(child.getTag())) {
                childAt = (XRecyclerView) child;
            }
        }
        if (childAt != null) {
            // The pager child is an XRecyclerView whose adapter is a WrapAdapter; the
            // SpecialistRankAdapter is the adapter it wraps.
            SpecialistRankAdapter adapter = (SpecialistRankAdapter) ((XRecyclerView.WrapAdapter) childAt.getAdapter()).getOriginalAdapter();
            return adapter;
        }
        return null;
    }

    /**
     * One page per pay type name; the key at the same index in payTypeKeys selects the list each
     * page loads.
     */
    class RankListPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return TrendPopupWindow.payTypeNames.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TrendPopupWindow.payTypeNames[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ArrayList<RankEntry> rankEntries = new ArrayList<RankEntry>();
            final LayoutInflater mInflater = LayoutInflater.from(getActivity());

            View rootView = mInflater.inflate(AppResources.LayoutRes.x_list, container, false);
            final XRecyclerView recyclerView = (XRecyclerView) rootView.findViewById(AppResources.IdRes.list);

            // Each page gets a fresh entry list and adapter, and the adapter redraws itself
            // whenever its data listener reports a completed load.
            final SpecialistRankAdapter adapter = new SpecialistRankAdapter(getActivity(), rankEntries, RankListFragment.this, recyclerView, category, lotteryKey);
            adapter.setDataListener(new SpecialistRankAdapter.LoadCallback() {
                @Override
                public void onDataLoaded() {
                    adapter.notifyDataChanged();
                }
            });


            String sortKey = "recent_result";
            // Loads the configured rank entry for lotteryKey and category, with the pay type of
            // this page, sorted by recent_result.
            adapter.loadRankList(LotteryConfigLoader.rankInfos.get(lotteryKey).entries.get(category), TrendPopupWindow.payTypeKeys[position], sortKey, false);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setPullRefreshEnabled(true);
            recyclerView.setLoadingMoreEnabled(true);

            recyclerView.setHomeStyle(true);
            recyclerView.setRefreshProgressStyle(-1);
            recyclerView.setLoadingMoreProgressStyle(-1);
            recyclerView.setAdapter(adapter);
            // Pull-to-refresh and load-more both go to setLoadState with the flags swapped:
            // (false, true) for refresh and (true, false) for loading more.
            recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

                @Override
                public void onRefresh() {
                    adapter.setLoadState(false, true);
                }

                @Override
                public void onLoadMore() {
                    adapter.setLoadState(true, false);
                }
            });

            // The position tag is how getCurrentAdapter matches this view to
            // pager.getCurrentItem().
            recyclerView.setTag(position);
            container.addView(recyclerView);

            return recyclerView;
        }
    }
}
