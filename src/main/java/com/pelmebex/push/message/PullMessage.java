package com.pelmebex.push.message;

import org.json.JSONObject;

/**
 * type 99997：让客户端轮询 url2，直到拿到 key 为 expectedKey 的消息
 */
public class PullMessage extends PushMessageBase {
    public String expectedKey;
    public String url2;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        expectedKey = json.optString("expected_key");
        url2 = json.optString("url2");
    }
}
