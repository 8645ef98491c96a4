package com.pelmebex.push.notifier;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.push.PushManager;
import com.pelmebex.push.message.ContentPushMessage;

import mango.common.navigation.TabHostActivity;

/**
 * 内容推送通知：用户关闭内容推送时不显示，点击打开内容网页
 */
public class ContentPushNotifier {

    public void show(ContentPushMessage message, Context context) {
        if (!PreferenceHelper.getInstance().isContentMsgPushEnabled()) {
            return;
        }
        Intent content;
        if (TextUtils.isEmpty(message.url)) {
            content = new Intent();
            content.setComponent(new ComponentName(context, CommonUtil.getLaunchActivity(context)));
        } else {
            content = TabHostActivity.createIntent(context, WebviewFragment.buildDefaultSpec(message.url, message.title));
        }
        Intent returnIntent = PushManager.buildRedirectIntent(context, "default");
        PendingIntent contentIntent = PushManager.buildPendingIntent(message, context, content, returnIntent);
        CommonUtil.postNotification(message.id, AppResources.ResourceDrawables.icon, null, message.title, message.text,
                message.title, null, contentIntent, false, context);
    }
}
