package com.pelmebex.experimentalprediction;

import android.text.TextUtils;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.base.EventLogger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The one event tracker of the pages without a context at hand (the analytics names of the other
 * versions are joined here): events go out through EventLogger with the application context.
 * keyValuePairs alternate keys and values.
 */
public class EventTracker {
    /** The newer pages' form, EventTracker.Companion.track(page, eventId, pairs): a non-empty page is sent as pair too. */
    public static final Companion Companion = new Companion();

    public static void track(String eventId, String... keyValuePairs) {
        EventLogger.onEventWithValues(eventId, DoubleBallApplication.getInstance(), keyValuePairs);
    }

    public static void trackEvent(String eventId, String... keyValuePairs) {
        track(eventId, keyValuePairs);
    }

    public static void trackWithValue(String eventId, String... keyValuePairs) {
        track(eventId, keyValuePairs);
    }

    public static void onEvent(String eventId, String key, String value) {
        track(eventId, key, value);
    }

    public static final class Companion {
        private Companion() {
        }

        public void track(String page, String eventId, String[] keyValuePairs) {
            ArrayList<String> pairs = new ArrayList<String>(Arrays.asList(keyValuePairs));
            if (!TextUtils.isEmpty(page)) {
                pairs.add("page");
                pairs.add(page);
            }
            EventTracker.track(eventId, pairs.toArray(new String[pairs.size()]));
        }

        public void trackEvent(String page, String eventId, String[] keyValuePairs) {
            track(page, eventId, keyValuePairs);
        }
    }
}
