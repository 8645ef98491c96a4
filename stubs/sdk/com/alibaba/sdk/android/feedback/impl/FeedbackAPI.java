// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback), which no registry serves. There is no
// feedback service to open, so the call only notes that in the debug log.
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

public class FeedbackAPI {
    public static void openFeedbackActivity() {
        Log.d("FeedbackStandIn", "no feedback service in this build");
    }
}
