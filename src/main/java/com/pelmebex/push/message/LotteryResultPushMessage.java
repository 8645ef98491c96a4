package com.pelmebex.push.message;

import org.json.JSONObject;

/**
 * type 1：开奖结果推送
 */
public class LotteryResultPushMessage extends PushMessageBase {
    public String lotteryKey;
    public String issue;
    public String title;
    public String text;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        lotteryKey = json.optString("lottery_key");
        issue = json.optString("issue");
        title = json.optString("title");
        text = json.optString("text");
    }
}
