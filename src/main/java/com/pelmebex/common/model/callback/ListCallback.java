package com.pelmebex.common.model.callback;

import com.pelmebex.core.domain.KeyValueBean;

import java.util.List;

public interface ListCallback{
    interface ValueCallback {
        void onFailure();
        /**
         * Delivers the upload progress in percent with the index of the image being uploaded.
         */
        void onProgress(double percent, int index);
        void onRecords(List<KeyValueBean> list);
    }

    void cancel();
    /**
     * Uploads the images of the list and reports to the given value callback.
     */
    void upload(ValueCallback callback, List<KeyValueBean> images);
}
