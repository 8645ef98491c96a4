package com.pelmebex.push.message;

import org.json.JSONObject;

/**
 * type 4：功能通知，点击以 ACTION_VIEW 打开 url（可为应用内深链接）
 */
public class FunctionNotificationMessage extends PushMessageBase {
    public String title;
    public String content;
    public String url;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        title = json.optString("title");
        content = json.optString("content");
        url = json.optString("url");
    }
}
