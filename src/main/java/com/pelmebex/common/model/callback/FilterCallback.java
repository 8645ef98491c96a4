package com.pelmebex.common.model.callback;

import com.pelmebex.common.trendv2.TrendCell;
import com.pelmebex.common.trendv2.TrendRow2;

public interface FilterCallback {
    interface TrendCallback2 {
        void onGraph(TrendRow2 row);
    }

    interface TextCallback {
        void onText(String text);
    }

    /**
     * Requests the trend group chart for a lottery over the given number of issues; the listener
     * is passed through for cell clicks on the resulting row.
     */
    void loadTrendGroup(TrendCallback2 callback, String lotteryKey, String trendGroup, int amount, TrendCell.CellClickListener listener);
    /**
     * Requests the next issue number of the lottery and answers through the text callback.
     */
    void loadNextIssue(TextCallback callback, String lotteryKey);


}
