package com.pelmebex.push.message;

import org.json.JSONObject;

/**
 * type 1000：社区评论/消息未读通知
 */
public class CommentNotificationMessage extends PushMessageBase {
    public String title;
    public int unreadCount;

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        title = json.optString("title");
        unreadCount = json.optInt("unread_count");
    }
}
