package com.pelmebex.common.model.callback;

import com.pelmebex.common.trendv2.TrendItem;

public interface TrendCallback {
    interface LoadCallback {
        void onStart();

        void onSuccess(TrendItem item);
    }
    /**
     * Reports a failed load to the given callback, with a message string.
     */
    void onError2(LoadCallback callback, String string);
}
