// Stand-in for the Xiaomi MiPush SDK (com.xiaomi.mipush.sdk), which no registry serves: the obfuscated name of
// MiPushClient as the code calls it (b() = subscribe to a topic, c() = unsubscribe).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class b extends MiPushClient {

    public static void b(Context context, String topic, String category) {
        subscribe(context, topic, category);
    }

    public static void c(Context context, String topic, String category) {
        unsubscribe(context, topic, category);
    }
}
