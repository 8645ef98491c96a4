/*
 * Receives callbacks from the Getui push SDK's intent service and forwards the ones the app acts
 * on to its own com.pelmebex.push.PushManager. Transmitted payloads are acknowledged to the SDK,
 * decoded to text, parsed into a PushMessageBase, marked as coming from push and handed on. Client
 * ids arrive either directly or inside a command result, and both are reported the same way.
 * Set-tag and feedback command results are only logged, and the other callbacks just log their
 * arguments.
 */
package com.pelmebex.push.processor;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.push.message.PushMessageBase;

public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d("GetuiSdk", "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.e("lsy", "onReceiveMessageData");
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // Acknowledges the message to the SDK by task and message id with a fixed number; the
        // outcome is only logged and does not stop processing.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        Log.d("GetuiSdk", "call sendFeedbackMessage = " + ((result ? "success" : "failed")));

        Log.d("GetuiSdk", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = "
                + pkg + "\ncid = " + cid);

        if (payload == null) {
            Log.e("GetuiSdk", "receiver payload = null");
        } else {
            Log.d("GetuiSdk", "receiver payload = " + new String(payload));
        }

        if (payload != null) {
            try {
                // new String(payload) decodes the bytes with the platform default charset.
                String payloadString = new String(payload);

                LogUtils.log("push", "Received message:\n" + payloadString);

                // The fully qualified name selects the app's PushManager, because the imported
                // PushManager is the SDK's class; a null parse result is dropped without any log.
                PushMessageBase message = com.pelmebex.push.PushManager.parseMessage(payloadString);
                if (message != null) {
                    // source is set before the hand-off, so the handler can tell this message came
                    // through push.
                    message.source = "push";
                    com.pelmebex.push.PushManager.getInstance().handleReceivedMessage(message, context);
                }
            } catch (Throwable e) {
                LogUtils.log("push", "Failed handling message");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.e("GetuiSdk", "onReceiveClientId -> " + "clientid = " + clientId);

        // The same report runs when a command result carries action 10005.
        com.pelmebex.push.PushManager.getInstance().reportClientId(context, clientId);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d("GetuiSdk", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d("GetuiSdk", "onReceiveCommandResult -> " + cmdMessage);

        // The action value chooses both the handler and the cast: 10009 is treated as a
        // SetTagCmdMessage and 10006 as a FeedbackCmdMessage, 10005 reports the client id, and any
        // other action is ignored. A failed cast, or an error inside a handler, is caught below
        // and only printed.
        try {
            int action = cmdMessage.getAction();

            if (action == 10009) {
                handleSetTagResult((SetTagCmdMessage) cmdMessage);
            } else if (action == 10006) {
                handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
            } else if (action == 10005) {
                com.pelmebex.push.PushManager.getInstance().reportClientId(context, cmdMessage.getClientId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException for a null or non-numeric code, which the
     * caller's catch absorbs. Codes missing from the switch keep the unknown-exception text, and
     * the mapping only affects the log line.
     */
    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        int resText = AppResources.string.add_tag_unknown_exception;
        switch (Integer.valueOf(code).intValue()) {
            case 0:
                resText = AppResources.string.add_tag_success;
                break;

            case 20001:
                resText = AppResources.string.add_tag_error_count;
                break;

            case 20002:
                resText = AppResources.string.add_tag_error_frequency;
                break;

            case 20003:
                resText = AppResources.string.add_tag_error_repeat;
                break;

            case 20004:
                resText = AppResources.string.add_tag_error_unbind;
                break;

            case 20005:
                resText = AppResources.string.add_tag_unknown_exception;
                break;

            case 20006:
                resText = AppResources.string.add_tag_error_null;
                break;

            case 20008:
                resText = AppResources.string.add_tag_error_not_online;
                break;

            case 20009:
                resText = AppResources.string.add_tag_error_black_list;
                break;

            case 20010:
                resText = AppResources.string.add_tag_error_exceed;
                break;

            default:
                break;
        }

        // getResources() is available because the service is itself a Context.
        Log.d("GetuiSdk", "settag result sn = " + sn + ", code = " + code + ", text = " + getResources().getString(resText));
    }

    /**
     * Only logs the feedback fields; nothing is passed to the app's PushManager.
     */
    private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskId = feedbackCmdMsg.getTaskId();
        String actionId = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        Log.d("GetuiSdk", "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskId + "\nactionid = " + actionId + "\nresult = "
                + result + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }

}
