package com.pelmebex.kotlin.stats;

import android.text.TextUtils;

import com.pelmebex.experimentalprediction.EventTracker;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Event tracking of the newer pages, called as StatsHelper.Companion.track(...): the event with its
 * key-value pairs goes out through EventTracker; a non-empty page is sent as pair too.
 */
public class StatsHelper {
    public static final Companion Companion = new Companion();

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
    }
}
