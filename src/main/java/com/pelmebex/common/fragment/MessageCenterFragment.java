package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.PagerTabIndicator;

import java.util.ArrayList;

import org.json.JSONObject;

public class MessageCenterFragment extends FragmentBase implements ResponseListener{
	private View contentView;
	private ViewPager viewPager;
	private PagerTabIndicator tabIndicator;
	private ArrayList<MsgCenterChildFrament> pages;
	private ArrayList<TabInfo> tabs = new ArrayList<TabInfo>(3){
		{
			add(new TabInfo(0, AppResources.IdRes.tv_pinglun, "\u8bc4\u8bba", "comment", 1));
			add(new TabInfo(1, AppResources.IdRes.tv_dianzan, "\u70b9\u8d5e", "thumb_up", 2));
			add(new TabInfo(2, AppResources.IdRes.tv_tongzhi, "\u901a\u77e5", "notice", 3));
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(AppResources.LayoutRes.fragment_msgcenter, container, false);
		onLoadStart();
		return contentView;
	}

	@Override
	public String getPageName() {
		return "message_center";
	}
	
   
	private void onLoadStart(){
		pages = new ArrayList<MsgCenterChildFrament>(3);
		for(int i = 0; i < tabs.size(); i++) {
			pages.add(MsgCenterChildFrament.newInstance(tabs.get(i).type));
		}
		viewPager = (ViewPager) contentView.findViewById(AppResources.IdRes.viewpager_msgcenter);
		viewPager.setOffscreenPageLimit(3);
		tabIndicator = (PagerTabIndicator) contentView.findViewById(AppResources.IdRes.pagerindicator_msgcenter);
		viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
		int position = getArguments().getInt("position");
		viewPager.setCurrentItem(position);
		tabIndicator.setTabItemTitles(new ArrayList<String>() {
			{
				add(tabs.get(0).title);
				add(tabs.get(1).title);
				add(tabs.get(2).title);
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				tabIndicator.setScrollPosition(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				AppUtil.setVisibilityAll(View.GONE, contentView.findViewById(tabs.get(position).titleResId));
				pages.get(position).syncMsgTip();
			}
		});
		
		tabIndicator.setOnTabItemChangeListener(new PagerTabIndicator.OnTabClickListener() {
			
			@Override
			public void onTabClick(int index) {
				viewPager.setCurrentItem(index);
			}
		});
		
		for (int i = 0; i < tabs.size(); i++) {
			ApiRequester.getInstance().loadMessageQueueLength(i, this, tabs.get(i).tag);
		}
		pages.get(0).syncMsgTip();
	}


	class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return tabs.size();
		}
	}
	
	class TabInfo {
		int index;
		int titleResId;
		String title;
		String tag;
		int type;
		
		TabInfo(int i, int resId, String t, String s, int type) {
			index = i;
			titleResId = resId;
			title = t;
			tag = s;
			this.type = type;
		}
	}

	@Override
	public boolean handleError(Object error) {
		return super.handleError(error);
	}
	
	@Override
	public void onSuccess(int requestId, Object obj, Object userData) {
		updateBadge((JSONObject)obj, (TextView) contentView.findViewById(tabs.get(requestId).titleResId), requestId);
	}
	
	private void updateBadge(JSONObject jsonObject, TextView titleview, int index) {
		int count = jsonObject.optInt("data", 0);
		if (count != 0) {
			titleview.setVisibility(View.VISIBLE);
			titleview.setText("" + count);
		} else {
			pages.get(index).setTipSynced(true);
		}
	}
}
