package com.pelmebex.common.presenter;

import com.pelmebex.common.fragment.upload.SummaryView;
import com.pelmebex.common.model.impl.ImageUploader;
import com.pelmebex.common.callback.ListCallback;
import com.pelmebex.core.domain.KeyValueBean;

import java.util.List;

public class WinningPresenter implements ListCallback {
    private SummaryView view;
    private com.pelmebex.common.model.callback.ListCallback model;

    public WinningPresenter(SummaryView v) {
        view = v;
        model = new ImageUploader();
    }

    @Override
    public void onRefresh() {
        // Refresh only prompts the loader. Results come through onListLoaded.
        model.onStart();
    }

    @Override
    public void onListLoaded(List<KeyValueBean> list) {
        // The incoming list goes to the loader, which reports a summary (count, type) and records
        // separately.
        model.onList(new com.pelmebex.common.model.callback.ListCallback.ValueCallback() {
            @Override
            public void onStart() {
                view.onLoadStart();
            }

            @Override
            public void onValue(double count, int type) {
                view.showSummary(count, type);
            }

            @Override
            public void onRecords(List<KeyValueBean> list) {
                view.showRecords(list);
            }
        }, list);
    }
}
