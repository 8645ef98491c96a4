/*
 * Presenter for the trend screen. loadTrend marks the view as loading, asks TrendLoader for the
 * lottery's trend, and forwards a TrendItem to showTrend or a failure to onTrendLoadFailed. The
 * view and loader are fixed at construction.
 */
package com.pelmebex.common.presenter;

import com.pelmebex.common.fragment.upload.TrendView;
import com.pelmebex.common.model.callback.TrendCallback;
import com.pelmebex.common.model.impl.TrendLoader;
import com.pelmebex.common.callback.TextCallback;
import com.pelmebex.common.trendv2.TrendItem;

public class TrendPresenter implements TextCallback {
    private TrendView view;
    private TrendCallback model;

    public TrendPresenter(TrendView v) {
        view = v;
        model = new TrendLoader();
    }

    @Override
    public void loadTrend(final String lotteryKey) {
        view.onTrendLoadStarted();
        // The result reaches the view only through showTrend.
        model.loadTrend(new TrendCallback.LoadCallback() {
            @Override
            public void onSuccess(TrendItem i) {
                view.showTrend(i);
            }

            @Override
            public void onFailure() {
                view.onTrendLoadFailed();
            }
        }, lotteryKey);
    }
}
