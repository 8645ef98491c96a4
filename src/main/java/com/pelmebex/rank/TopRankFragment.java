/*
 * A two-page ranking screen: a ViewPager whose first page lists a MasterListAdapter and whose
 * second lists a WealthListAdapter, with two title buttons above it. Swipes reach selectCategory
 * through the page listener, and button clicks reach it with smooth scrolling. selectCategory
 * records currentIndex, recolours the titles and moves the pager. The starting page comes from the
 * "key_pager_index" argument that launch puts in the bundle.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.core.AppResources.DrawableRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;

import mango.common.navigation.TabHostActivity;

public class TopRankFragment extends FragmentBase implements OnClickListener, OnItemClickListener, ResponseListener{
    /**
     * Used both as page count and as offscreen limit, so both pages stay alive once built.
     */
    private int pageCount = 2;
    private ViewPager pager;
    private int currentIndex = 0;
    private LinearLayout categoryTitles;
    
    /**
     * Opens this fragment in TabHostActivity with index as the starting page.
     */
    public static void launch(Context context, int index) {
    	Bundle bundle = new Bundle();
    	bundle.putInt("key_pager_index", index);
		TabHostActivity.startWithFragment(context, TopRankFragment.class, bundle);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(LayoutRes.fragment_top_rank_list, container, false);
		ViewPager categoryPager = (ViewPager)view.findViewById(IdRes.pager);
		categoryPager.setAdapter(new TabPagerAdapter());
		categoryPager.setOffscreenPageLimit(pageCount);
		setupTitle(view, "排行榜");
		categoryTitles = (LinearLayout)view.findViewById(IdRes.category_titles);
		// categoryTitles and pager must be set before the selectCategory call below, which uses
		// both.
		pager = categoryPager;
		pager.addOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				selectCategory(pos, true, false);
			}
			
			@Override
			public void onPageScrolled(int pos, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		//按参数选中页面，默认第一页
		selectCategory(getArguments().getInt("key_pager_index", 0),false,false);
		AppUtil.setClickListenerForIds(view, this, new int[]{IdRes.btn_sale, IdRes.btn_tuhao});
		return view;
	}

	class TabPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page builds its own ListView and returns it as the page object, which
			// isViewFromObject matches by identity.
			ListView lv = (ListView)LayoutInflater.from(container.getContext()).inflate(LayoutRes.list, container, false);
			// Position 0 gets the master list and any other position gets the wealth list; each
			// adapter starts loading as soon as its page is built.
			if( position == 0){
				MasterListAdapter la = new MasterListAdapter(TopRankFragment.this);
				la.load(getContext());
			    lv.setAdapter(la);
			}else{//土豪排行榜
				WealthListAdapter la1 = new WealthListAdapter(TopRankFragment.this);
				la1.load();
				lv.setAdapter(la1);
			}
			container.addView(lv);
			return lv;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any id other than btn_sale selects page 1; clicking the title of the page already shown
		// does nothing.
		int index = id == IdRes.btn_sale ? 0 : 1;
		if(index != currentIndex){
			selectCategory(index, false, true);
		}
	}
	
	/**
	 * Index 1 highlights the btn_tuhao title and any other index highlights btn_sale; smooth is
	 * passed on to the pager's setCurrentItem.
	 */
	private void selectCategory(int index, boolean force, boolean smooth){
		currentIndex = index;
		if(categoryTitles != null){
			TextView tvSale = (TextView)categoryTitles.findViewById(IdRes.btn_sale);
			TextView tvGiven = (TextView)categoryTitles.findViewById(IdRes.btn_tuhao);
			if(index == 1){
				tvGiven.setTextColor(Color.RED);
				tvSale.setTextColor(Color.BLACK);
				tvGiven.setBackgroundResource(DrawableRes.high_light);
				tvSale.setBackgroundDrawable(null);
			}else{
				tvGiven.setTextColor(Color.BLACK);
				tvSale.setTextColor(Color.RED);
				tvSale.setBackgroundResource(DrawableRes.high_light);
				tvGiven.setBackgroundDrawable(null);
			}
		}
		if(pager != null || !force){
			pager.setCurrentItem(currentIndex, smooth);
		}
	}

	@Override
	public void onSuccess(int actionId, Object extra, Object result) {
		
	}
	
}
