/*
 * Shows a serialized list of WinWhere results as swipeable tabs. onCreateView reads a lottery key,
 * an issue and the list from the arguments, sets a title made of the display name and the issue,
 * then builds the pager. The adapter creates one list fragment per result, and the tab row takes
 * each tab's text from that result's title field. The list must be read before setupViewPager,
 * because both the tab mode choice and the adapter depend on its size.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.model.WinWhere;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;

import java.util.ArrayList;

public class WinWhereDistributionFragment extends FragmentBase {

    private View rootView;
    private ViewPager viewPager;
    private DistributionPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    private String lotteryIssue;
    private ArrayList<WinWhere> winResults;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_distribution_where_win, container, false);
        String lotteryKey = getArguments().getString("win_lottery_key");
        lotteryIssue = getArguments().getString("win_lottery_issue");

        // The title is set only when both the key and the issue are non-empty.
        if (!TextUtils.isEmpty(lotteryKey) && !TextUtils.isEmpty(lotteryIssue)) {
            String lotteryName = TrendUtil.getDisplayName(lotteryKey);
            setupTitle(rootView, lotteryName + " " + lotteryIssue + "期");
        }
        // The list is read before the pager is built; if it is null, setupViewPager and the
        // adapter fail when they read its size.
        winResults = (ArrayList<WinWhere>) getArguments().getSerializable("win_lottery_result");

        setupViewPager(rootView);
        return rootView;
    }

    private void setupViewPager(View rootView) {
        viewPager = (ViewPager) rootView.findViewById(AppResources.IdRes.viewpager);
        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // rebuild their list fragments.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new DistributionPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) rootView.findViewById(AppResources.IdRes.tabLayout);
        // More than three results make the tabs scrollable; three or fewer use fixed mode.
        if (winResults.size() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }

        // Runs after setAdapter, because the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Builds every page fragment up front, one per result in list order, so getItem only indexes
     * the array and getPageTitle reads the same list position.
     */
    class DistributionPagerAdapter extends FragmentPagerAdapter {
        private Fragment[] fragments;

        public DistributionPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new Fragment[winResults.size()];
            for(int i =0; i< winResults.size(); i++){
                fragments[i] = WinWhereDistributionListFragment.newInstance(winResults.get(i));
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
           return winResults.get(position).title;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter
            // reports a data change.
            return POSITION_NONE;
        }
    }
}
