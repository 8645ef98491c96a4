package com.pelmebex.common.fragment.upload;

import com.pelmebex.common.trendv2.TrendItem;

/**
 * Callbacks for a screen showing one TrendItem, with load start and failure hooks around it.
 */
public interface TrendView {
    void showTrend(TrendItem item);

    void onTrendLoadFailed();

    void onTrendLoadStarted();
}
