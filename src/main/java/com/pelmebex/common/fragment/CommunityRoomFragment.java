/*
 * Hosts three community child pages in a ViewPager with matching tabs, and remembers the last
 * chosen tab across visits. onCreateView reads the saved tab index. setupPages creates the pages
 * with types 107, 108 and 109 and puts them and their titles into the shared pages and titles
 * lists. initViews links the tabs to the pager, listens for page changes and jumps to the saved
 * tab. The public select, refresh and report methods let the host drive the pages by position,
 * with index 2 as the latest-posts page. onStart posts a reflective tab-width tweak, and onResume
 * reacts to a cached success flag by showing and refreshing page 2.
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
import android.widget.LinearLayout;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.publish.PublishAction;
import com.pelmebex.scoremall.CreditActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * @desc ：社区查询页面
 * 
 */
public class CommunityRoomFragment extends Fragment {

	/*************************** View ****************************/
	private ViewPager viewPager; 			// 主页的ViewPage（左右滑动切换页面）
	private TabLayout tabLayout; 			// 主页的TabLayout(顶部TAB文本)
	
	
	/*************************** variable-local ****************************/
	
	private TabPagerAdapter pagerAdapter;   	//ViewPage的适配器 
	
	/**
	 * TabPagerAdapter.addPage fills this list in the same order as titles, so index i in both
	 * lists describes the same tab.
	 */
	private ArrayList<CommunityChildFragment> pages = new ArrayList<>();  // 子页面集合
	
	private ArrayList<String> titles = new ArrayList<>();			// 顶部TAB名称for显示
	
	/**
	 * Holds the index of the page last reported by onPageSelected; the *Current* methods below use
	 * it to pick their page.
	 */
	private int currentTab;
	private int initialTab;   									// 初始标签页 index
	
