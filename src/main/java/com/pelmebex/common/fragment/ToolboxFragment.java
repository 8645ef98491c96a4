package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginActivity;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class ToolboxFragment extends FragmentBase {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.gridlist_page_1, container, false);
		// May be null when the "data" argument is absent. removeExcluded then leaves the list
		// unchanged.
		String[] toolboxes = getArguments().getStringArray("data");
		recyclerView = (RecyclerView)view.findViewById(IdRes.grid);
		GridLayoutManager lm = new GridLayoutManager(getActivity(), 3);
		recyclerView.setLayoutManager(lm);
		recyclerView.setBackgroundColor(0xFFF4F5F5);
		ToolboxAdapter adapter = new ToolboxAdapter();
		// A copy of the shared AppConfig list, so removeExcluded and the null padding
		// do not change it for other users or later openings of the screen.
		ArrayList<ItemConfig> menuItems = new ArrayList<ItemConfig>(AppConfig.getInstance().menuItems);
		// Filtering happens before setData, so the padding is counted from the filtered size and
		// still fills exactly the last row.
		removeExcluded(menuItems, toolboxes);
		adapter.setData(menuItems, 3);
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		setupTitle(view, "日彩工具箱");
		applyImmersiveLayout(view);
		return view;
	}

	class ToolboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		ArrayList<ItemConfig> items;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View baseItemView = LayoutInflater.from(parent.getContext()).inflate(
					LayoutRes.toolbox_entry, parent, false);
			return new ToolboxViewHolder(baseItemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final ItemConfig item = items.get(position);
			// Null padding cells get no text, icon or listener.
			if (item != null) {
				ToolboxViewHolder toolboxViewHolder = (ToolboxViewHolder)holder;
				toolboxViewHolder.titleView.setText(item.name);
				toolboxViewHolder.descriptionView.setText(item.description);
				// Unlike ToolCaseFragment, there is no resource-id fallback; the icon comes only
				// from iconUrl.
				toolboxViewHolder.iconView.setImageUrl(item.iconUrl, com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());
				toolboxViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (item != null) {
							boolean isClickSuccess = false;
							String url = item.link;
							if (url.startsWith("http://")) {
								isClickSuccess = true;
								FragmentSpec spec = WebviewFragment.buildSpec(url, item.name, true, true, false, true)
										.putBoolean("ksenfp_c0032_", true);
								TabHostActivity.startWithFragmentSpec(getActivity(), spec);
							} else if (url.startsWith("s://")) {
								String code = url.substring(4);
								if ("kaijiangzhibo".equals(code)) {
									isClickSuccess = true;
									TabHostActivity.startWithFragmentSpec(getContext(),
											WebviewFragment.buildSpec(LotteryLinks.getLiveUrl("shuangseqiu"), item.name, true,
													true, false, false).putBoolean("ksenfp_c0032_", true));
								} else if ("haomatuijian".equals(code)) {
									isClickSuccess = true;
									TabHostActivity.startWithFragment(getContext(),
											RecommendationFragment.class, null);
								} else if ("xuetang".equals(code)) {
									isClickSuccess = true;
									TabHostActivity.startWithFragment(getContext(),
											LearnFragment.class, null);
								} else if ("haomachaxun".equals(code)) {
									isClickSuccess = true;
									FragmentSpec spec = WebviewFragment.buildSpec(
											ApiRequester.getInstance().getWebLoginUrl("/static/search_number.html"),
											"加载中...", true, true, true,
											false).setAnimated(false).putBoolean("ksenfp_c0032_", true)
									.putBoolean("KUWTAST_c0032_", true);
									// Logged-out users reach the number lookup page through
									// LoginActivity with the same spec; logged-in users open it
									// directly.
									if (!User.isLoggedIn()) {
										LoginActivity.startWithFragmentSpec(getContext(), spec);
									} else {
										TabHostActivity.startWithFragmentSpec(getActivity(), spec);
									}
								} else if ("jiuzhuan".equals(code)) {
									isClickSuccess = true;
									TabHostActivity.startWithFragment(getActivity(),
											NineRingFragment.class, null);
								}
							}
							// An unrecognised code or prefix leaves isClickSuccess false, which
							// shows the toast instead of tracking.
							if (isClickSuccess) {
								CommonBase.trackEvent("GONGJUXIANG_DIANJI", "name",
										item.name, getContext());
							} else {
								AppUtil.showToast("应用版本太低，请到应用商店升级到最新版本。", getContext());
							}
						}
					}

				});

			}
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		/**
		 * Pads the list in place with nulls up to a multiple of spanCount. For example, 5 items
		 * with spanCount 3 gives 5 % 3 = 2, so 1 null is added, making 6.
		 */
		public void setData(ArrayList<ItemConfig> items, int spanCount) {
			this.items = items;
			if (this.items.size() % spanCount != 0) {
				int nullCount = spanCount - this.items.size() % spanCount;
				for (int i = 0; i < nullCount; i++) {
					this.items.add(null);
				}
			}
		}

		private class ToolboxViewHolder extends RecyclerView.ViewHolder {

			View itemView;
			TextView titleView;
			TextView descriptionView;
			NetworkImageView iconView;

			public ToolboxViewHolder(View itemView) {
				super(itemView);

				this.itemView = itemView;
				titleView = (TextView)itemView.findViewById(IdRes.title);
				descriptionView = (TextView)itemView.findViewById(IdRes.description);
				iconView = (NetworkImageView)itemView.findViewById(IdRes.icon);
			}
		}

	}

	private RecyclerView recyclerView;

	@Override
	public String getPageName() {
		return "toolbox";
	}

	/**
	 * Walks backwards so that removing index i never shifts an entry that has not yet been
	 * visited. An entry is removed when any string in toolboxes contains its name as a substring;
	 * for example, the string "abc,def" removes items named "abc", "def" or "bc". Null entries are
	 * kept, and either argument being null makes this a no-op.
	 */
	private void removeExcluded(ArrayList<ItemConfig> menuItems, String[] toolboxes) {
		if (menuItems != null && toolboxes != null) {
			for (int i = menuItems.size() - 1; i >= 0; i--) {
				ItemConfig itemConfig = menuItems.get(i);
				if (itemConfig != null) {
					for (String item : toolboxes) {
						if (item.contains(itemConfig.name)) {
							menuItems.remove(i);
							break;
						}
					}
				}
			}
		}
	}

}
