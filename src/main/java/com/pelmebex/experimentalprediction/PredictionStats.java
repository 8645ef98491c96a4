package com.pelmebex.experimentalprediction;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.base.EventLogger;

/**
 * One event with a key and value, sent through EventLogger with the application context.
 */
public class PredictionStats {

    public static void onEvent(String eventId, String key, String value) {
        EventLogger.onEventPair(eventId, key, value, DoubleBallApplication.getInstance());
    }
}
