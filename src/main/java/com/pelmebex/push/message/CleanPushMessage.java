package com.pelmebex.push.message;

import org.json.JSONObject;

/**
 * type 99999：清除通知，notificationId 为 0 时清除全部
 */
public class CleanPushMessage extends PushMessageBase {
    public int notificationId;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        notificationId = json.optInt("notification_id");
    }
}
