// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which no registry serves: the app's receiver of
// MiPush results and messages. The manifest declares the subclass for the action com.xiaomi.mipush.RECEIVE_MESSAGE;
// MiPushClient broadcasts to it and onReceive hands each broadcast to the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "mipush_command";
    static final String EXTRA_ARGUMENTS = "mipush_arguments";
    static final String EXTRA_RESULT_CODE = "mipush_result_code";
    static final String EXTRA_CONTENT = "mipush_content";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_COMMAND)) {
            ArrayList<String> arguments = intent.getStringArrayListExtra(EXTRA_ARGUMENTS);
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND), arguments,
                    intent.getLongExtra(EXTRA_RESULT_CODE, -1));
            if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
        } else if (intent.hasExtra(EXTRA_CONTENT)) {
            onReceivePassThroughMessage(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
