/*
 * A horizontally scrolling strip of tabs, one inflated layout per title inside a single
 * LinearLayout. populateTabs rebuilds the tabs and reapplies the selection. Clicks go through
 * onClick to setSelectedIndex and selectTab, which move the selected state, notify the listener
 * with the new and old index and scroll the tab into view.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources.DrawableRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;

import java.util.ArrayList;

public class TabStrip extends HorizontalScrollView implements View.OnClickListener {
	
	private LinearLayout tabContainer;
	private OnTabSelectedListener onTabSelectedListener;
	/**
	 * -1 means no tab has been selected yet; the value is kept across rebuilds.
	 */
	private int selectedIndex = -1;
	/**
	 * Holds the tab layouts in the same order as the container's children; populateTabs clears and
	 * refills it.
	 */
	public ArrayList<View> tabViews = new ArrayList<View>();

	public TabStrip(Context context) {
		super(context);
		initView(context);
	}
	private void initView(Context context){
		this.setFillViewport(true);  
		this.setSmoothScrollingEnabled(true);
		setScrollbarFadingEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setBackgroundResource(DrawableRes.tab_1_d);
		tabContainer = new LinearLayout(getContext());
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setGravity(Gravity.CENTER);
		this.addView(tabContainer);
	}
	
	public void setTabTitles(ArrayList<String> tabTitles){
		setTabs(tabTitles, null);
	}

	public void setTabs(ArrayList<String> tabTitles, ArrayList<Integer> tabIcons){
		populateTabs(tabTitles,null ,false);
	}

	
	public void populateTabs(ArrayList<String> tabTitles, ArrayList<Integer> icons ,boolean showIcon){
		tabContainer.removeAllViews();
		tabViews.clear();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int tabs = tabTitles.size();
		LinearLayout tabLayout;
		ImageView icon;
		TextView title;
		
		for(int i = 0; i < tabs; i++){
			String text = tabTitles.get(i);
			// Inflating with the container as root attaches the new tab and returns the container,
			// so the tab is then fetched as child i.
			inflater.inflate(LayoutRes.pager_tab_item_ex, tabContainer);
			tabLayout = (LinearLayout)tabContainer.getChildAt(i);
			// The tag carries the tab's index back to onClick.
			tabLayout.setTag(i);
			icon = (ImageView)tabLayout.findViewById(IdRes.icon);
			title = (TextView)tabLayout.findViewById(IdRes.title);
			title.setText(text);
			// When icons is given it needs an entry for every title; an id of 0 hides the icon.
			int resId = icons != null ? icons.get(i) : 0;
			if(resId != 0){
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(resId);
			}else{
				icon.setVisibility(View.GONE);
			}
			if(showIcon){
				tabLayout.setBackgroundResource(DrawableRes.tab_bg_2);
				setBackgroundResource(DrawableRes.tab_2_d);
			}
			// Titles use 16sp unless icons are present and showIcon is set, in which case they use
			// 12sp.
			if(icons == null || icons.size() <= 0 || !showIcon){
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP , 16.f);
			}else{
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP , 12.f);
			}
			tabLayout.setOnClickListener(this);
			tabViews.add(tabLayout);
		}
		if(selectedIndex >= getChildCount()){
			selectedIndex = 0;
		}
		// Reapplying the selection goes through setSelectedIndex, so the listener fires on every
		// rebuild.
		if(selectedIndex != -1){
			setSelectedIndex(selectedIndex);
		}else{
			setSelectedIndex(0);
		}
	}

	public void setSelectedIndex(int index){
		selectTab(index, true);
	}
	
	/**
	 * With callback false the selection moves without notifying the listener. The listener also
	 * fires when the same index is chosen again, with oldIndex equal to index, and it gets -1 as
	 * oldIndex on the first selection.
	 */
	public void selectTab(int index, boolean callback){
		if(index >= tabContainer.getChildCount() || index < -1){
			return;
		}
		int oldIndex = selectedIndex;
		if(oldIndex != -1){
			tabContainer.getChildAt(oldIndex).setSelected(false);
		}
		tabContainer.getChildAt(index).setSelected(true);
		selectedIndex = index;
		if(callback && onTabSelectedListener != null){
			onTabSelectedListener.onTabSelected(index, oldIndex);
		}
		scrollToTab(index);
	}
	
	/**
	 * Scrolls only when the tab sticks out. If it sticks out on the left, the strip scrolls left
	 * by the overhang plus 95% of the tab width; past the right edge it scrolls right the same
	 * way. E.g. strip at x 0 and 400 wide, tab at x 350 and 100 wide: off_1 = 350 + 100 - 0 - 400
	 * = 50, so it scrolls right by 50 + 95 = 145.
	 */
	private void scrollToTab(int pos){
		try{
			int[] tabLoc = new int[2];
			View tab_new = tabContainer.getChildAt(pos);
			int tab_new_w = tab_new.getMeasuredWidth();
			tab_new.getLocationOnScreen(tabLoc);
			int[] recyclerLoc = new int[2];
			this.getLocationOnScreen(recyclerLoc);
			
			int off_0 = recyclerLoc[0] - tabLoc[0];
			if (off_0 > 0) {
				this.smoothScrollTo(this.getScrollX() - off_0 - (int) (tab_new_w * 0.95f), 0);
			}
			
			int off_1 = tabLoc[0] + tab_new_w - recyclerLoc[0]
					- this.getMeasuredWidth();
			if (off_1 > 0) {
				this.smoothScrollTo(this.getScrollX() + off_1 + (int) (tab_new_w * 0.95f), 0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setOnTabSelectedListener(OnTabSelectedListener listener){
		onTabSelectedListener = listener;
	}

	
	public interface OnTabSelectedListener{
		public void onTabSelected(int index, int oldIndex);
	}

	@Override
	public void onClick(View v) {
		setSelectedIndex((Integer)v.getTag());
	}
	
	public int getCurrentSelectedTabIndex(){
		return selectedIndex;
	}
	
}
