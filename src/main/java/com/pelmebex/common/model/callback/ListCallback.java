package com.pelmebex.common.model.callback;

import com.pelmebex.core.domain.KeyValueBean;

import java.util.List;

public interface ListCallback{
    interface ValueCallback {
        void onStart();
        /**
         * Delivers a numeric value paired with an int.
         */
        void onValue(double n, int n2);
        void onRecords(List<KeyValueBean> list);
    }

    void onStart();
    /**
     * Hands the list to the given value callback.
     */
    void onList(ValueCallback callback, List<KeyValueBean> list);
}
