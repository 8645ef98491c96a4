package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources.ColorRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.lottery.Lottery.LotteryType;
import com.pelmebex.rank.RankLandingFragment;
import com.pelmebex.rank.TopRankFragment;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class ToolCaseFragment extends FragmentBase {

	/**
	 * Static, so the value from the most recent onCreateView is shared by every instance.
	 * Bundle.getBoolean gives false when isShowBack is absent, which hides the back button.
	 */
	public static boolean showBack = true;
	/**
	 * Read from the lotterykey argument and forwarded to several destination fragments by the
	 * click handler.
	 */
	private String lotteryKey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are required. Without them getArguments() returns null and this line throws.
		lotteryKey = getArguments().getString("lotterykey");
		showBack = getArguments().getBoolean("isShowBack");
		View view = inflater.inflate(LayoutRes.gridlist_page_3, container, false);
		recyclerView = (RecyclerView)view.findViewById(IdRes.grid);
		GridLayoutManager lm = new GridLayoutManager(getActivity(), 3);
		ImageView back = (ImageView)view.findViewById(IdRes.page_header_back_btn);
		recyclerView.setLayoutManager(lm);
		recyclerView.setBackgroundColor(0xFFF4F5F5);
		ToolCaseAdapter adapter = new ToolCaseAdapter();
		// An unchecked cast of the serialized list. If tool_case_data is missing, setData is
		// skipped and getItemCount returns 0, leaving the grid empty.
		ArrayList<ItemConfig> menuItems = (ArrayList<ItemConfig>)getArguments().getSerializable("tool_case_data");
		if (menuItems != null) {
			// spanCount 3 matches the GridLayoutManager column count, so the padding fills exactly
			// the last row.
			adapter.setData(menuItems, 3);
		}
		if (!showBack) {
			back.setVisibility(View.GONE);
		}
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		setupTitle(view, "工具箱");
		applyImmersiveLayout(view);
		return view;
	}

	/**
	 * Binds each ItemConfig to a toolbox_entry cell and attaches a click listener that dispatches
	 * on the item's link.
	 */
	class ToolCaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		ArrayList<ItemConfig> items;

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View baseItemView = LayoutInflater.from(parent.getContext()).inflate(
					LayoutRes.toolbox_entry, parent, false);
			return new ToolCaseViewHolder(baseItemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Padding entries are non-null empty ItemConfig objects, so they pass this check. The
			// check only skips nulls already present in the list.
			final ItemConfig item = items.get(position);
			if (item != null) {
				ToolCaseViewHolder toolCaseViewHolder = (ToolCaseViewHolder)holder;
				toolCaseViewHolder.titleView.setText(item.name);
				toolCaseViewHolder.descriptionView.setText(item.description);
				// Icon precedence is the remote iconUrl first, then the local iconResId, and
				// otherwise a transparent color resource so the cell shows no image.
				if (item.iconUrl != null) {
					toolCaseViewHolder.iconView.setImageUrl(item.iconUrl, com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());
				} else if (item.iconResId != 0) {
					toolCaseViewHolder.iconView.setImageResource(item.iconResId);
				} else {
					toolCaseViewHolder.iconView.setImageResource(ColorRes.transparent);
				}
				toolCaseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (item != null) {
							boolean isClickSuccess = false;
							String url = item.link;
							// A null link skips every branch and reaches the else that marks the
							// tap as handled. The tap is still tracked but opens nothing.
							if (url != null) {
								// The "http" prefix covers both http and https links.
								if (url.startsWith("http")) {
									isClickSuccess = true;
									FragmentSpec spec = WebviewFragment.buildSpec(url, item.name, true, true, false, true)
											.putBoolean("ksenfp_c0032_", true);
									TabHostActivity.startWithFragmentSpec(getContext(), spec);
								} else if (url.startsWith("s://")) {
									String code = url.substring(4);
									// Codes are compared exactly. A code that matches no branch
									// leaves isClickSuccess false and leads to the upgrade toast.
									if ("kaijiangzhibo".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragmentSpec(getContext(),
												WebviewFragment.buildSpec(LotteryLinks.getLiveUrl("shuangseqiu"), item.name, true,
														true, false, false).putBoolean("ksenfp_c0032_", true));
									} else if ("haomatuijian".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragmentSpec(getContext(),
												new FragmentSpec(RecommendationFragment.class)
														.putString("lotterykey", lotteryKey));
									} else if ("xuetang".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragment(getContext(),
												LearnFragment.class, null);
									} else if ("haomachaxun".equals(code)) {
										isClickSuccess = true;
									FragmentSpec spec = WebviewFragment.buildSpec(
												ApiRequester.getInstance().getWebLoginUrl("/static/search_number.html"),
												"加载中...", true, true,
												true, false).setAnimated(false).putBoolean("ksenfp_c0032_", true)
										.putBoolean("KUWTAST_c0032_", true);
										// The number lookup page is built with the same spec
										// either way. Logged-out users are sent through
										// LoginActivity with it; logged-in users open it directly
										// in TabHostActivity.
										if (!User.isLoggedIn()) {
											LoginActivity.startWithFragmentSpec(getContext(), spec);
										} else {
											TabHostActivity.startWithFragmentSpec(getContext(), spec);
										}
									} else if ("jiuzhuan".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragment(getContext(),
												NineRingFragment.class, null);
									} else if ("jiangjinjisuanqi".equals(code)) {
										isClickSuccess = true;
										WebviewFragment.launch("奖金计算器",
												LotteryLinks.getBonusCalculateUrl(lotteryKey), getActivity());
									} else if ("gerenzhongxin".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(
												MyZoneFragment.class).putBoolean("isShowTitlebar", false).putBoolean("ik_need_btn_back", true));
									} else if ("haomatuijian".equals(code)) {
										isClickSuccess = true;
										Bundle arg = new Bundle();
										arg.putString("lotterykey", lotteryKey);
										TabHostActivity.startWithFragment(getActivity(),
												RecommendationFragment.class, arg);
									} else if ("haomadna".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(
												NumberCreateDNAFragment.class).putString("lottery_key", lotteryKey));
									} else if ("paihangbang".equals(code)) {
										isClickSuccess = true;
										TopRankFragment.launch(getActivity(), 0);
									} else if ("zixunjiqiao".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragment(getActivity(),
												NewsFragment.class, NewsFragment.createArguments(lotteryKey));
									} else if ("xuanhaodaquan".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragment(getActivity(),
												SelectionListFragment.class, null);
									} else if ("haomaku".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(
												MyNums2Fragment.class).putString("lottery_key", lotteryKey));
									} else if ("zoushitu".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragment(getActivity(), TrendListFragment.class,
												null);
									} else if ("xuanhaosuoshui".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(
												NumberSelectionMainFragment.class).putString("lottery_key", lotteryKey));
									} else if ("paihangyuce".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(
												RankLandingFragment.class).putString("belong_model", "shuangseqiu"));
									} else if ("shequ".equals(code)) {
										isClickSuccess = true;
										TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(
												CommunityFragment.class));
									} else if ("kaijiang".equals(code)) {
										// Opens the lottery home fragment ordered by the
										// shuangseqiu code from TrendUtil, with the logo flag set
										// to false.
										isClickSuccess = true;
										TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(
												LotteryHomeFragment.class).putString("order",
														TrendUtil.getCode(LotteryType.SHUANGSEQIU)).putBoolean(
																"logo", false));
									} else if ("duobao-gooddetail".equals(code)) {
										isClickSuccess = true;
										// Unlike the other codes, this one leaves the fragment
										// navigation and starts a separate activity through an
										// intent.
										launchGoodDetail();
									}
								}
							} else {
								isClickSuccess = true;
							}
							// Only handled taps are reported to CommonBase, with the item name as
							// the event value.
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

		/**
		 * Starts the target by implicit intent action rather than by class, with a fixed goods
		 * sale id of 31 sent as a string. If no activity handles the action, startActivity throws
		 * ActivityNotFoundException.
		 */
		private void launchGoodDetail() {
			Intent intent = new Intent();
			intent.setAction("com.pelmebex.daletou.gooddetail");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("goodsSaleId", String.valueOf(31));
			intent.putExtra("isAddBuy", true);
			intent.putExtra("isShowBuyDialog", false);
			intent.putExtra("flag", "out");
			getActivity().startActivity(intent);
		}

		@Override
		public int getItemCount() {
			// Guards against setData never having been called because the argument list was
			// missing.
			return items == null ? 0 : items.size();
		}

		/**
		 * Pads the given list in place up to a multiple of spanCount. For example, with 7 items
		 * and spanCount 3, 7 % 3 = 1, so 3 - 1 = 2 empty ItemConfig objects are added, giving 9.
		 * The caller's list is modified, and it must not be null.
		 */
		public void setData(ArrayList<ItemConfig> items, int spanCount) {
			this.items = items;
			if (this.items.size() % spanCount != 0) {
				int nullCount = spanCount - this.items.size() % spanCount;
				for (int i = 0; i < nullCount; i++) {
					this.items.add(new ItemConfig());
				}
			}
		}

		/**
		 * Caches the title, description and icon views of one toolbox_entry cell so binding skips
		 * repeated lookups.
		 */
		private class ToolCaseViewHolder extends RecyclerView.ViewHolder {

			View itemView;
			TextView titleView;
			TextView descriptionView;
			NetworkImageView iconView;

			public ToolCaseViewHolder(View itemView) {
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
		return "tool_box";
	}

}
