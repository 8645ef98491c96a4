package com.pelmebex.push.message;

import org.json.JSONObject;

/**
 * type 99996：在后台访问一次 url
 */
public class UrlVisitMessage extends PushMessageBase {
    public String url;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        url = json.optString("url");
    }
}
