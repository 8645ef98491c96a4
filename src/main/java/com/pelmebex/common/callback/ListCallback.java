package com.pelmebex.common.callback;

import com.pelmebex.core.domain.KeyValueBean;

import java.util.List;

/**
 * Presenter that uploads a list of images and cancels the running upload.
 */
public interface ListCallback {

	void uploadImages(List<KeyValueBean> images);

	void cancelUpload();
}
