package com.pelmebex.common.model.impl;

import com.pelmebex.common.model.callback.TrendCallback;
import com.pelmebex.common.trendv2.TrendItem;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;

import java.util.ArrayList;

/**
 * Only the first trend item of the response is passed on; onStart is the single signal for both
 * failure and empty results.
 */
public class TrendLoader implements TrendCallback {
    @Override
    public void onError2(final LoadCallback callback, String url) {
        ApiRequester.getInstance().loadTrend(
                10, url,
                new ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object data, Object forward) {
                        ArrayList<TrendItem> maxCounts = (ArrayList<TrendItem>) data;
                        // An empty or null list is reported the same way as a request error.
                        if (maxCounts == null || maxCounts.size() == 0){
                            callback.onStart();
                        }else {
                            TrendItem maxCount = maxCounts.get(0);
                            callback.onSuccess(maxCount);
                        }
                    }

                    @Override
                    public boolean onError(int HttpCode, Object sysCode, Object errorString) {
                        callback.onStart();
                        // Returning false leaves the error to the requester's default handling.
                        return false;
                    }
                }
        );
    }

}
