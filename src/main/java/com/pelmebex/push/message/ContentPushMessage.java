package com.pelmebex.push.message;

import org.json.JSONObject;

/**
 * type 3：内容推送（资讯等），点击打开 url
 */
public class ContentPushMessage extends PushMessageBase {
    public String title;
    public String text;
    public String url;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        title = json.optString("title");
        text = json.optString("text");
        url = json.optString("url");
    }
}
