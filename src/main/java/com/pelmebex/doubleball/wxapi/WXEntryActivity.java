/*
 * Receives WeChat SDK callbacks: the API from WXApiManager parses the launching intent and reports
 * back through onReq and onResp. A response is forwarded to the static
 * LotteryConfigLoader.wxRespListener, which is used once and then cleared, and the activity
 * finishes after each response. Requests are ignored.
 */
package com.pelmebex.doubleball.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.WxRespListener;
import com.pelmebex.share.WXApiManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtils.debug("wexin", "WXEntryActivity onNewIntent");
		IWXAPI api = WXApiManager.getInstance().getApi(this);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtils.debug("wexin", "WXEntryActivity onCreate");
		IWXAPI api = WXApiManager.getInstance().getApi(this);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onResume() {
		LogUtils.debug("wexin", "WXEntryActivity onResume");
		super.onResume();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WxRespListener l = LotteryConfigLoader.wxRespListener;
		LogUtils.debug("wexin", "WXEntryActivity onResp " + resp
				+ ", with custom listener " + l);
		if (l == null) {
			finish();
		} else {
			// Any throwable from the listener is caught, so the activity still finishes and the
			// listener is still cleared.
			try {
				l.onResp(resp);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			finish();

			// clear the listener after it has handled the response
			LotteryConfigLoader.wxRespListener = null;
		}
	}
}
