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
    public void onMessage(final String value) {
        // The loading state ends before the new request starts. onStart then shows loading again.
        view.onLoadEnd();
        // value is passed through to the loader unchanged. The result reaches the view only
        // through showTrend.
        model.onError2(new TrendCallback.LoadCallback() {
            @Override
            public void onSuccess(TrendItem i) {
                view.showTrend(i);
            }

            @Override
            public void onStart() {
                view.onLoadStart();
            }
        }, value);
    }
}
