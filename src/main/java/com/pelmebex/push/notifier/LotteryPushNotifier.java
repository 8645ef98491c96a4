package com.pelmebex.push.notifier;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelmebex.common.fragment.LotteryResultDetailFragment;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.push.PushManager;
import com.pelmebex.push.message.LotteryResultPushMessage;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * 开奖结果通知：只给订阅了该彩种的用户显示，点击进入该期开奖详情
 */
public class LotteryPushNotifier {

    public void show(LotteryResultPushMessage message, Context context) {
        if (!PreferenceHelper.getInstance().isSubscribed(message.lotteryKey)) {
            return;
        }
        Intent content = TabHostActivity.createIntent(context, new FragmentSpec(LotteryResultDetailFragment.class)
                .putString("title", message.title)
                .putString("klk11c", message.lotteryKey)
                .putString("kli11d", message.issue));
        Intent returnIntent = PushManager.buildRedirectIntent(context, "default");
        PendingIntent contentIntent = PushManager.buildPendingIntent(message, context, content, returnIntent);
        CommonUtil.postNotification(message.id, AppResources.ResourceDrawables.icon, null, message.title, message.text,
                message.title, null, contentIntent, false, context);
    }
}
