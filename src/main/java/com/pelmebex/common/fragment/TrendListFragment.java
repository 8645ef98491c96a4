/*
 * Shows a grid of nine lotteries for choosing a trend chart. Tapping a cell opens
 * TrendFeatureFragment with the matching lottery key. names and lotteryKeys are parallel arrays:
 * grid position i shows names[i] and opens lotteryKeys[i], so both must keep the same order and
 * length. Every cell uses the single default icon.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelmebex.common.adapter.TrendAdapter;
import com.pelmebex.common.model.IdName;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class TrendListFragment extends FragmentBase {

	private GridView gridView;
	private TrendAdapter adapter;
	
	/**
	 * Holds one icon only. The loop uses index 0 for every entry.
	 */
	private int[] iconIds = new int[] {
			AppResources.DrawableRes.ic_lottery_default
	};
	
	private String[] names = new String[] {
			"双色球", "大乐透", "福彩3D", "七乐彩", "排列三", "排列五", "七星彩", "华东福彩15选5", "东方6+1",};
	
	/**
	 * Parallel to names, position by position.
	 */
	private String[] lotteryKeys = new String[] {
			"shuangseqiu", "daletou", "fucai3d", "qilecai", "pailie3", "pailie5", "n7xingcai", "huadong_fucai15x5", "huadong_dongfang6jia1",};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.fragment_trend_list, container, false);
		setupTitle(view, "彩票走势图");
		List<IdName> data = new ArrayList<IdName>();
		// The loop is bounded by names.length, so lotteryKeys needs at least as many entries for
		// every cell to open.
		for (int i = 0; i < names.length; i++) {
			data.add(new IdName(iconIds[0], names[i]));
		}
		adapter = new TrendAdapter(getActivity(), data);
		gridView = (GridView) view.findViewById(IdRes.trend_list_gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes lotteryKeys directly, which relies on the adapter keeping the
				// order in which data was built.
				TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(
						TrendFeatureFragment.class).putString("lottery_key", lotteryKeys[position]));
			}
			});
		return view;
	}

	@Override
	public String getPageName() {
		return "lottery_trend";
	}

}
