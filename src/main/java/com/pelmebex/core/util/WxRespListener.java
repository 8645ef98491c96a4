/*
 * Callback for a WeChat SDK BaseResp, delivered through its single onResp method.
 */
package com.pelmebex.core.util;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface WxRespListener {
	public void onResp(BaseResp baseResp);
}
