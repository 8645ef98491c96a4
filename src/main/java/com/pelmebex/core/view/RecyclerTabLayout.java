package com.pelmebex.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.domain.QueryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal tab list bound to a ViewPager: one tab per QueryBean (its key is the title), at most
 * five tabs across the screen width, the current page's tab highlighted.
 */
public class RecyclerTabLayout extends RecyclerView {

	private static final int MAX_VISIBLE_TABS = 5;

	private final List<QueryBean> data = new ArrayList<>();
	private int screenWidth;
	private int selected;
	private ViewPager viewPager;

	public RecyclerTabLayout(Context context) {
		this(context, null);
	}

	public RecyclerTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
		setAdapter(new TabAdapter());
	}

	public void setData(List<QueryBean> beans) {
		data.clear();
		data.addAll(beans);
		getAdapter().notifyDataSetChanged();
	}

	public void setScreenWidth(int width) {
		screenWidth = width;
		getAdapter().notifyDataSetChanged();
	}

	public void setUpWithViewPager(ViewPager pager) {
		viewPager = pager;
		selected = pager.getCurrentItem();
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selected = position;
				getAdapter().notifyDataSetChanged();
				smoothScrollToPosition(position);
			}
		});
		getAdapter().notifyDataSetChanged();
	}

	private class TabAdapter extends Adapter<ViewHolder> {
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			TextView tab = new TextView(parent.getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			return new ViewHolder(tab) {
			};
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			TextView tab = (TextView) holder.itemView;
			int width = screenWidth > 0 ? screenWidth / Math.max(1, Math.min(data.size(), MAX_VISIBLE_TABS))
					: ViewGroup.LayoutParams.WRAP_CONTENT;
			tab.setLayoutParams(new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
			tab.setText(data.get(position).getKey());
			tab.setTextColor(position == selected ? PagerTabIndicator.HIGHLIGHT_COLOR : PagerTabIndicator.NORMAL_COLOR);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager != null) {
						viewPager.setCurrentItem(position);
					}
				}
			});
		}

		@Override
		public int getItemCount() {
			return data.size();
		}
	}
}
