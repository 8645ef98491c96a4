package com.pelmebex.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.Arrays;

/**
 * Scrollable tab strip bound to a ViewPager: tapping a title switches the page and the underline
 * and highlighted title follow the pager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final PagerTabIndicator tabs;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener delegate;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabs = new PagerTabIndicator(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tabs.setOnTabItemChangeListener(new PagerTabIndicator.OnTabClickListener() {
			@Override
			public void onTabClick(int index) {
				if (viewPager != null) {
					viewPager.setCurrentItem(index);
				}
			}
		});
	}

	public void setTabTitle(String[] titles) {
		tabs.setTabItemTitles(Arrays.asList(titles));
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setPadding(pad, 0, pad, 0);
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		delegate = listener;
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		tabs.resetTitleColors();
		tabs.highlightTab(pager.getCurrentItem());
		tabs.setScrollPosition(pager.getCurrentItem(), 0);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				tabs.setScrollPosition(position, positionOffset);
				if (delegate != null) {
					delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				tabs.resetTitleColors();
				tabs.highlightTab(position);
				View tab = tabs.getChildAt(position);
				if (tab != null) {
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
				if (delegate != null) {
					delegate.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (delegate != null) {
					delegate.onPageScrollStateChanged(state);
				}
			}
		});
	}
}
