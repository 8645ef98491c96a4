/*
 * Shows weekly and monthly ranking tabs for one prediction. Each tab is a MonthlyFocusFragment
 * built from a period code, the lottery key, the prediction id and a subtitle taken from the
 * fragment arguments. It reuses the latest-publish layout, setting its own header title and the
 * passed subtitle.
 */
package com.pelmebex.experimentalprediction;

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
import com.pelmebex.core.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class PredictionNoticeDetailFragment extends FragmentBase implements View.OnClickListener {

    /**
     * Period 1 is the weekly tab and period 2 the monthly one. List order sets both the tab order
     * and the page index.
     */
    private ArrayList<RankPeriodTab> periods = new ArrayList<RankPeriodTab>() {{
        add(new RankPeriodTab("周榜", 1));
        add(new RankPeriodTab("月榜", 2));
    }};

    private ViewPager viewPager;

    private MonthlyPagerAdapter pagerAdapter;
    private String lotteryKey;
    private View rootView;

    private int predictId;
    private String subTitle;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResource.predictionnewpub_layout , container, false);
        // readArguments must run first: initViews shows subTitle, and setupPager hands all three
        // argument values to every page.
        readArguments();
        initViews(rootView);
        return rootView;
    }

    private void readArguments() {
        lotteryKey = getArguments().getString("lottery_key");
        // Bundle.getInt yields 0 when predictId is absent, and the string lookups yield null.
        predictId = getArguments().getInt("predictId");
        subTitle = getArguments().getString("subTitle");
    }

    private void initViews(View rootView) {
        CommonUtil.setText(rootView, AppResources.IdResource.page_header_title, "周月榜");
        CommonUtil.setText(rootView, AppResources.IdResource.page_header_title_dou_sub, subTitle);
        CommonUtil.setOnClickListeners(rootView, this, new int[]{
                AppResources.IdResource.back_btn,
                AppResources.IdResource.introduction
        });

        viewPager = (ViewPager) rootView.findViewById(AppResources.IdResource.pager);
        // A limit of 2 covers both tabs, so neither page is destroyed when switching.
        viewPager.setOffscreenPageLimit(2);
        setupPager();

        TabLayout tabLayout = (TabLayout) rootView.findViewById(AppResources.IdResource.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPager() {
        pagerAdapter = new MonthlyPagerAdapter(getChildFragmentManager());

        for (int i = 0; i < periods.size(); i++) {
            pagerAdapter.addPage(periods.get(i).period);
        }

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        int resourceId = v.getId();

        if (resourceId == AppResources.IdResource.back_btn) {
            getActivity().finish();
        } else if (resourceId == AppResources.IdResource.introduction) {
            // The help page is opened without an analytics event.
            CommonUtil.openHtml(getActivity(), "/html/rank_weekmonthlist");
        }

    }

    //
    // RankPeriodTab
    //

    class RankPeriodTab {
        String title;
        int period;

        RankPeriodTab(String title, int period) {
            this.title = title;
            this.period = period;
        }
    }

    //
    // MonthlyPagerAdapter
    //

    class MonthlyPagerAdapter extends FragmentPagerAdapter {

        public MonthlyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private List<MonthlyFocusFragment> fragments = new ArrayList<>();

        void addPage(int period) {
            // Every page shares lotteryKey, predictId and subTitle and differs only in period.
            MonthlyFocusFragment fragment = MonthlyFocusFragment.newInstance(period, lotteryKey, predictId, subTitle);
            fragments.add(fragment);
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
            // Titles are looked up in periods at the same index as the fragments list.
            return periods.get(position).title;
        }
    }

}
