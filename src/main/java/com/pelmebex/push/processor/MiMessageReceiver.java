/*
 * Receives Xiaomi push SDK callbacks and forwards them to PushCenter. Non-empty pass-through
 * content is logged, parsed, tagged with "push" and processed. A successful "register" command
 * result passes its first argument to PushCenter as the client id. Both onCommandResult and
 * onReceiveRegisterResult run the same register check, so if the SDK reports success through both,
 * the id is delivered twice. Notification click and arrival callbacks do nothing.
 */
package com.pelmebex.push.processor;

import android.content.Context;
import android.text.TextUtils;

import com.pelmebex.core.util.LogUtils;
import com.pelmebex.push.PushCenter;
import com.pelmebex.push.message.PushMessageBase;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String msg = message.getContent();

        // Parsing and processing failures are caught here and logged under the "mi push" tag, so
        // they do not escape into the SDK.
        try {
            // isEmpty covers both null and "" content, and either case is skipped silently.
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
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // cmdArg1 is the first argument, or null when the list is null or empty. A null still
        // reaches onClientIdReceived if the result code is 0.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            // Only result code 0 is handled; any other code drops the registration without
            // logging.
            if (message.getResultCode() == 0) {
                LogUtils.debug("mi deviceId from onCommandResult:", cmdArg1);
                PushCenter.getInstance().onClientIdReceived(context, cmdArg1);
            }
        }
    }

	/**
	 * Mirrors onCommandResult, so a successful registration reaches PushCenter whichever of the
	 * two callbacks the SDK uses.
	 */
	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0) {
                LogUtils.debug("mi deviceId from onReceiveRegisterResult:", cmdArg1);
                PushCenter.getInstance().onClientIdReceived(context, cmdArg1);
            }
        }
    }
}
