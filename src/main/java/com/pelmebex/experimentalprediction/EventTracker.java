package com.pelmebex.experimentalprediction;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.base.EventLogger;

/**
 * Events of the prediction module without a context at hand: sent through EventLogger with the
 * application context. keyValuePairs alternate keys and values.
 */
public class EventTracker {

    public static void track(String eventId, String... keyValuePairs) {
        EventLogger.onEventWithValues(eventId, DoubleBallApplication.getInstance(), keyValuePairs);
    }

    public static void trackEvent(String eventId, String... keyValuePairs) {
        track(eventId, keyValuePairs);
    }

    public static void trackWithValue(String eventId, String... keyValuePairs) {
        track(eventId, keyValuePairs);
    }
}
