package com.pelmebex.common.model.callback;

import com.pelmebex.common.trendv2.TrendItem;

public interface TrendCallback {
    interface LoadCallback {
        void onFailure();

        void onSuccess(TrendItem item);
    }
    /**
     * Loads the trend list of the lottery and reports its first item, or a failure, to the
     * callback.
     */
    void loadTrend(LoadCallback callback, String lotteryKey);
}
