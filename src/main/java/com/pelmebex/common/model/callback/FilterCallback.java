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
     * Requests options for a key and status; the listener is passed through for cell clicks on the
     * resulting row.
     */
    void onOptions(TrendCallback2 callback, String key, String status, int v, TrendCell.CellClickListener listener);
    /**
     * Applies the text as a filter and answers through the text callback.
     */
    void onFilter(TextCallback callback, String text);


}
