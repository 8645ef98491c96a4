/*
 * Lists help topics from the help_items string array and opens the chosen topic as a web page.
 * Each row position indexes both helpItems and LotteryLinks.PAGE_FILES, so the two arrays must
 * stay in the same order, and PAGE_FILES must be at least as long as helpItems.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelmebex.common.adapter.HelpAdapter;
import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.webview.WebviewFragment;

/**
 * 彩票学堂
 */
public class LearnFragment extends FragmentBase implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	/**
	 * Kept as a field so onItemClick can read the text of the tapped row.
	 */
	private String[] helpItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		View view = inflater.inflate(AppResources.LayoutRes.list_page_1, container, false);
		helpItems = getResources().getStringArray(AppResources.ArrayRes.help_items);
		listView = (ListView) view.findViewById(AppResources.IdRes.list);
		HelpAdapter adapter = new HelpAdapter(container.getContext());
		adapter.setItems(helpItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// 标题
		setupTitle(view, "彩票学堂");
		
		// 初始化标题栏
    	applyImmersiveLayout(view);
		
		return view;
	}

	@Override
	public String getPageName() {
		return "lottery_school";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 官网静态页加载
		WebviewFragment.launch(helpItems[position], AppUtil.joinPaths(AppConfig.getInstance().staticBaseUrl, LotteryLinks.PAGE_FILES[position]), view.getContext());
	}
}
