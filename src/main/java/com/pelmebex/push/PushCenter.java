package com.pelmebex.push;

import android.content.Context;
import android.content.Intent;

import com.pelmebex.push.message.PushMessageBase;

import org.json.JSONException;

/**
 * 推送入口：应用、页面和各推送通道的接收器通过它使用 PushManager
 */
public class PushCenter {
    public enum PushChannel {GETUI, MI}

    // 与 PushManager 保存 client id 用的 key 相同
    public static final String CLIENT_ID_KEY = PushManager.clientIdKey;

    private static final PushCenter instance = new PushCenter();

    private PushCenter() {
    }

    public static PushCenter getInstance() {
        return instance;
    }

    /**
     * 选择推送通道（小米或个推）并注册
     */
    public void init(Context context) {
        PushManager.getInstance().init(context);
    }

    public PushChannel getChannel() {
        return PushManager.getInstance().getPushType() == PushManager.PushType.MI ? PushChannel.MI : PushChannel.GETUI;
    }

    public static PushMessageBase parseMessage(String msg) throws JSONException {
        return PushManager.parseMessage(msg);
    }

    public void processMessage(PushMessageBase message, Context context) {
        PushManager.getInstance().handleReceivedMessage(message, context);
    }

    public void onClientIdReceived(Context context, String clientId) {
        PushManager.getInstance().reportClientId(context, clientId);
    }

    public void reportMessage(PushMessageBase message, boolean ok, Context context) {
        PushManager.getInstance().reportPushResult(message, ok, context);
    }

    /**
     * 打开页面时带的推送深链接
     */
    public static void handleIntent(Context context, Intent intent) {
        PushManager.handleDeepLink(context, intent);
    }

    public static void handleUri(Context context, Intent intent, boolean ignoreHost) {
        PushManager.handleDeepLink(context, intent, ignoreHost);
    }
}