	/**
	 * setupPages passes this to the third page only once, so setPublishListener must be called
	 * before onCreateView for that page to receive it.
	 */
	private PublishAction listener;				// 监听
	/**
	 * Name of TabLayout's private field that holds the tab views; adjustTabWidths reads it by
	 * reflection.
	 */
	private String tabStripFieldName = "mTabStrip";
	
	
	public CommunityRoomFragment() {

	}

	
	/***************************************view-main********************************************/


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = null;
		mainView = inflater.inflate(AppResources.LayoutRes.community_room_layout, container, false);
		// This is the tab index that onPageSelected saved on an earlier visit.
		initialTab = CacheUtil.getInt2(getActivity(), "COMMUNITY_ROOM_TAB_INDEX");
		initViews(mainView);
		return mainView;
	}

	private void initViews(View mainView) {

		viewPager = (ViewPager) mainView.findViewById(AppResources.IdRes.view_pager);
		setupPages(viewPager);

		tabLayout = (TabLayout) mainView.findViewById(AppResources.IdRes.tabs);
		tabLayout.setupWithViewPager(viewPager);
		
		//TAB切换监听
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			//页面滑动
		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		        
		    }
		    //当前页
		    @Override
		    public void onPageSelected(int position) {
		    	// Persist the chosen tab so the next onCreateView opens on it, then reset scroll
		    	// and re-register ads on the page now shown.
		    	CacheUtil.putInt(getActivity(), "COMMUNITY_ROOM_TAB_INDEX", position);
		    	currentTab = position;
		    	pages.get(position).resetScrollPosition();
		    	pages.get(position).registerAds();		    	
		    }
		    
		    @Override
		    public void onPageScrollStateChanged(int state) {
		    }
		});
		// No smooth scroll is used, so the pager opens directly on the saved tab.
		viewPager.setCurrentItem(initialTab, false);
		
	}

	private void setupPages(ViewPager viewPager) {
		// With three pages, this limit keeps every page alive while swiping, so their state and
		// lists survive.
		viewPager.setOffscreenPageLimit(3);
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		// Each addPage call appends to pages and titles and gives the page its "type" argument, so
		// the order here fixes tab positions 0, 1 and 2.
		pagerAdapter.addPage(new CommunityChildFragment(), "中奖名人堂", 107);
		pagerAdapter.addPage(new CommunityChildFragment(), "最新热帖", 108);
		pagerAdapter.addPage(new CommunityChildFragment(), "最新发表", 109);
		viewPager.setAdapter(pagerAdapter);

		// Position 2 is the latest-posts page, and it gets whatever listener value is stored at
		// this moment.
		pages.get(2).setPublishListener(listener);
	}


	public void setPublishListener(PublishAction listener) {
		this.listener = listener;
	}

	class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		/**
		 * Arguments are set here, before the adapter hands the fragment to the FragmentManager,
		 * because setArguments must happen before a fragment is added.
		 */
		public void addPage(CommunityChildFragment communityChildFragment,String title,int type) {
			pages.add(communityChildFragment);
			titles.add(title);
			Bundle args = new Bundle();
			args.putInt("type", type);
			communityChildFragment.setArguments(args);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instance already built in pages instead of creating a new one, so those
			// are the fragments the pager shows.
			return getPage(position);
		}

		public CommunityChildFragment getPage(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
	}

	
	@Override
	public void onStart() {
		super.onStart();
		// Posted so it runs after layout, when the tab views exist inside the strip.
		tabLayout.post(new Runnable() {
			@Override
			public void run() {
				adjustTabWidths(tabLayout);
			}
		});
	}
	
	/**
	 * Reads TabLayout's private tab strip by reflection and gives every tab width 0 with weight 1,
	 * so the tabs share the width equally. Each tab also gets no padding and 20dp margins on both
	 * sides. Any failure, such as the field not existing, is printed and the tabs keep their
	 * default layout.
	 */
	public void adjustTabWidths(TabLayout tabs) {
		Class<?> tabLayout = tabs.getClass();
		Field tabStrip = null;
		try {
			tabStrip = tabLayout.getDeclaredField(tabStripFieldName);
			tabStrip.setAccessible(true);
			LinearLayout llTab = (LinearLayout) tabStrip.get(tabs);
			final int pad = CreditActivity.dip2px(DoubleBallApplication.getInstance().getApplicationContext(), 20);
			for (int i = 0; i < llTab.getChildCount(); i++) {
				View child = llTab.getChildAt(i);
				child.setPadding(0, 0, 0, 0);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.MATCH_PARENT, 1);
				params.leftMargin = pad;
				params.rightMargin = pad;
				child.setLayoutParams(params);
				child.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Asks each page to reload its data.
     */
    public void refreshChildren() {
        for (int i = 0; i < pages.size(); i++)
            pages.get(i).refreshData();
    }

    public void resetCurrentScrollPosition() {
        pages.get(currentTab).resetScrollPosition();
    }

    public void registerCurrentAds() {
        pages.get(currentTab).registerAds();
    }


	@Override
	public void onResume() {
		super.onResume();
		//刷新最新发表列表
		boolean isSuccess = CacheUtil.getBoolean2(getActivity(), "SUCCESS_FLAG");
		// The flag is cleared first, so the jump to the latest page happens only once for each
		// time the flag is set.
		if(isSuccess){
			CacheUtil.putBoolean(getActivity(), "SUCCESS_FLAG", false);
			if(viewPager != null && pages.size() >= 2){
				viewPager.setCurrentItem(2);
				pages.get(2).resetScrollPosition();
				pages.get(2).refreshData();
			}
		}
	}


	/**
	 * Applies the report state for message id mid to each page.
	 */
	public void setReportedOnAllPages(String mid, boolean hasReport) {
        for (int i = 0; i < pages.size(); i++)
            pages.get(i).setReported(mid, hasReport);
	}


	public void selectHotPage() {
		selectPage(1);
	}
	
	public void selectPage(int position) {
        if (viewPager != null)
            viewPager.setCurrentItem(position, false);
    }
	
	/**
	 * The pager moves to the latest page only when shouldUpdate is true, but the page's
	 * refreshList is called either way with that flag.
	 */
	public void selectLatestPage(boolean shouldUpdate) {
        if (viewPager != null && shouldUpdate)
            viewPager.setCurrentItem(2);
        if (pages != null && pages.size() > 2)
            pages.get(2).refreshList(shouldUpdate);
    }
	
	/**
	 * Unlike selectLatestPage, this always switches to page 2 and only notifies it of changed data
	 * instead of refreshing it.
	 */
	public void showLatestPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(2);
            pages.get(2).notifyDataChanged();
        }
    }

}
