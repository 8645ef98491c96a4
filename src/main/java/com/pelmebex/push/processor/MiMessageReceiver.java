package com.pelmebex.push.processor;

import android.content.Context;
import android.text.TextUtils;

import com.pelmebex.core.util.LogUtils;
import com.pelmebex.push.PushCenter;
import com.pelmebex.push.message.PushMessageBase;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.c;
import com.xiaomi.mipush.sdk.d;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
	@Override
	public void onReceivePassThroughMessage(Context context, d message) {
        // The pass-through body; empty or null text is skipped without parsing.
        String msg = message.c();

        try {
            if (!TextUtils.isEmpty(msg)) {
                LogUtils.debug("push", "Received message:\n" + msg);

                PushMessageBase msgObj = PushCenter.parseMessage(msg);
                if (msgObj != null) {
                    msgObj.extraData = "push";
                    PushCenter.getInstance().processMessage(msgObj, context);
                }
            }
        } catch (Throwable e) {
            LogUtils.debug("mi push", "Failed handling message");
            e.printStackTrace();
        }
    }

	@Override
	public void onNotificationMessageClicked(Context context, d message) {
	}

	@Override
	public void onNotificationMessageArrived(Context context, d message) {
    }

	@Override
	public void onCommandResult(Context context, c message) {
        String command = message.a();
        List<String> arguments = message.b();
        // The first argument is taken as the client id; it is null when the argument list is
        // missing or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            // Only a zero result code counts as success; other codes are ignored silently.
            if (message.c() == 0) {
                LogUtils.debug("mi deviceId from onCommandResult:", cmdArg1);
                PushCenter.getInstance().onClientIdReceived(context, cmdArg1);
            }
        }
    }

	@Override
	public void onReceiveRegisterResult(Context context, c message) {
		String command = message.a();
        List<String> arguments = message.b();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            if (message.c() == 0) {
                LogUtils.debug("mi deviceId from onReceiveRegisterResult:", cmdArg1);
                PushCenter.getInstance().onClientIdReceived(context, cmdArg1);
            }
        }
    }
}
