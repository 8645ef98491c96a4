/*
 * Requests the trend list for a lottery key with request code 10 and reports through the
 * LoadCallback.
 */
package com.pelmebex.common.model.impl;

import com.pelmebex.common.model.callback.TrendCallback;
import com.pelmebex.common.trendv2.TrendItem;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;

import java.util.ArrayList;

/**
 * Only the first trend item of the response is passed on; onFailure is the single signal for both
 * failure and empty results.
 */
public class TrendLoader implements TrendCallback {
    @Override
    public void loadTrend(final LoadCallback callback, String lotteryKey) {
        ApiRequester.getInstance().loadTrend(
                10, lotteryKey,
                new ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object data, Object forward) {
                        // Unchecked cast: the data is taken to be an ArrayList of TrendItem, and
                        // an object of another type throws ClassCastException here.
                        ArrayList<TrendItem> items = (ArrayList<TrendItem>) data;
                        if (items == null || items.size() == 0){
                            callback.onFailure();
                        }else {
                            TrendItem first = items.get(0);
                            callback.onSuccess(first);
                        }
                    }

                    @Override
                    public boolean onError(int HttpCode, Object sysCode, Object errorString) {
                        callback.onFailure();
                        // Returns false, as the other loaders' error handlers do, apart from the
                        // trend-group cache fallback.
                        return false;
                    }
                }
        );
    }

}
