/*
 * Builds a mixed lottery list from one untyped item list holding two marker objects, section
 * headers and lottery items. getItemViewType sorts each entry into one of five view types, and
 * getView inflates and fills the matching layout. Lottery rows show the latest draw, plus the
 * previous draw when there is one, through a shared holder. bindActions then shows only the
 * shortcut buttons named by the item's configs and wires each to open its screen. Marker, section
 * and divider rows are disabled, so only lottery rows and their buttons respond to taps.
 */
package com.pelmebex.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.fragment.AddAttentionFragment;
import com.pelmebex.common.fragment.NewsFragment;
import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.pelmebex.common.fragment.RecommendationFragment;
import com.pelmebex.common.fragment.ToolboxFragment;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.SectionItem;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.view.FlowLayout;
import com.pelmebex.core.view.LotteryResultView2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * 特定类型的彩票Cell样式
 *
 */
public class LotteryItemByCategoryAdapter extends BaseAdapter{

	/**
	 * The list holds this exact instance to mark the add-attention row; getItemViewType matches it
	 * by identity, so an equal but different object would not count.
	 */
	public static final Object ADD_ATTENTION_MARKER = new Object();
	/**
	 * The list holds this exact instance to mark a divider row, matched by identity like the
	 * add-attention marker.
	 */
	public static final Object DIVIDER_MARKER = new Object();
	/**
	 * Raw list mixing the two markers, SectionItem and LotteryItem objects; each position's entry
	 * decides its row type.
	 */
	private ArrayList items = new ArrayList();
	private Context context;
	private LayoutInflater inflater;
	
