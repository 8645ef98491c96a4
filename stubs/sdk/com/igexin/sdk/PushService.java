// Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: the SDK's own push service. It keeps
// no connection: the client id and messages come from com.igexin.sdk.PushManager.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
