// Stand-in for Umeng analytics (com.umeng.analytics), which no registry serves. Nothing is sent anywhere: sessions,
// pages and events only go to the debug log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    static final String TAG = "UmengStandIn";

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.d(TAG, "start appKey=" + config.appKey + " channel=" + config.channelId);
    }

    public static void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
        Log.d(TAG, "catch uncaught exceptions: " + catchUncaughtExceptions);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "session resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        Log.d(TAG, "event " + eventId + " " + attributes);
    }

    public static void onPageStart(String pageName) {
        Log.d(TAG, "page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        Log.d(TAG, "page end " + pageName);
    }

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }
}