	public LotteryItemByCategoryAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public boolean isEnabled(int position){
		// Types 1 (section), 2 (add attention) and 4 (divider) are not clickable as rows, so only
		// types 0 and 3 fire the list's item click.
		return (getItemViewType(position) != 2 && getItemViewType(position) != 1) && getItemViewType(position) != 4;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LotteryItemHolder holder;
		// The list recycles views only between rows of the same type, so each branch can trust
		// that a non-null convertView came from its own layout and carries the holder it set.
		if(getItemViewType(position) == 2){
			if (convertView == null) {
				convertView = inflater.inflate(AppResources.LayoutRes.list_entry_add_attention_layout, parent, false);
				// The listener is set only when the row is inflated, since it does not depend on
				// the position; the context must be an Activity for the cast in onClick.
				AppUtil.setClickListenerById(convertView, AppResources.IdRes.add_attention, new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						TabHostActivity.startForFragmentResult((Activity ) context, 0, 
								AddAttentionFragment.class, null);
					}
				});
					
			}
		}else if(getItemViewType(position) == 4){
			if (convertView == null) {
				convertView = inflater.inflate(AppResources.LayoutRes.list_entry_divider, parent, false);				
			}
		}else if(getItemViewType(position) == 1){
			if (convertView == null) {
				holder = new LotteryItemHolder();
				convertView = inflater.inflate(AppResources.LayoutRes.list_entry_lottery_section, parent, false);
				holder.sectionName = (TextView) convertView.findViewById(AppResources.IdRes.section_name);
				holder.icon = (ImageView) convertView.findViewById(AppResources.IdRes.icon);
				convertView.setTag(holder);
			}else{
				holder = (LotteryItemHolder) convertView.getTag();
			}
			// For section rows, index is used directly as the drawable resource for the icon.
			SectionItem item = (SectionItem) getItem(position);
			holder.sectionName.setText(item.title);				
			holder.icon.setImageResource(item.index);
		}else if(getItemViewType(position) == 3){
			if (convertView == null) {
				holder = new LotteryItemHolder();
				convertView = inflater.inflate(AppResources.LayoutRes.list_entry_lottery_f3d_item, parent, false);
				holder.lotteryName = (TextView) convertView.findViewById(AppResources.IdRes.lottery_name);
				holder.issue = (TextView) convertView.findViewById(AppResources.IdRes.issue);
				holder.time = (TextView) convertView.findViewById(AppResources.IdRes.time);
				holder.lotteryView = (LotteryResultView2) convertView.findViewById(AppResources.IdRes.lottery_view);
				holder.extraLotteryView = (LotteryResultView2) convertView.findViewById(AppResources.IdRes.extra_lottery_view);
				holder.shijiContainer = (LinearLayout) convertView.findViewById(AppResources.IdRes.shiji_container);
				holder.recommendButton = (TextView) convertView.findViewById(AppResources.IdRes.haomatuijan);
				holder.trendButton = (TextView) convertView.findViewById(AppResources.IdRes.trend);
				holder.numberButton = (TextView) convertView.findViewById(AppResources.IdRes.xuanhao);
				holder.newsButton = (TextView) convertView.findViewById(AppResources.IdRes.news);
				holder.toolsButton = (TextView) convertView.findViewById(AppResources.IdRes.tools);
				holder.flowLayout = (FlowLayout) convertView.findViewById(AppResources.IdRes.flow_layout);
				// Gaps between the flow layout's children are 5 dp across and 10 dp down,
				// converted to pixels for this device.
				holder.flowLayout.setHorizontalSpacing(NumberUtils.dpToPx(context, 5.0F)) ;
				holder.flowLayout.setVerticalSpacing(NumberUtils.dpToPx(context, 10.0F));
				convertView.setTag(holder);
			}else{
				holder = (LotteryItemHolder) convertView.getTag();
			}
			final LotteryItem lotteryItem = (LotteryItem) getItem(position);
			holder.lotteryName.setText(lotteryItem.latestResult.config.lotteryName);
			String lotteryKey = lotteryItem.latestResult.config.lotteryCode;
			// The flow layout is hidden first, because a recycled row may still be showing it for
			// another lottery, and then shown only for the three lottery kinds tested below.
			holder.flowLayout.setVisibility(View.GONE);
			if (TrendUtil.isShuangseqiu(lotteryKey)||TrendUtil.isFucai3d(lotteryKey)||TrendUtil.isDaletou(lotteryKey)) {
				holder.flowLayout.setVisibility(View.VISIBLE);
			}
			// Concatenating with an empty string turns the issue into text whatever its type.
			holder.issue.setText(lotteryItem.latestResult.issue+"");
			holder.time.setText(new SimpleDateFormat("").format(new Date(lotteryItem.latestResult.timeMillis))+"");
			holder.lotteryView.setLotteryResult(lotteryItem.latestResult);
			if (lotteryItem.previousResult == null) {
				AppUtil.setVisibilityOf(holder.shijiContainer, View.INVISIBLE);
			}else{
				AppUtil.setVisibilityOf(holder.shijiContainer, View.VISIBLE);
				holder.extraLotteryView.setLotteryResult(lotteryItem.previousResult);
			}
			// Buttons are rebound on every call, since a recycled row may still hold buttons and
			// listeners from a different lottery.
			bindActions(holder, lotteryItem);

		}else {
			// Type 0 covers lottery items with no previous result, so this layout has no second
			// result view or shiji container.
			if (convertView == null) {
				holder = new LotteryItemHolder();
				convertView = inflater.inflate(AppResources.LayoutRes.list_entry_lottery_item, parent, false);
				holder.lotteryName = (TextView) convertView.findViewById(AppResources.IdRes.lottery_name);
				holder.issue = (TextView) convertView.findViewById(AppResources.IdRes.issue);
				holder.time = (TextView) convertView.findViewById(AppResources.IdRes.time);
				holder.lotteryView = (LotteryResultView2) convertView.findViewById(AppResources.IdRes.lottery_view);
				holder.recommendButton = (TextView) convertView.findViewById(AppResources.IdRes.haomatuijan);
				holder.trendButton = (TextView) convertView.findViewById(AppResources.IdRes.trend);
				holder.numberButton = (TextView) convertView.findViewById(AppResources.IdRes.xuanhao);
				holder.newsButton = (TextView) convertView.findViewById(AppResources.IdRes.news);
				holder.toolsButton = (TextView) convertView.findViewById(AppResources.IdRes.tools);
				holder.flowLayout = (FlowLayout) convertView.findViewById(AppResources.IdRes.flow_layout);
				holder.flowLayout.setHorizontalSpacing(NumberUtils.dpToPx(context, 5.0F)) ;
				holder.flowLayout.setVerticalSpacing(NumberUtils.dpToPx(context, 10.0F));
				convertView.setTag(holder);
			}else{
				holder = (LotteryItemHolder) convertView.getTag();
			}
			final LotteryItem lotteryItem = (LotteryItem) getItem(position);
			holder.lotteryName.setText(lotteryItem.latestResult.config.lotteryName);
			String lotteryKey = lotteryItem.latestResult.config.lotteryCode;
			holder.flowLayout.setVisibility(View.GONE);
			if (TrendUtil.isShuangseqiu(lotteryKey)||TrendUtil.isFucai3d(lotteryKey)||TrendUtil.isDaletou(lotteryKey)) {
				holder.flowLayout.setVisibility(View.VISIBLE);
			}
			holder.issue.setText(lotteryItem.latestResult.issue+"");
			holder.time.setText(new SimpleDateFormat("").format(new Date(lotteryItem.latestResult.timeMillis))+"");
			holder.lotteryView.setLotteryResult(lotteryItem.latestResult);
			bindActions(holder, lotteryItem);
		}
		return convertView;
	}

	/**
	 * Hides all five shortcut buttons and then, for each entry in the item's configs, shows the
	 * one button that matches its type and gives it a click listener. Type 1 is recommend, 5 is
	 * trend, 2 is number selection, 3 is news and 4 is tools, and any other type is skipped. For
	 * example, configs of types 5 and 3 leave only the trend and news buttons visible. A null or
	 * empty config list leaves every button hidden.
	 */
	private void bindActions(LotteryItemHolder holder, final LotteryItem lotteryItem) {
		// 先设置所有按钮为不可见
		AppUtil.setVisibilityAll(View.GONE, new View[] {holder.recommendButton, holder.trendButton, holder.numberButton, holder.newsButton, holder.toolsButton});	
		// With no configs the row keeps all buttons hidden and gets no new listeners.
		if (lotteryItem.configs == null || lotteryItem.configs.size() == 0) {
			return;
		}
		
		// 然后根据不同的彩种信息设置可见性
		for (ItemConfig config : lotteryItem.configs) {
			if (config.type == 1) {
				AppUtil.setVisibilityAll(View.VISIBLE, new View[] {holder.recommendButton});	
				// Each listener captures this row's item, so a click opens the screen for the
				// lottery shown now, not one bound before recycling.
				AppUtil.setClickListenerSafe(holder.recommendButton, new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						// The recommendation screen reads its lottery code under the key
						// "lotterykey", while the trend and number screens below use
						// "lottery_key".
						b.putString("lotterykey", lotteryItem.latestResult.config.lotteryCode);
						// Every shortcut click logs the same event name with the lottery's name,
						// then opens its screen.
						EventLogger.logEvent("TAB_MAIN_TOOL", context, new String[] {"name", "" + lotteryItem.latestResult.config.lotteryName});
						TabHostActivity.startWithFragment(context, RecommendationFragment.class, b);
					}
				});
			} else if (config.type == 5) {
				AppUtil.setVisibilityAll(View.VISIBLE, new View[] {holder.trendButton});	
				AppUtil.setClickListenerSafe(holder.trendButton, new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						EventLogger.logEvent("TAB_MAIN_TOOL", context, new String[] {"name", "" + lotteryItem.latestResult.config.lotteryName});
						TabHostActivity.startWithFragmentSpec(context, new FragmentSpec(TrendFeatureFragment.class).putString(
								"lottery_key", lotteryItem.latestResult.config.lotteryCode));
					}
				});
			} else if (config.type == 2) {
				AppUtil.setVisibilityAll(View.VISIBLE, new View[] {holder.numberButton});				
				AppUtil.setClickListenerSafe(holder.numberButton, new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						EventLogger.logEvent("TAB_MAIN_TOOL", context, new String[] {"name", "" + lotteryItem.latestResult.config.lotteryName});
						TabHostActivity.startWithFragmentSpec(context, new FragmentSpec(NumberSelectionMainFragment.class).putString(
								"lottery_key", lotteryItem.latestResult.config.lotteryCode));
					}
				});
			} else if (config.type == 3) {
				AppUtil.setVisibilityAll(View.VISIBLE, new View[] {holder.newsButton});				
				AppUtil.setClickListenerSafe(holder.newsButton, new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						EventLogger.logEvent("TAB_MAIN_TOOL", context, new String[] {"name", "" + lotteryItem.latestResult.config.lotteryName});
						// News arguments are built by NewsFragment itself from the lottery code,
						// not by a hand-made bundle.
						TabHostActivity.startWithFragment(context, NewsFragment.class, 
								NewsFragment.createArguments(lotteryItem.latestResult.config.lotteryCode));
					}
				});
			} else if (config.type == 4) {
				AppUtil.setVisibilityAll(View.VISIBLE, new View[] {holder.toolsButton});
				AppUtil.setClickListenerSafe(holder.toolsButton, new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						EventLogger.logEvent("TAB_MAIN_TOOL", context, new String[] {"name", "" + lotteryItem.latestResult.config.lotteryName});
						// The toolbox opens with no arguments, so it is the same screen whichever
						// lottery row was tapped.
						TabHostActivity.startWithFragment(context, ToolboxFragment.class, null);
					}
				});
			}
		}
	}
	@Override
	public int getViewTypeCount() {
		// Must be one more than the largest type that getItemViewType returns (4), or the list's
		// recycler would misfile rows.
		return 5;
	}
	@Override
	public int getItemViewType(int position) {
		// Checks run in order: add-attention marker gives 2, divider marker gives 4, an object
		// whose class is exactly SectionItem gives 1, a LotteryItem with a previousResult gives 3,
		// and anything else gives 0. For example, a LotteryItem whose previousResult is null falls
		// through to 0 and uses the single-result layout.
		return (items.get(position) == ADD_ATTENTION_MARKER)? 2 : ((items.get(position) == DIVIDER_MARKER)? 4: ((items.get(position).getClass() == SectionItem.class)? 1: (items.get(position) instanceof LotteryItem && ((LotteryItem) items.get(position)).previousResult != null ? 3 : 0)));
	}
	
	/**
	 * One holder type serves both section and lottery rows; fields that a layout does not have
	 * stay null for that row.
	 */
	private static class LotteryItemHolder {
		public TextView lotteryName;
		public TextView issue;
		public TextView time;
		public LotteryResultView2 lotteryView;
		public TextView recommendButton;
		public TextView trendButton;
		public TextView numberButton;
		public TextView newsButton;
		public TextView toolsButton;
		public ImageView icon;
		public TextView sectionName;
		public LotteryResultView2 extraLotteryView;
		public LinearLayout shijiContainer;
		FlowLayout flowLayout;
	}
}
