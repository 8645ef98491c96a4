// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. There is no Getui server: once the
// app has called initialize() and registerPushIntentService(), the stand-in hands its intent service a client id
// (made once per install and kept in preferences) and reports itself online. Tags and feedback are answered as
// the SDK answers them. A message arrives only when a test hands one in through deliverTestMessage().
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "GetuiStandIn";
    private static final PushManager instance = new PushManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context appContext;
    private boolean initialized;
    private boolean turnedOn;
    private GTIntentService intentService;
    private int messageCount;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> userPushService) {
        appContext = context.getApplicationContext();
        initialized = true;
        announce();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentService) {
        appContext = context.getApplicationContext();
        try {
            intentService = GTIntentService.create(userIntentService, appContext);
        } catch (Exception e) {
            Log.e(TAG, "cannot create " + userIntentService, e);
            intentService = null;
        }
        announce();
    }

    public void turnOnPush(Context context) {
        turnedOn = true;
    }

    /** Answers 0 (accepted) and reports code "0" for the serial number, as the SDK does for a valid request. */
    public int setTag(Context context, Tag[] tags, final String sn) {
        final Context ctx = context.getApplicationContext();
        deliver(new Runnable() {
            @Override
            public void run() {
                intentService.onReceiveCommandResult(ctx,
                        new SetTagCmdMessage(appId(ctx), clientId(ctx), ctx.getPackageName(), sn, "0"));
            }
        });
        return 0;
    }

    public boolean sendFeedbackMessage(Context context, final String taskId, final String messageId, final int actionId) {
        final Context ctx = context.getApplicationContext();
        deliver(new Runnable() {
            @Override
            public void run() {
                intentService.onReceiveCommandResult(ctx, new FeedbackCmdMessage(appId(ctx), clientId(ctx),
                        ctx.getPackageName(), taskId, String.valueOf(actionId), "ok", System.currentTimeMillis()));
            }
        });
        return true;
    }

    /**
     * Test hook: delivers one pass-through message with this payload to the registered intent service, as a
     * Getui server push would. Nothing else in the stand-in sends messages.
     */
    public static void deliverTestMessage(final byte[] payload) {
        final PushManager manager = instance;
        final Context ctx = manager.appContext;
        if (ctx == null || !manager.turnedOn) {
            return;
        }
        final int number = ++manager.messageCount;
        manager.deliver(new Runnable() {
            @Override
            public void run() {
                manager.intentService.onReceiveMessageData(ctx, new GTTransmitMessage(appId(ctx), clientId(ctx),
                        ctx.getPackageName(), "task" + number, "msg" + number, payload));
            }
        });
    }

    private void announce() {
        if (!initialized || intentService == null) {
            return;
        }
        final Context ctx = appContext;
        deliver(new Runnable() {
            @Override
            public void run() {
                intentService.onReceiveServicePid(ctx, Process.myPid());
                intentService.onReceiveClientId(ctx, clientId(ctx));
                intentService.onReceiveOnlineState(ctx, true);
            }
        });
    }

    private void deliver(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (intentService != null) {
                    callback.run();
                }
            }
        });
    }

    private static String appId(Context context) {
        return context.getPackageName();
    }

    private static synchronized String clientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui_stand_in", Context.MODE_PRIVATE);
        String cid = prefs.getString("client_id", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("client_id", cid).apply();
        }
        return cid;
    }
}
