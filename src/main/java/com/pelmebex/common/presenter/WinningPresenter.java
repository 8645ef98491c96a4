/*
 * Presenter that hands a list of key/value image entries to ImageUploader and relays its callbacks
 * to a SummaryView: failure, per-image progress, and the uploaded records. cancelUpload calls
 * cancel on the same uploader instance that uploadImages uses.
 */
package com.pelmebex.common.presenter;

import com.pelmebex.common.fragment.upload.SummaryView;
import com.pelmebex.common.model.impl.ImageUploader;
import com.pelmebex.common.callback.ListCallback;
import com.pelmebex.core.domain.KeyValueBean;

import java.util.List;

public class WinningPresenter implements ListCallback {
    private SummaryView view;
    /**
     * Written fully qualified because its simple name, ListCallback, is also the name of the
     * interface this class implements.
     */
    private com.pelmebex.common.model.callback.ListCallback model;

    public WinningPresenter(SummaryView v) {
        view = v;
        model = new ImageUploader();
    }

    @Override
    public void cancelUpload() {
        model.cancel();
    }

    @Override
    public void uploadImages(List<KeyValueBean> list) {
        // The images go to the uploader, which reports progress (percent, index) and the
        // uploaded records separately.
        model.upload(new com.pelmebex.common.model.callback.ListCallback.ValueCallback() {
            @Override
            public void onFailure() {
                view.showUploadFailed();
            }

            @Override
            public void onProgress(double percent, int index) {
                view.showUploadProgress(percent, index);
            }

            @Override
            public void onRecords(List<KeyValueBean> list) {
                // The records from the uploader are passed to the view as received.
                view.onImagesUploaded(list);
            }
        }, list);
    }
}
