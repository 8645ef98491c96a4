package com.pelmebex.common.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.PersistentStringList;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.view.dragsortlistview.DragSortListView;

import java.util.ArrayList;

/**
 * Lets the user reorder or delete followed lotteries by drag and swipe, keeping the persisted key
 * list and the shown names in the same order.
 */
public class CustomAttentionFragment extends FragmentBase {

	private PersistentStringList attentionStore = new PersistentStringList();

	private DragSortListView listView;

	private ArrayAdapter<String> adapter;

	private ArrayList<String> shownKeys = new ArrayList<String>();
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.fragment_custom_attention, container, false);
		listView = (DragSortListView) rootView.findViewById(IdRes.list);

		listView.setDropListener(dropListener);
		listView.setRemoveListener(removeListener);
		listView.setDividerHeight(2);

		loadAttentionList();
		EventLogger.logEvent("ADD_FAV", container.getContext());
		return rootView;
	}
	
	@Override
	public String getPageName() {
		return "custom_follow";
	}

	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// The item is read before the move so the adapter can be updated by value; the store
			// move uses the store positions of the shown keys, since the store may hold more keys.
			String str = adapter.getItem(from);
			attentionStore.move(attentionStore.getItems().indexOf(shownKeys.get(from)), attentionStore.getItems().indexOf(shownKeys.get(to)));
			shownKeys.add(to, shownKeys.remove(from));
			adapter.remove(str);
			adapter.insert(str, to);
		}
	};

	private DragSortListView.RemoveListener removeListener = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// The store is trimmed at the position of the shown key, which may differ from the
			// adapter index when some stored keys have no shown name.
			attentionStore.removeAt(attentionStore.getItems().indexOf(shownKeys.remove(which)));
			adapter.remove(adapter.getItem(which));
		}
	};

	private void loadAttentionList() {
		attentionStore.setStorageKey("_vct_attention");
		attentionStore.setMaxSize(-1);
		attentionStore.load();

		ArrayList<String> names = new ArrayList<String>();
		shownKeys.clear();
		for (String key : attentionStore.getItems()) {
			LotteryItem lotteryItem = LotteryConfigLoader.lotteryItems.get(key);
			// Keys with no loaded config or no latest result are skipped, so the adapter can hold
			// fewer rows than the store; shownKeys maps each row back to its stored key.
			if (lotteryItem != null && lotteryItem.latestResult != null && lotteryItem.latestResult.config != null) {
				names.add(lotteryItem.latestResult.config.lotteryName);
				shownKeys.add(key);
			}
		}

		adapter = new ArrayAdapter<String>(getActivity(),
				LayoutRes.list_drag_sort_item_layout, IdRes.text, names);
		// Called once by hand, because the observer registered below fires only on later changes.
		updateEmptyState();
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateEmptyState();
			}
		});
		listView.setAdapter(adapter);
		
	}
	
	private void updateEmptyState() {
		// An empty list hides the list and its tip and shows the empty description instead.
		if (adapter.getCount() <= 0) {
			AppUtil.setVisibilityAll(View.GONE, rootView.findViewById(IdRes.tip));
			AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(IdRes.list_empty_des));
			AppUtil.setVisibilityAll(View.GONE, rootView.findViewById(IdRes.list));
		} else {
			AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(IdRes.tip));
			AppUtil.setVisibilityAll(View.GONE, rootView.findViewById(IdRes.list_empty_des));
			AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(IdRes.list));
		}
	}
}
