package com.pelmebex.activity;

import com.pelmebex.common.fragment.WebviewForPayFragment;

import mango.common.navigation.HostActivitySpec;
import mango.common.navigation.TabHostActivity;

/**
 * 打开带支付功能的网页（url），如预测统计的付费页
 */
public class WebViewForPayActivity extends TabHostActivity {

	@Override
	protected HostActivitySpec getDefaultSpec() {
		HostActivitySpec spec = new HostActivitySpec(null);
		spec.fragmentSpecs.add(WebviewForPayFragment.createSpec(getIntent().getStringExtra("url"),
				getIntent().getStringExtra("title"), false, false, true, false));
		return spec;
	}
}
