package com.pelmebex.push.message;

import org.json.JSONObject;

/**
 * type 2：文本通知，url 为空时打开应用，否则打开网页
 */
public class TextPushMessage extends PushMessageBase {
    public String title;
    public String text;
    public String ticker;
    public String url;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        title = json.optString("title");
        text = json.optString("text");
        ticker = json.optString("ticker", text);
        url = json.optString("url");
    }
}
