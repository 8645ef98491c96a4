/*
 * Lists either the followers or the followed users of one user, chosen by the arguments that
 * start() packs into a bundle. When the list is for the current user, the user id from the
 * arguments is replaced with the current user's id. Loading is handed to a UserRelationAdapter,
 * which receives both the list view and the empty view; tapping the empty view asks the adapter to
 * refresh. With no network the adapter is never created, and an error dialog appears whose
 * dismissal closes the hosting activity.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.live.UserRelationAdapter;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.CommonDialog;

import mango.common.navigation.TabHostActivity;

/**
 * @ClassName	FansFollowFragment.java
 * @Description	粉丝或者关注页面
 * 
 */
public class FansFollowFragment extends FragmentBase {

	/**
	 * 用户id
	 */
	private String userId = "";

	/**
	 * 是否是自己
	 */
	private boolean isMe = false;

	/**
	 * 是否是粉丝
	 */
	private boolean isFans = true;
	
	private ListView listView;
	
	private TextView emptyView;
	
	/**
	 * The bundle keys written here must match the ones read in onCreateView. When isMe is true,
	 * the userId passed in is not used.
	 */
	public static void start(Context activity, boolean isFans, String userId, boolean isMe) {
		Bundle arguments = new Bundle();
		arguments.putBoolean("ik_is_fans", isFans);
		arguments.putString("ik_userid", userId);
		arguments.putBoolean("ik_is_me", isMe);
		TabHostActivity.startWithFragment(activity, FansFollowFragment.class, arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.fragment_master, container, false);
		
		isFans = getArguments().getBoolean("ik_is_fans");
		userId = getArguments().getString("ik_userid");
		isMe = getArguments().getBoolean("ik_is_me");
		// Requires a current user whenever isMe is set.
		if (isMe) {
			userId = User.getCurrent().id;
		}
		setupTitle(view, true == isFans ? "粉丝" : "关注");

		listView = (ListView) view.findViewById(IdRes.list);
		emptyView = (TextView) view.findViewById(IdRes.list_empty_des);
		// The network is checked only once, when the view is created. If the network comes back
		// later, the list is not built unless the page is opened again.
		if (!AppUtil.isNetworkAvailable(getActivity())) {
			showLoadErrorDialog();
		} else {
			final UserRelationAdapter adapter = new UserRelationAdapter(getActivity(), userId, isMe, isFans, 
					listView, emptyView);
			listView.setAdapter(adapter);

			emptyView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adapter.refresh();
				}
			});
			listView.setAdapter(adapter);
		}
		// The event is logged whether or not the list could be built.
		CommonBase.logEvent("MASTER_PRIOR", getActivity());
		return view;
	}

	@Override
	public String getPageName() {
		return "fans_follow";
	}
	
	private void showLoadErrorDialog() {
		CommonDialog dialog = CommonDialog.showDialog(getActivity(), "获取数据出错了", "请退出本页面并检查网络后重试", "知道了", true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				getActivity().finish();
			}
		});
	}
}
