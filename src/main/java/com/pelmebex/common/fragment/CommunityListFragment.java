/*
 * Shows one community list in a RecyclerView with pull-to-refresh, with the list kind taken from
 * the "type" argument. onCreateView reads the type, then initViews creates the adapter, binds it
 * to the list, refresh, edit and empty-text views, and starts the first load. The refresh gesture
 * later calls reload on the same adapter. registerAds hands the list and adapter to the shared
 * AdManager, and onResume repeats that and refreshes like state each time the page comes back.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.ads.AdManager;
import com.pelmebex.common.adapter.LiveMessageListAdapter;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.view.EditView;

/**
 * @desc ：社区查询中列表展示页面
 * 
 */
public class CommunityListFragment extends FragmentBase {

	/*************************** View ****************************/	
	private RecyclerView listView;	 		//列表视图
	
	/*************************** variable-local ****************************/	
	private LiveMessageListAdapter noticeAdapter;
	
	private int listType;    						//列表类型
	
	/***************************************view-main********************************************/


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(AppResources.LayoutRes.community_list_layout, container, false);
		// The "type" argument decides the title, the page name and the adapter, and 301 (the
		// notice list) is the only value recognised below.
		listType = getArguments().getInt("type");
		initViews(mainView);
		return mainView;
	}

    @Override
    public String getPageName() {
        // The page name is defined only for the notice list (type 301), and every other type
        // reports null.
        if (listType == 301)
            return "social_notice";
        return null;
    }

    private void initViews(View mainView) {
		if (listType == 301)
		    setupTitle(mainView, "社区公告");
		
		listView = (RecyclerView) mainView.findViewById(AppResources.IdRes.list);
		listView.setLayoutManager(new LinearLayoutManager(getContext()));

        SwipeRefreshLayout mLayout = (SwipeRefreshLayout) mainView.findViewById(AppResources.IdRes.refresh_layout);
		EditView editView = (EditView)mainView.findViewById(AppResources.IdRes.edit);
		TextView listEmptyView = (TextView) mainView.findViewById(AppResources.IdRes.list_empty_des);
		// 设置刷新控件颜色
        mLayout.setColorSchemeResources(AppResources.ColorRes.red1, AppResources.ColorRes.green1, AppResources.ColorRes.blue1);
		// The adapter is created only for type 301, with the "notice" key, and it has to exist
		// before bindViews and loadData below.
		if (listType == 301)
			noticeAdapter = new LiveMessageListAdapter(getActivity(),"notice",false);

		// bindViews runs before loadData, so the adapter already has its views when loading
		// starts.
		noticeAdapter.bindViews(listView,mLayout,null,editView,null,listEmptyView);
		// 开始执行数据的加载
		noticeAdapter.loadData();

		listView.setAdapter(noticeAdapter);
		//下拉刷新
        mLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				noticeAdapter.reload();
			}
		});
		
	}

	/**
	 * 注册相应的广告监听
	 */
	public void registerAds() {
		// The null checks make this do nothing for any part onCreateView has not built yet;
		// otherwise it points the shared AdManager instance at this page's list and adapter.
		if(listView!=null){
			AdManager.getInstance().setRecyclerView(listView);
		}
		if(noticeAdapter!=null){
			AdManager.getInstance().setAdListener(noticeAdapter);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		this.registerAds();
		// This runs on every resume, so like state is refreshed each time the page becomes visible
		// again.
		if(noticeAdapter!=null){
			noticeAdapter.refreshLikeState();
		}
	}


}
