// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: the app's receiver of Getui callbacks.
// com.igexin.sdk.PushManager makes one instance of the registered subclass and calls it on the main thread.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    /** Callbacks come straight from PushManager, not through start intents. */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    static GTIntentService create(Class<? extends GTIntentService> type, Context context) throws Exception {
        GTIntentService service = type.newInstance();
        service.attachBaseContext(context);
        return service;
    }
}
