/*
 * Static event-tracking helpers built on EventLogger. Every method forwards its arguments straight
 * to the inherited onEventPair (an event with one key/value pair) or onEvent (a bare id), with no
 * other logic. The different names only mark whether the caller is recording a click, a page or a
 * generic event.
 */
package com.pelmebex.common.config;

import android.content.Context;

import com.pelmebex.core.base.EventLogger;

/**
 * 业务基类
 */

public class CommonBase extends EventLogger {

    public static void trackEvent(String eventId, String key, String value, Context context) {
        onEventPair(eventId, key, value, context);
    }

    public static void onEvent(String eventId, String key, String value, Context context) {
        onEventPair(eventId, key, value, context);
    }

    public static void trackClick(String eventId, Context context) {
        onEvent(eventId, context);
    }

    public static void trackClickWithValue(String eventId, String key, String value, Context context) {
        onEventPair(eventId, key, value, context);
    }

    /**
     * Page ids go through the same bare-event call as click ids, so the logger receives both in
     * the same form.
     */
    public static void trackPage(String pageId, Context context) {
        onEvent(pageId, context);
    }

    public static void recordPage(String pageId, Context context) {
        onEvent(pageId, context);
    }

    public static void reportEvent(String eventId, Context context) {
        onEvent(eventId, context);
    }
}
