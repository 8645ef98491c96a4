/*
 * Handles push broadcasts according to their integer "action" extra. For one action it decodes the
 * byte payload to a string, parses it with PushCenter, tags the result with "push" and hands it to
 * PushCenter for processing. For another it forwards the "clientid" string to PushCenter. Other
 * actions are ignored, and any throwable is logged and swallowed rather than propagated.
 */
package com.pelmebex.push.processor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmebex.core.util.LogUtils;
import com.pelmebex.push.PushCenter;
import com.pelmebex.push.message.PushMessageBase;

public class GetuiMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();

            // A broadcast without extras leaves bundle null, so this switch throws and the catch
            // below absorbs it.
            switch (bundle.getInt("action")) {
                // 透传消息
                case 10001:
                    byte[] payload = bundle.getByteArray("payload");

                    if (payload != null) {
                        // string 传输
                        String msg = new String(payload);
                        LogUtils.debug("push", "Received message:\n" + msg);

                        // Text that does not parse yields null and is dropped without processing.
                        PushMessageBase message = PushCenter.parseMessage(msg);
                        if (message != null) {
                            message.extraData = "push";
                            PushCenter.getInstance().processMessage(message, context);
                        }
                    }
                    break;

                case 10002:
                    // 获取ClientID(CID)
                    PushCenter.getInstance().onClientIdReceived(context, bundle.getString("clientid"));
                    break;

                default:
                    break;
            }
        } catch (Throwable e) {
            LogUtils.debug("push", "Failed handling message");
            e.printStackTrace();
        }
    }
}
