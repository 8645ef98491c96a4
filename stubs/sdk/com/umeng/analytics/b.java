// Stand-in for Umeng analytics (com.umeng.analytics), which no registry serves: the obfuscated name of
// MobclickAgent as the code calls it (a(config) = startWithConfigure, a(boolean) = setCatchUncaughtExceptions,
// a(context, id[, map]) = onEvent, a(page) = onPageStart, b(page) = onPageEnd; b_2 = UMAnalyticsConfig). Nothing
// is sent anywhere: events only go to the debug log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class b extends MobclickAgent {

    public static void a(b_2 config) {
        Log.d(TAG, "start appKey=" + config.appKey + " channel=" + config.channelId);
    }

    public static void a(boolean catchUncaughtExceptions) {
        Log.d(TAG, "catch uncaught exceptions: " + catchUncaughtExceptions);
    }

    public static void a(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void a(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }

    public static void a(String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void b(String pageName) {
        Log.d(TAG, "page end " + pageName);
    }

    public static class b_2 {
        final String appKey;
        final String channelId;

        public b_2(Context context, String appKey, String channelId) {
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }
}
