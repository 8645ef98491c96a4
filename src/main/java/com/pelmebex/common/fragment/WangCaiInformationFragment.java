/*
 * Hosts five WangCaiInformationChildFragment pages in a ViewPager with custom tab views. initTabs
 * builds the titles, and each child gets the tag from getTypeCode at its index, its title and type
 * 1. The adapter shares the same titles and fragments lists, so clearing and refilling them and
 * then calling notifyDataSetChanged is enough to update it. onPageSelected keeps currentTab in
 * step with the pager. Tapping the tab that is already selected posts "on_tab_click" plus the
 * title, and only the child with that title reacts by refreshing.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.activity.InformationHintActivity;
import com.pelmebex.common.fragment.contract.information.InformationView;
import com.pelmebex.common.presenter.contract.information.InformationPresenter;
import com.pelmebex.common.presenter.impl.information.InformationPresenterImpl;
import com.pelmebex.common.util.DebouncedClickListener;
import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.doubleball.RxBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯技巧首页
 */
public class WangCaiInformationFragment extends FragmentBase implements InformationView {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View rootView;
    /**
     * Kept in step with fragments: index i of both lists is the same tab, which getCount relies
     * on.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private String lotteryKey;
    private InformationPresenter presenter;
    private TabPagerAdapter pagerAdapter;
    private SparseArray<String> typeCodes;
    /**
     * Index of the selected page, updated by onPageSelected and compared in each tab's click
     * handler.
     */
    private int currentTab=1;
    private String pageName;



    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        pageName="资讯技巧页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResource.fragment_wangcai_information, container, false);
        // Read before initTabs, because selectTab switches on it.
        lotteryKey = getArguments().getString("lotteryKey");
        PreferenceHelper.getInstance().putBooleanAfterInit(getActivity(),"is_information",true);
        initViews();
        initTabs();
        return rootView;
    }

    private void initViews(){
        tabLayout = (TabLayout) rootView.findViewById(AppResources.IdResource.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(AppResources.IdResource.viewpager);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        presenter = new InformationPresenterImpl();
        presenter.attachView(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    public static Fragment newInstance(Bundle bundle){
        Fragment fragment=new WangCaiInformationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Maps the lottery key to a page index in the titles order built by initTabs; other keys leave
     * the pager where it is.
     */
    private void selectTab(){
        switch (lotteryKey){
            case "shuangseqiu":
                viewPager.setCurrentItem(1);
                break;
            case "fucai3d":
                viewPager.setCurrentItem(2);
                break;
            case "daletou":
                viewPager.setCurrentItem(3);
                break;
            case "pailie3":
                viewPager.setCurrentItem(4);
            case "pailie5":
                viewPager.setCurrentItem(4);
        }
    }

    private void initTabs() {
        // The presenter is started here, after initViews has attached it.
        this.presenter.start();
        ((ActivityBase)getActivity()).setEnableGesture(false);
        // Both lists are cleared before rebuilding, so running this again does not duplicate tabs.
        titles.clear();
        fragments.clear();
        titles.add("关注");
        titles.add("双色球");
        titles.add("福彩3D");
        titles.add("大乐透");
        titles.add("排列3/5");
        int size=titles.size();
        for (int i = 0; i < size; i++) {
            Bundle bundle=new Bundle();
            bundle.putString("tag",getTypeCode(i));
            bundle.putString("title",titles.get(i));
            // Every tab here uses type 1, so the children page by cursor except the "关注" tab.
            bundle.putInt("type",1);
            fragments.add(WangCaiInformationChildFragment.newInstance(bundle));
        }
        selectTab();
        pagerAdapter.notifyDataSetChanged();
        // Custom views are attached after notifyDataSetChanged, because the TabLayout set up with
        // the pager rebuilds its tabs from the adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(i));
            }
        }

        // The hint screen opens with no transition animation while the "information_hint"
        // preference reads false.
        if(!PreferenceHelper.getInstance().getBooleanAfterInit(getActivity(),"information_hint")){
            startActivity(new Intent(getActivity(),InformationHintActivity.class));
            getActivity().overridePendingTransition(0,0);
        }
    }

    /**
     * Builds the position-to-tag table on first use; a position outside 0 to 4 yields null.
     */
    private String getTypeCode(int position){
        if(typeCodes==null){
            typeCodes=new SparseArray<>();
            typeCodes.put(0,"9");
            typeCodes.put(1,"4");
            typeCodes.put(2,"6");
            typeCodes.put(3,"5");
            typeCodes.put(4,"7");
        }
        return typeCodes.get(position);
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        private List<String> titles;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns no title; the text comes from the custom view in createTabView.
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        /**
         * Inflates a label of fixed width from the 80 dp dimension, with height MATCH_PARENT. Its
         * click handler posts the refresh event only when the tapped tab is already current, and
         * then selects that page, which has no effect when it is already selected.
         */
        public View createTabView(int position) {
            TextView txt = (TextView) LayoutInflater.from(getContext()).inflate(AppResources.LayoutResource.zixun_home_title, null, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.width = (int)(ResourceUtil.getDimension(AppResources.DimenResource.dimens_80_dp));
            txt.setLayoutParams(params);
            txt.setText(titles.get(position));
            txt.setTag(position);
            txt.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View safeView) {
                    if(position==currentTab){
                        RxBus.getInstance().post("on_tab_click"+titles.get(position));
                    }
                    viewPager.setCurrentItem(position);
                }
            });
            return txt;
        }
    }
}
