package com.pelmebex.common.fragment.upload;

import com.pelmebex.core.domain.KeyValueBean;

import java.util.List;

/**
 * Callbacks for an image upload screen: the progress, the uploaded records, and a failure.
 */
public interface SummaryView {
    void showUploadProgress(double percent, int index);

    void onImagesUploaded(List<KeyValueBean> records);

    void showUploadFailed();
}
