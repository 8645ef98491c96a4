/*
 * A ListView that asks its callback for more rows whenever a scroll comes to rest anywhere but the
 * very top. It listens to its own scroll events, remembers the first visible position, and keeps
 * an empty footer TextView that is hidden while every row fits on screen; setFootViewText labels
 * that footer.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 上拉加载更多的list
 */
public class MyPullUpListView extends ListView implements AbsListView.OnScrollListener {

	private TextView footView = null;
	private PullUpCallBack callBack;// 加载更多的回调
	private int firstVisibleItem;// 第一个可见项的位置
	private Context context;

	public MyPullUpListView(Context context) {
		super(context);
		this.context = context;
		initScrollListener();
	}

	/**
	 * 初始化滚动监听
	 * */
	private void initScrollListener() {
		this.setOnScrollListener(this);
		this.setFooterDividersEnabled(false);
		footView = new TextView(context);
		// The footer counts in totalItemCount, so it is hidden only when it fits on screen
		// together with every row.
		this.addFooterView(footView);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动且不在第一项时加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& firstVisibleItem != 0) {
			// 回调
			callBack.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Kept for onScrollStateChanged, which fires later when scrolling stops.
		this.firstVisibleItem = firstVisibleItem;

		if (footView != null) {
			if (visibleItemCount == totalItemCount) {// footView不可见，全部显示
				footView.setVisibility(View.GONE);
			} else {
				footView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 设置MyPullUpListView的回调
	 * 
	 * */
	public void setMyPullUpListViewCallBack(PullUpCallBack pullUpCallBack) {
		this.callBack = pullUpCallBack;
	}

	/** 设置footView上的文字 */
	public void setFootViewText(String text) {
		this.footView.setText(text);
	}

	/**
	 * 上拉加载更多的回调接口
	 */
	public interface PullUpCallBack {
		/**
		 * 加载更多
		 */
		void onLoadMore();

	}

}
