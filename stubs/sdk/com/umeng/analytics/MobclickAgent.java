// Stand-in for Umeng analytics (com.umeng.analytics), which no registry serves. Nothing is sent anywhere: sessions,
// pages and events only go to the debug log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    static final String TAG = "UmengStandIn";

    public static void onResume(Context context) {
        Log.d(TAG, "session resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session pause " + context.getClass().getSimpleName());
    }
}
