/*
 * Static wrappers over MobclickAgent that add eventPrefix to event ids, plus page start/end
 * forwarding and a local timer for how long a page stays. Most overloads fall through to onEvent,
 * onEventWithValues or onEventWithIndex. onEventWithPairValues is the one event method that sends
 * its id without the prefix, and the page methods pass names unchanged. Varargs of key-value
 * strings are turned into a map by AppUtil.mapOf.
 */
package com.pelmebex.core.base;

import android.content.Context;

import com.pelmebex.common.util.DebugLog;
import com.pelmebex.core.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventLogger {


    /**
     * Read on every call, so a change affects only events logged afterward.
     */
    protected static String eventPrefix = "G0_";
    /**
     * Maps a page name to the millisecond time of its last onPageResume; onPagePause removes the
     * entry.
     */
    private static final HashMap<String, Long> eventCache = new HashMap<String, Long>();

    /**
     * used to add "__ct__" to key-value pairs
     */
    public static void onEventWithIndex(String eventId,
                                        Context context,
                                        int __ct__,
                                        String... keyValuePairs) {
        // Two slots are reserved at the front: a count of 3 with pairs ("a","b") gives
        // ["__ct__","3","a","b"].
        String[] newPairs = new String[keyValuePairs.length + 2];
        newPairs[0] = "__ct__";
        newPairs[1] = String.valueOf(__ct__);
        for (int i = 0; i < keyValuePairs.length; i++) {
            newPairs[i + 2] = keyValuePairs[i];
        }
        MobclickAgent.onEvent(context, eventPrefix + eventId, AppUtil.mapOf(newPairs));
    }

    public final static void onEventWithPrefix(String eventId,
                                               Context context) {
        MobclickAgent.onEvent(context, new StringBuilder().append(eventPrefix).append(eventId).toString());
    }

    public final static void onEvent(String eventId,
                                     Context context) {
        MobclickAgent.onEvent(context, new StringBuilder().append(eventPrefix).append(eventId).toString());
    }

    public final static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public final static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    public static final void logAndEvent(String log, Context context) {
        DebugLog.logPlain(new StringBuilder().append(log).append("=============================>").toString());
        MobclickAgent.onEvent(context, new StringBuilder().append(eventPrefix).append(log).toString());
    }

    public static final void onEventPair(String eventId,
                                         String key,
                                         String value,
                                         Context context) {
        onEventWithValues(eventId, context, key, value);
    }

    public static final void onEventWithValues(String eventId, Context context, String... keyValuePairs) {
        MobclickAgent.onEvent(context, new StringBuilder().append(eventPrefix).append(eventId).toString(), AppUtil.mapOf(keyValuePairs));
    }

    public static final void onEventWithPairValues(String eventId,
                                                   String key,
                                                   String value,
                                                   Context context) {
        // Unlike onEventWithValues, this sends the id without eventPrefix.
        MobclickAgent.onEvent(context, eventId, AppUtil.mapOf(key, value));
    }

    public static final void onEvent(String eventId, Context context, String... keyValuePairs) {
        onEventWithValues(eventId, context, keyValuePairs);
    }

    // The same events under the names other pages use.

    public static final void logEvent(String eventId, Context context) {
        onEvent(eventId, context);
    }

    public static final void logEvent(String eventId, Context context, String... keyValuePairs) {
        onEventWithValues(eventId, context, keyValuePairs);
    }

    public static final void logEvent(String eventId, String key, String value, Context context) {
        onEventPair(eventId, key, value, context);
    }

    public static final void logSimpleEvent(String eventId, Context context) {
        onEvent(eventId, context);
    }

    public static final void logSingleEvent(String eventId, String key, String value, Context context) {
        onEventPair(eventId, key, value, context);
    }

    public static void logCountEvent(String eventId, Context context, int count, String... keyValuePairs) {
        onEventWithIndex(eventId, context, count, keyValuePairs);
    }

    /**
     * Remembers when the page came to the front; onPagePause logs how long it stayed.
     */
    public static final void onPageResume(String pageName, Context context) {
        // A second resume without a pause in between overwrites the earlier start time.
        eventCache.put(pageName, System.currentTimeMillis());
    }

    public static final void onPagePause(String pageName, Context context) {
        // Because the entry is removed, a pause without a matching resume, or a repeated pause,
        // logs nothing; the duration goes only to the debug log, not to MobclickAgent.
        Long start = eventCache.remove(pageName);
        if (start != null) {
            DebugLog.logPlain(pageName + " stay " + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
