package com.pelmebex.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.webview.WebviewFragment;

import mango.common.navigation.HostActivitySpec;
import mango.common.navigation.TabHostActivity;

/**
 * 打开 url 网页；NEED_SSID 时带上当前用户的 sid，NEED_APPFLAG 时带上 app_flag
 */
public class WebViewActivity extends TabHostActivity {

	@Override
	protected HostActivitySpec getDefaultSpec() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		if (intent.getBooleanExtra("NEED_SSID", false) && User.getCurrent() != null) {
			url = AppUtil.appendQueryParams(url, "sid", User.getCurrent().sessionId);
		}
		if (intent.getBooleanExtra("NEED_APPFLAG", false)) {
			url = AppUtil.appendQueryParams(url, "app_flag", SysInfo.appFlag);
		}
		String title = intent.getStringExtra("title");
		HostActivitySpec spec = new HostActivitySpec(null);
		spec.fragmentSpecs.add(WebviewFragment.buildDefaultSpec(url, TextUtils.isEmpty(title) ? "" : title));
		return spec;
	}
}
