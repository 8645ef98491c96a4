/*
 * Shows the weekly and monthly rankings of one prediction as two tabs, each a
 * PredictionNoticeChildFragment. readArguments takes the lottery key, prediction id and subtitle
 * from the arguments. These are the keys PredictionNoticeGridFragment.openDetail puts in. It must
 * run before initViews, because addPage copies the current lotteryKey and predictId into each
 * child. The layout is the same one PredictionNewPublishFragment inflates. Back finishes the
 * activity, and the introduction button opens a web page.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class PredictionNoticeDetailFragment extends FragmentBase implements View.OnClickListener {
    private ViewPager pager;
    private TabPagerAdapter adapter;
    private View rootView;
    private String lotteryKey;
    private String subTitle;
    private int predictId;
    /**
     * The second value is the ranking type handed to the child. The child labels type 1 as 周榜 and
     * any other type as 月榜. List order also gives the tab titles through getPageTitle.
     */
    private ArrayList<TabItem> tabs = new ArrayList<TabItem>() {
        {
            add(new TabItem("周榜", 1));
            add(new TabItem("月榜", 2));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.predictionnewpub_layout, container,
                false);
        this.readArguments();
        this.initViews(rootView);
        return rootView;
    }

    private void readArguments() {
        // The key here is "lottery_key", while the child fragment uses "lotterykey" in its own
        // bundle.
        lotteryKey = getArguments().getString("lottery_key");
        predictId = getArguments().getInt("predictId");
        subTitle = getArguments().getString("subTitle");
    }

    private void initViews(View rootView) {
        AppUtil.setTextById(rootView, AppResources.IdRes.page_header_title, "周月榜");
        AppUtil.setTextById(rootView, AppResources.IdRes.page_header_title_dou_sub, subTitle);
        AppUtil.setClickListenerForIds(rootView, this, new int[]{AppResources.IdRes.back_btn,
                AppResources.IdRes.introduction});
        pager = (ViewPager) rootView.findViewById(AppResources.IdRes.pager);
        // With two pages and a limit of 2, both ranking lists stay loaded while the user switches
        // tabs.
        pager.setOffscreenPageLimit(2);
        setupPager();
        TabLayout tabLayout = (TabLayout) rootView.findViewById(AppResources.IdRes.tabs);
        // This must follow setupPager, since the tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(pager);
    }

    private void setupPager() {
        adapter = new TabPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < tabs.size(); i++) {
            adapter.addPage(tabs.get(i).index);
        }

        pager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AppResources.IdRes.back_btn) {
            getActivity().finish();
        } else if (i == AppResources.IdRes.introduction) {
            AppUtil.openWebPage(getActivity(), "/html/rank_weekmonthlist");
        }
    }

    class TabItem {
        String title;
        int index;

        TabItem(String title, int index) {
            this.title = title;
            this.index = index;
        }
    }


    class TabPagerAdapter extends FragmentPagerAdapter {

        private List<PredictionNoticeChildFragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addPage(int type) {
            // Each child is created once, with the values read from the arguments at this moment.
            fragments.add(PredictionNoticeChildFragment.newInstance(type, lotteryKey, predictId));
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up by position, so tabs and fragments must be in the same order.
            return PredictionNoticeDetailFragment.this.tabs.get(position).title;
        }
    }
}
