/*
 * Shows the latest predictions for one lottery as tabs of LastPredictFragment pages, one per
 * expert category, with the lottery key read from the lotterykey argument. On the oppo channel
 * only the paid category exists and the tab strip is hidden, leaving a single page. Each page
 * reports an issue through a shared callback, which writes the lottery's display name and that
 * issue into the header subtitle.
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

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;
import java.util.List;

public class PredictionNewPublishFragment extends FragmentBase implements View.OnClickListener {

    /**
     * Category order fixes the page index used by the adapter, the tab titles and the page-change
     * analytics.
     */
    private ArrayList<PublishCategory> categories = new ArrayList<PublishCategory>() {{
        add(new PublishCategory("收费专家", "paid"));
        if (!SysInfo.channel.equals("oppo")) {
            add(new PublishCategory("免费专家", "free"));
        }
    }};

    private ViewPager viewPager;

    private LastPredictPagerAdapter pagerAdapter;
    private String lotteryKey;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResource.predictionnewpub_layout, container, false);
        // Arguments are read before initViews because setupPager passes lotteryKey to every page.
        readArguments();
        initViews(rootView);

        return rootView;
    }

    private void readArguments() {
        // getArguments must be non-null here. A missing key leaves lotteryKey null.
        lotteryKey = getArguments().getString("lotterykey");
    }

    private void initViews(View rootView) {
        CommonUtil.setText(rootView, AppResources.IdResource.page_header_title, "最新发布");
        CommonUtil.setOnClickListeners(rootView, this, new int[]{
                AppResources.IdResource.back_btn,
                AppResources.IdResource.introduction
        });

        viewPager = (ViewPager) rootView.findViewById(AppResources.IdResource.pager);
        // The offscreen limit equals the category count, so with two tabs both pages stay alive.
        viewPager.setOffscreenPageLimit(categories.size());
        setupPager();

        TabLayout tabLayout = (TabLayout) rootView.findViewById(AppResources.IdResource.tabs);
        if (!SysInfo.channel.equals("oppo")) {
            tabLayout.setupWithViewPager(viewPager);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Logs the title of the newly selected category, looked up by page index.
                EventLogger.onEvent("YUCE_PUBLISH_CLASSIFY", getActivity(),
                        new String[]{"type", categories.get(position).title});
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setupPager() {
        pagerAdapter = new LastPredictPagerAdapter(getChildFragmentManager());

        for (int i = 0; i < categories.size(); i++) {
            pagerAdapter.addPage(categories.get(i).key);
        }

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        int resourceId = v.getId();

        if (resourceId == AppResources.IdResource.back_btn) {
            getActivity().finish();
        } else if (resourceId == AppResources.IdResource.introduction) {
            // The help page is logged under the same event name as tab switches, with the type 说明.
            CommonUtil.openHtml(getActivity(), "/html/rank_newpublish");
            EventLogger.onEvent("YUCE_PUBLISH_CLASSIFY", getActivity(),
                    new String[]{"type", "说明"});
        }

    }

    //
    // PublishCategory
    //

    class PublishCategory {
        String title;
        String key;

        PublishCategory(String title, String key) {
            this.title = title;
            this.key = key;
        }
    }

    //
    // LastPredictPagerAdapter
    //

    class LastPredictPagerAdapter extends FragmentPagerAdapter {

        public LastPredictPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private List<LastPredictFragment> fragments = new ArrayList<>();

        /**
         * Shared by every page. param[0] must be the issue as a String, and the subtitle becomes
         * the display name, a dash, the issue and 期.
         */
        private final EventCallback headerListener = new EventCallback() {
            @Override
            public void onEvent(int code, Object... param) {
                String issue = (String) param[0];
                CommonUtil.setText(rootView, AppResources.IdResource.page_header_title_dou_sub,
                        TrendUtil.getDisplayName(lotteryKey) + "-" + issue + "期");
            }
        };

        void addPage(String key) {

            // Each page gets its category key and this screen's lotteryKey.
            LastPredictFragment fragment = LastPredictFragment.newInstance(key, lotteryKey);
            fragment.setListener(headerListener);
            fragments.add(fragment);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem can return a fragment the FragmentManager already holds, such
            // as one restored after recreation, without calling getItem. The listener is set again
            // so those fragments also update the header.
            Object item = super.instantiateItem(container, position);
            ((LastPredictFragment) item).setListener(headerListener);
            return item;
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
            // Titles are looked up in categories at the same index as the fragments list.
            return categories.get(position).title;
        }
    }
}
