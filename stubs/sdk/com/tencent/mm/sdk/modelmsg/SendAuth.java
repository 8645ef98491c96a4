// Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk), which no registry serves: the sign-in request and answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {
        public String scope;
    }

    public static class Resp extends BaseResp {
        /** The authorisation code WeChat hands back on ERR_OK. */
        public String code;
    }
}
