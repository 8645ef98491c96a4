// Stand-in for the WeChat OpenSDK (com.tencent.mm.sdk), which no registry serves: a request to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
