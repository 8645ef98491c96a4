/*
 * Debug screen that shows the current server hosts, debug flag, install and current channel,
 * version code and a dump of the online settings, and lets a tester repoint hosts and trigger
 * refreshes. onCreateView inflates the layout, shows the activity title and passes the view to
 * bindViews. bindViews fills the text views, wires every button to this fragment and keeps the
 * view in rootView so onClick can later read the host fields and redraw the hosts summary. The
 * host buttons write straight into the UrlBuilder and AppConfig singletons, so later requests
 * anywhere in the app use the new hosts until they are overwritten. The two ad buttons store a
 * boolean in CacheUtil under one key.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.OnlineSettings;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.SysInfo;

import mango.common.navigation.TabHostActivity;

/**
 * Acts as the click listener for all seven buttons wired in bindViews and tells them apart by view
 * id in onClick.
 */
public class SysInfoFragment extends FragmentBase implements View.OnClickListener {

	/**
	 * Set in bindViews. onClick relies on it to find the EditText fields and the hosts summary, so
	 * clicks only work after onCreateView has run.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.fragment_info, container, false);
		// The cast assumes the host is a TabHostActivity. Any other host activity throws
		// ClassCastException here.
		TabHostActivity ca = (TabHostActivity)getActivity();
		ca.setTitleVisible();
		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		rootView = view;

		// Spaces pad the labels so the four host values roughly line up. Both host branches of
		// onClick rebuild the same text.
		AppUtil.setTextIfNotEmpty(view.findViewById(IdRes.hosts), "hostS0:       "
				+ AppConfig.getInstance().s0Host + "\nhostUser:    "
				+ AppConfig.getInstance().userHost + "\nhostTrade:  "
				+ AppConfig.getInstance().tradeHost + "\nhostApi:      "
				+ AppConfig.getInstance().apiHost + "\n");
		AppUtil.setClickListenerById(view, IdRes.ok_btn, this);
		AppUtil.setClickListenerById(view, IdRes.all_btn, this);
		AppUtil.setClickListenerById(view, IdRes.update_adtest, this);
		AppUtil.setClickListenerById(view, IdRes.update_ad, this);
		AppUtil.setClickListenerById(view, IdRes.update_lottery_info, this);
		AppUtil.setClickListenerById(view, IdRes.update_setting, this);
		AppUtil.setClickListenerById(view, IdRes.restart_push_service, this);

		AppUtil.setTextIfNotEmpty(view.findViewById(IdRes.debugflag),
				Boolean.toString(SysInfo.debugMode));
		AppUtil.setTextIfNotEmpty(view.findViewById(IdRes.installedChannel),
				SysInfo.installChannel);
		AppUtil.setTextIfNotEmpty(view.findViewById(IdRes.channel),
				SysInfo.channel);
		AppUtil.setTextIfNotEmpty(view.findViewById(IdRes.version_code),
				Integer.toString(SysInfo.versionCode));
		// The dump is taken once, at inflation time. A later update_setting click does not redraw
		// it.
		AppUtil.setTextIfNotEmpty(view.findViewById(IdRes.dump),
				AppUtil.dumpObject(OnlineSettings.getInstance()));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.ok_btn) {
			// Both host branches set forceHttp on UrlBuilder before handing it the new host.
			UrlBuilder.getInstance().forceHttp = true;
			String hostname = ((EditText)rootView.findViewById(IdRes.hostname)).getText().toString();
			UrlBuilder.getInstance().setHost(hostname);
			AppConfig.getInstance().s0Host = hostname;
			AppConfig.getInstance().userHost = hostname;
			AppConfig.getInstance().tradeHost = hostname;
			AppConfig.getInstance().apiHost = hostname;
			// Redraws the summary from AppConfig so it shows the values just written.
			AppUtil.setTextIfNotEmpty(rootView.findViewById(IdRes.hosts), "hostS0:       "
					+ AppConfig.getInstance().s0Host + "\nhostUser:    "
					+ AppConfig.getInstance().userHost + "\nhostTrade:  "
					+ AppConfig.getInstance().tradeHost + "\nhostApi:      "
					+ AppConfig.getInstance().apiHost + "\n");

		} else if (id == IdRes.all_btn) {
			UrlBuilder.getInstance().forceHttp = true;
			// all_btn reads four separate fields. The hostname field feeds both UrlBuilder and
			// s0Host, and each other field feeds its matching AppConfig host. An empty field is
			// stored as an empty string.
			EditText hostname = ((EditText)rootView.findViewById(IdRes.hostname));
			EditText userHost = ((EditText)rootView.findViewById(IdRes.host_user));
			EditText tradeHost = ((EditText)rootView.findViewById(IdRes.host_trade));
			EditText apiHost = ((EditText)rootView.findViewById(IdRes.host_api));
			String hostString = hostname.getText().toString();
			UrlBuilder.getInstance().setHost(hostString);
			AppConfig.getInstance().s0Host = hostString;
			AppConfig.getInstance().userHost = userHost.getText().toString();
			AppConfig.getInstance().tradeHost = tradeHost.getText().toString();
			AppConfig.getInstance().apiHost = apiHost.getText().toString();
			AppUtil.setTextIfNotEmpty(rootView.findViewById(IdRes.hosts), "hostS0:       "
					+ AppConfig.getInstance().s0Host + "\nhostUser:    "
					+ AppConfig.getInstance().userHost + "\nhostTrade:  "
					+ AppConfig.getInstance().tradeHost + "\nhostApi:      "
					+ AppConfig.getInstance().apiHost + "\n");
		} else if (id == IdRes.update_setting) {
			// OnlineSettings decides from the context whether a refresh is actually needed.
			OnlineSettings.refreshIfNeeded(v.getContext());
		} else if (id == IdRes.update_lottery_info) {
			ApiRequester.getInstance().loadLotteryConfig(0, null, true);
		} else if (id == IdRes.restart_push_service) {
			// no action for this button
		} else if (id == IdRes.update_ad) {
			// update_ad stores false and update_adtest stores true under AD_INTERFACE_KEY. The
			// application context is used, so the stored value does not depend on this activity,
			// and the toast confirms which choice was made.
			CacheUtil.putBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "AD_INTERFACE_KEY", false);
			AppUtil.showToast("打开广告正式接口", getActivity());
		} else if (id == IdRes.update_adtest) {
			CacheUtil.putBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "AD_INTERFACE_KEY", true);
			AppUtil.showToast("打开广告测试接口", getActivity());
		}
	}

}
