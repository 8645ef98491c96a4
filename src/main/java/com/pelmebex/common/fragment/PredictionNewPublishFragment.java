/*
 * Shows a two-tab pager for one lottery key, with one page of paid experts and one of free
 * experts, under a "最新发布" header. onCreateView inflates the layout, reads the lottery key from the
 * arguments and then builds the pager. Each page is a PredictionNewPubChildFragment created once
 * and kept by the adapter. The paid page gets a callback that writes the issue it reports into the
 * header subtitle, so the adapter needs both rootView and lotteryKey to be set. The back button
 * finishes the host activity, and the introduction button opens a web page.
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

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class PredictionNewPublishFragment extends FragmentBase implements View.OnClickListener {
    private ViewPager pager;
    private TabPagerAdapter adapter;
    private View rootView;
    private String lotteryKey;
    /**
     * Page order and page titles both come from this list. setupPager adds one page per entry in
     * order, and getPageTitle indexes this same list by position, so the two must stay aligned.
     * The second value ("paid" or "free") is the type passed to each child page and checked in
     * addPage.
     */
    private ArrayList<TabItem> tabs = new ArrayList<TabItem>() {
        {
            add(new TabItem("收费专家", "paid"));
            add(new TabItem("免费专家", "free"));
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
        lotteryKey = getArguments().getString("lotterykey");
    }

    private void initViews(View rootView) {
        AppUtil.setTextById(rootView, AppResources.IdRes.page_header_title, "最新发布");
        AppUtil.setClickListenerForIds(rootView, this, new int[]{AppResources.IdRes.back_btn,
                AppResources.IdRes.introduction});
        pager = (ViewPager) rootView.findViewById(AppResources.IdRes.pager);
        // There are only two pages and the limit is 2, so both child fragments stay alive when the
        // user switches tabs.
        pager.setOffscreenPageLimit(2);
        setupPager();
        TabLayout tabLayout = (TabLayout) rootView.findViewById(AppResources.IdRes.tabs);
        // setupWithViewPager takes its tab labels from the adapter's getPageTitle, so setupPager
        // must already have set the adapter by this point.
        tabLayout.setupWithViewPager(pager);
    }

    private void setupPager() {
        adapter = new TabPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < tabs.size(); i++) {
            adapter.addPage(tabs.get(i).type);
        }

        pager.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AppResources.IdRes.back_btn) {
            getActivity().finish();
        } else if (i == AppResources.IdRes.introduction) {
            AppUtil.openWebPage(getActivity(), "/html/rank_newpublish");
        }
    }

    class TabItem {
        String title;
        String type;

        TabItem(String title, String type) {
            this.title = title;
            this.type = type;
        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Pages are built eagerly in addPage, and getItem hands back these same instances rather
         * than creating new ones.
         */
        private List<PredictionNewPubChildFragment> fragments = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addPage(String type) {

            // lotteryKey is read at call time, so pages must be added after readArguments has set
            // it.
            PredictionNewPubChildFragment frag = PredictionNewPubChildFragment.newInstance(type, lotteryKey);

            if (type.equals("paid")) {
                // The paid tab reports the current issue, which is shown in the header subtitle
                frag.setListener(new EventCallback() {
                    @Override
                    public void onEvent(int eventId, Object... params) {
                        // The callback requires a String issue as the first parameter. With a
                        // display name N and issue "105", the subtitle becomes "N-105期".
                        String issue = (String) params[0];
                        AppUtil.setTextById(rootView, AppResources.IdRes.page_header_title_dou_sub, TrendUtil.getDisplayName(lotteryKey) + "-" + issue + "期");
                    }
                });
            }

            fragments.add(frag);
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
            // This relies on position i in the adapter having been created from tabs.get(i).
            return PredictionNewPublishFragment.this.tabs.get(position).title;
        }
    }
}
