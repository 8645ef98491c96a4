/*
 * Shows the user's favourite experts as a paged list that loads more on demand. The inner adapter
 * asks FavoriteRankApi for the page after the last id it has seen, appends each page as it
 * arrives, and marks the end of data on a short page or on an error. Tapping a row opens that
 * expert's page behind a login check.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.api.FavoriteRankApi;
import com.pelmebex.login.api.MasterItem;

import java.util.ArrayList;

public class FavouriteFragment extends FragmentBase {

	private LoginManager loginManager;

	private FavoriteRankApi specialistRequest;
	
	private View rootView;
	/**
	 * Becomes true on the first non-empty page and then stays true. The no-result hint is
	 * therefore shown only while every page received so far has been empty.
	 */
	private boolean hasResult = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.favourite_specialist_fragment, container, false);
		loginManager = LoginManager.getInstance();
		specialistRequest = new FavoriteRankApi(loginManager);
		setupTitle(rootView, "收藏专家列表");

		ListView listView = (ListView) rootView.findViewById(IdRes.list);
		SpecialistListAdapter adapter = new SpecialistListAdapter();
		listView.setAdapter(adapter);

		// Starts the first request while lastId is still 0.
		adapter.loadMore();
		return rootView;
	}
	
	@Override
	public String getPageName() {
		return "favourite_specialist";
	}

	class SpecialistListAdapter extends LoadMoreAdapter implements ResponseListener {

		/**
		 * The paging cursor. It is 0 for the first request, then the id of the last item on the
		 * previous full page.
		 */
		private int lastId = 0;

		@Override
		public void loadData() {
			// The reply comes back to this adapter through onSuccess or onError.
			specialistRequest.loadFavorites(1001, lastId, this);
		}

		@Override
		public View getContentView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so the recycled convertView passed in is not
			// reused.
			convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_entry_favourite, parent, false);
			final MasterItem item  = (MasterItem) getItem(position);

			HeadPortraitView icon = (HeadPortraitView) convertView.findViewById(IdRes.icon);
			// A vTag equal to 1 turns on the portrait's boolean option.
			icon.setPortrait(item.icon, item.vTag == 1);

			AppUtil.setTextIfNotEmpty(convertView.findViewById(IdRes.username), item.name);
			AppUtil.setTextIfNotEmpty(convertView.findViewById(IdRes.views), Integer.toString(item.views));
			AppUtil.setTextIfNotEmpty(convertView.findViewById(IdRes.ups), Integer.toString(item.ups));
			AppUtil.setTextIfNotEmpty(convertView.findViewById(IdRes.favs), Integer.toString(item.favs));
			TextView messageView = (TextView) convertView.findViewById(IdRes.message);
			messageView.setText(Html.fromHtml(item.message));
			convertView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SpecialistActivity.class);
					intent.putExtra("config", SpecialistActivity.createConfig("" + item.masterId, item.icon, item.name, 0));
					// The intent is handed to the login manager, which decides whether the
					// activity opens now or after login.
					LoginManager.getInstance().requireLoginForIntent(getContext(), intent);
				}
			});

			return convertView;
		}

		@Override
		public void onSuccess(int resultCode, Object reuslt, Object param) {
			ArrayList<MasterItem> items = (ArrayList<MasterItem>) reuslt;
			if (items.size() > 0) {
				hasResult = true;
			}
			if (!hasResult) {
				((TextView)rootView.findViewById(IdRes.no_result)).setVisibility(View.VISIBLE);
			}
			// A page with fewer than 10 items is taken as the last one. For example, 7 items stop
			// paging, while exactly 10 items set lastId to the tenth item's id and leave more
			// pages possible.
			if (items.size() < 10) {
				setHasMore(false);
			} else {
				lastId = items.get(items.size() - 1).id;
			}
			// The page is appended even when it is empty, after the paging state has been updated.
			appendData(items);
		}

		@Override
		public boolean onError(int resultCode, Object reuslt, Object param) {
			// An error marks that there is no more data for this adapter, and the user is shown a
			// retry-later toast.
			setHasMore(false);
			AppUtil.showToast("未成功获取数据, 请稍后重试", getContext());
			return true;
		}
	}
}
