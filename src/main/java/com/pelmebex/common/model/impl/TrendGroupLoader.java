/*
 * Loads a trend-chart group and the next issue for a lottery. loadTrendGroup asks the API for a
 * parsed TrendRow2 and, when the request fails, rebuilds the request URL to read a cached response
 * and parse it locally with the same cell click listener; loadNextIssue passes the returned string
 * straight to the callback.
 */
package com.pelmebex.common.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.pelmebex.common.cache.CacheManager;
import com.pelmebex.common.model.callback.FilterCallback;
import com.pelmebex.common.trendv2.TrendCell;
import com.pelmebex.common.trendv2.TrendRow2;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class TrendGroupLoader implements FilterCallback {
    @Override
    public void loadTrendGroup(final TrendCallback2 callback, final String lotteryKey, final String trendGroup, final int amount, final TrendCell.CellClickListener cellClickListener) {
        ApiRequester.getInstance().loadTrendGroup(
                0, lotteryKey, trendGroup, amount,
                new ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object data, Object forward) {
                        // A null result produces no callback at all.
                        if (data != null) {
                            TrendRow2 trendRow2 = (TrendRow2) data;
                            callback.onGraph(trendRow2);
                        }
                    }

                    @Override
                    public boolean onError(int HttpCode, Object sysCode, Object errorString) {
                        // fall back to the cached response
                        String baseUrl = UrlBuilder.getInstance().buildSecureUrl(new String[]{"v6/lottery/trendgroup?lotteryKey=" + lotteryKey + "&trendGroup=" + trendGroup + "&amount=" + String.valueOf(amount)});

                        // The cache is looked up by this exact URL string, so parameter names and
                        // their order must match the key the response was stored under; the
                        // Context passed is null.
                        String trendGroupJson = CacheManager.readCache(baseUrl, (Context) null);

                        // No cache entry means no callback; a JSON parse error is only printed.
                        if (!TextUtils.isEmpty(trendGroupJson)) {
                            JSONObject json = null;

                            try {
                                json = new JSONObject(trendGroupJson);
                                TrendRow2 trendRow2 = DataParser.parseTrendChart(json, cellClickListener);
                                callback.onGraph(trendRow2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Returns true whether or not the cache produced a chart, unlike the other
                        // listeners here, which return false.
                        return true;
                    }
                },
                cellClickListener
        );
    }

    @Override
    public void loadNextIssue(final TextCallback callback, String lotteryKey) {
        ApiRequester.getInstance().loadNextIssue(
                1, lotteryKey,
                new ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object data, Object forward) {
                        String date = (String) data;
                        callback.onText(date);
                    }

                    @Override
                    public boolean onError(int HttpCode, Object sysCode, Object errorString) {
                        // On error the callback receives nothing.
                        return false;
                    }
                }
        );
    }

}
