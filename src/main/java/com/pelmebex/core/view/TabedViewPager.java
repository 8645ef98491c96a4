package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab strip (titles from the pager adapter) over a ViewPager; tapping a tab switches the page
 * and the selected tab follows the pager.
 */
public class TabedViewPager extends LinearLayout {

	private final LinearLayout tabStrip;
	private final View bottomLine;
	private final ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private int tabMarginLeft;
	private int tabMarginRight;
	private int textColor = 0xffb92120;
	private int selectedColor = 0xffff0000;
	private int backgroundColor = 0xff707070;

	public TabedViewPager(Context context) {
		this(context, null);
	}

	public TabedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabStrip = new LinearLayout(context);
		tabStrip.setOrientation(HORIZONTAL);
		addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, dp(45)));
		bottomLine = new View(context);
		bottomLine.setBackgroundColor(0xffe7e7e7);
		bottomLine.setVisibility(GONE);
		addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				updateTabs();
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setPagerAdapter(PagerAdapter adapter) {
		viewPager.setAdapter(adapter);
		buildTabs();
	}

	/** Margins in dp; colours of the tab text, the selected tab, the tab background and the strip. */
	public void setTabStyle(int marginLeft, int marginRight, int textColor, int selectedColor,
			int backgroundColor, int stripColor) {
		this.tabMarginLeft = marginLeft;
		this.tabMarginRight = marginRight;
		this.textColor = textColor;
		this.selectedColor = selectedColor;
		this.backgroundColor = backgroundColor;
		tabStrip.setBackgroundColor(stripColor);
		buildTabs();
	}

	/** Height of the strip in dp. */
	public void setTabStripHeight(int height) {
		tabStrip.getLayoutParams().height = dp(height);
		tabStrip.requestLayout();
	}

	public void setShowBottomLine(boolean show) {
		bottomLine.setVisibility(show ? VISIBLE : GONE);
	}

	public void setCurrentItem(int index) {
		viewPager.setCurrentItem(index);
		updateTabs();
	}

	public void hideTabStrip() {
		tabStrip.setVisibility(GONE);
		bottomLine.setVisibility(GONE);
	}

	private void buildTabs() {
		tabStrip.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			lp.setMargins(dp(tabMarginLeft), dp(4), dp(tabMarginRight), dp(4));
			tabStrip.addView(tab, lp);
		}
		updateTabs();
	}

	private void updateTabs() {
		int current = viewPager.getCurrentItem();
		for (int i = 0; i < tabStrip.getChildCount(); i++) {
			TextView tab = (TextView) tabStrip.getChildAt(i);
			boolean selected = i == current;
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(dp(4));
			bg.setColor(selected ? selectedColor : backgroundColor);
			tab.setBackgroundDrawable(bg);
			tab.setTextColor(selected ? 0xffffffff : textColor);
		}
	}
}
