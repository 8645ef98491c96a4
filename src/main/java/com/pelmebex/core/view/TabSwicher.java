package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Segmented tab switch: one title per segment, the selected one filled; a tap tells the listener,
 * and when bound to a ViewPager the titles and selection follow the pager.
 */
public class TabSwicher extends LinearLayout {

	/** Told the index of the tapped segment. */
	public interface TabSelectedListener {
		void onTabSelected(int index);
	}

	/** The same callback under the name the community screen implements. */
	public interface OnTabSelectedListener extends TabSelectedListener {
	}

	private static final int SELECTED_COLOR = Color.rgb(0xd8, 0x1e, 0x36);

	private TabSelectedListener listener;
	private int selectedIndex;

	public TabSwicher(Context context) {
		this(context, null);
	}

	public TabSwicher(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTitles(String... titles) {
		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(titles[i]);
			tab.setPadding(24, 8, 24, 8);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedTabIndex(index);
					if (listener != null) {
						listener.onTabSelected(index);
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setSelectedTabIndex(Math.min(selectedIndex, Math.max(0, titles.length - 1)));
	}

	public void setSelectedTabIndex(int index) {
		selectedIndex = index;
		for (int i = 0; i < getChildCount(); i++) {
			TextView tab = (TextView) getChildAt(i);
			boolean selected = i == index;
			GradientDrawable bg = new GradientDrawable();
			bg.setStroke(2, SELECTED_COLOR);
			bg.setColor(selected ? SELECTED_COLOR : Color.WHITE);
			tab.setBackgroundDrawable(bg);
			tab.setTextColor(selected ? Color.WHITE : SELECTED_COLOR);
		}
	}

	public void setTabSelectedListener(TabSelectedListener listener) {
		this.listener = listener;
	}

	/** Takes the segment titles from the pager's page titles and follows its page changes. */
	public void setViewPager(ViewPager pager) {
		PagerAdapter adapter = pager.getAdapter();
		if (adapter != null) {
			String[] titles = new String[adapter.getCount()];
			for (int i = 0; i < titles.length; i++) {
				CharSequence title = adapter.getPageTitle(i);
				titles[i] = title == null ? "" : title.toString();
			}
			setTitles(titles);
		}
		setSelectedTabIndex(pager.getCurrentItem());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setSelectedTabIndex(position);
			}
		});
	}
}
