/*
 * Hands the launching intent to the API from WXApiManager, which reports back through onReq and
 * onResp on this activity. onResp gives the response to the listener stored in the static
 * LotteryConfigLoader field, which lets other code wait for one WeChat result.
 */
package com.renronia.predict.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmebex.share.WXApiManager;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.WxRespListener;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat SDK callbacks and forwards each response to the listener held in
 * LotteryConfigLoader.wxRespListener, then closes itself.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.debug("wexin", "WXEntryActivity onNewIntent");
        WXApiManager.getInstance().getApi(this).handleIntent(getIntent(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.debug("wexin", "WXEntryActivity onCreate");
        // Passes the launching intent to the SDK API with this activity as the handler, so a
        // response arrives through onResp below.
        WXApiManager.getInstance().getApi(this).handleIntent(getIntent(), this);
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
        WxRespListener listener = LotteryConfigLoader.wxRespListener;
        LogUtils.debug("wexin", "WXEntryActivity onResp " + resp
                + ", with custom listener " + listener);
        // With no listener set, the response is only logged, and this method neither finishes the
        // activity nor clears anything.
        if (listener != null) {
            // A listener that throws is caught here, so the finish and the reset below still run.
            try {
                listener.onResp(resp);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            finish();
            // Clearing the static field means each listener serves one response; the next request
            // must set a listener again.
            LotteryConfigLoader.wxRespListener = null;
        }
    }
}
