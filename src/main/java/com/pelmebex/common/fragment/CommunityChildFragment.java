/*
 * Shows one community message list in a swipe-to-refresh RecyclerView, choosing the list kind from
 * the "type" argument and handing the views to a LiveMessageListAdapter, which loads and reloads
 * the data. When the host is MainActivity and it has a CommunityFragment, that fragment's base
 * fragment, loading dialog and float layout are also given to the adapter. A scroll listener shows
 * the activity's social intro view the first time the user scrolls back up after passing item 5,
 * and then stores a flag so it does not show again. The public methods let the parent pass
 * refresh, report and ad registration on to the adapter.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.EditView;
import com.pelmebex.doubleball.MainActivity;
import com.pelmebex.publish.PublishAction;

public class CommunityChildFragment extends Fragment {

	private RecyclerView listView;
	private LiveMessageListAdapter adapter;
	/**
	 * Read from the "type" argument; 109, 108 and 107 select the adapter's "new", "hot" and
	 * "hitlist" lists.
	 */
	private int type;
	/**
	 * Read only at the end of setupViews, so it must be set before the view is created; a later
	 * call does not reach the adapter.
	 */
	private PublishAction publishListener;
	/**
	 * Highest last-visible position seen while scrolling forward; 0 means there is no baseline
	 * yet, which turns the scroll-up check off.
	 */
	private int lastVisiblePosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				AppResources.LayoutRes.community_child_layout, container,
				false);
		Bundle b = getArguments();
		// Read before setupViews because the adapter choice depends on it.
		this.type = b.getInt("type");
		setupViews(root);
		return root;
	}

	private void setupViews(View root) {
		MainActivity ma = null;
		if (getActivity() instanceof MainActivity) {
			ma = (MainActivity) getActivity();
		}

		listView = (RecyclerView) root.findViewById(AppResources.IdRes.list);
		listView.setLayoutManager(new LinearLayoutManager(getContext()));
		SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) root
				.findViewById(AppResources.IdRes.refresh_layout);
		EditView editView = (EditView) root
				.findViewById(AppResources.IdRes.edit);
		TextView list_empty_des = (TextView) root
				.findViewById(AppResources.IdRes.list_empty_des);

		refreshLayout.setColorSchemeResources(AppResources.ColorRes.red1,
				AppResources.ColorRes.green1, AppResources.ColorRes.blue1);
		// Only these three values create an adapter; the "hitlist" one is built with an extra
		// false argument.
		if (type == 109) {
			adapter = new LiveMessageListAdapter(getActivity(), "new");
		} else if (type == 108) {
			adapter = new LiveMessageListAdapter(getActivity(), "hot");
		} else if (type == 107) {
			adapter = new LiveMessageListAdapter(getActivity(), "hitlist",
					false);
		}
		// Without MainActivity or its CommunityFragment, the loading dialog and float layout are
		// passed as null.
		if (ma != null) {
			CommunityFragment fragment = ma.getCommunityFragment();
			if (fragment != null) {
				adapter.setFragment(fragment.asFragmentBase());
				adapter.bindViews(listView, refreshLayout,
						fragment.getLoadingDialog(), editView,
						fragment.getFloatLayout(), list_empty_des);
			} else {
				adapter.bindViews(listView, refreshLayout, null, editView,
						null, list_empty_des);
			}
		} else {
			adapter.bindViews(listView, refreshLayout, null, editView, null,
					list_empty_des);
		}
		adapter.loadData();
		listView.setAdapter(adapter);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						adapter.reload();
					}
				});
		listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Once the intro has been shown this flag is stored as true, so every later scroll
				// returns here.
				boolean has_show_social_introduce = PreferenceHelper
						.getInstance().getBooleanOrDefault(
								"has_show_social_introduce", false);
				if (has_show_social_introduce) {
					return;
				}

				if (listView.getLayoutManager() != null
						&& listView.getLayoutManager() instanceof LinearLayoutManager) {
					int visiblePosition = ((LinearLayoutManager) listView
							.getLayoutManager()).findLastVisibleItemPosition();
					// Example: scrolling down until item 8 is last visible stores 8; scrolling
					// back so that item 7 is last gives 7 < 8 and 8 > 5, so the intro shows. With
					// a baseline of 4, a drop to 3 fails the > 5 test, and the else branch lowers
					// the baseline to 3.
					if (lastVisiblePosition != 0 && visiblePosition < lastVisiblePosition
							&& lastVisiblePosition > 5) {
                        // 向下滚动
						if (getActivity() != null && getActivity() instanceof MainActivity) {
							((MainActivity) getActivity()).getSocialIntroView()
									.setVisibility(View.VISIBLE);
							PreferenceHelper.getInstance().putBoolean("has_show_social_introduce", true);
						}
					} else {
						lastVisiblePosition = visiblePosition;
					}
				}
			}
		});
		// Passes the field's current value, which is null if setPublishListener was not called
		// first.
		adapter.setErrorClickListener(publishListener);
	}

	/**
	 * The null checks allow a call before onCreateView has built the list and adapter.
	 */
	public void registerAds() {
		if (listView != null) {
			AdManager.getInstance().setRecyclerView(listView);
		}
		if (adapter != null) {
			AdManager.getInstance().setAdListener(adapter);
		}
	}

	public void refreshData() {
		if (adapter != null) {
			adapter.reload();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			// Syncs the adapter's like state again each time the fragment resumes.
			adapter.refreshLikeState();
		}
	}

	public void resetScrollPosition() {
		// Back to 0, so the scroll-up check waits for a new baseline.
		lastVisiblePosition = 0;
	}

	public void setReported(String mid, boolean has_report) {
		if (adapter != null) {
			adapter.setReported(mid, has_report);
		}
	}

	/**
	 * persistList runs first; the list scrolls to the top only when asked and only once the view
	 * exists.
	 */
	public void refreshList(boolean scrollToTop) {
		if (adapter != null) {
			adapter.persistList();
		}
		if (listView != null && scrollToTop) {
			listView.scrollToPosition(0);
		}
	}

	public void setPublishListener(PublishAction publishListener) {
		this.publishListener = publishListener;
	}

	public void notifyDataChanged() {
		if (adapter != null) {
			adapter.persistList();
		}
	}
}
