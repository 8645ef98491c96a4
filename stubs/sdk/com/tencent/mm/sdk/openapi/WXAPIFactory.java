// Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk), which no registry serves. WeChat can never be reached
// through it: isWXAppInstalled() is false and sendReq() hands nothing over and returns false, so the app's own
// "WeChat not installed" paths run. handleIntent() reads an answer the way the SDK passes one to
// <package>.wxapi.WXEntryActivity (extras _wxapi_command_type, _wxapi_baseresp_errcode, ...), so a test that
// starts that activity with such extras drives the app's answer handling.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
    private static final int COMMAND_SENDAUTH = 1;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi();
    }

    private static class StandInApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey("_wxapi_command_type") || handler == null) {
                return false;
            }
            BaseResp resp;
            if (extras.getInt("_wxapi_command_type") == COMMAND_SENDAUTH) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = extras.getString("_wxapi_sendauth_resp_token");
                resp = authResp;
            } else {
                resp = new BaseResp();
            }
            resp.errCode = extras.getInt("_wxapi_baseresp_errcode");
            resp.errStr = extras.getString("_wxapi_baseresp_errstr");
            resp.transaction = extras.getString("_wxapi_baseresp_transaction");
            handler.onResp(resp);
            return true;
        }
    }
}
