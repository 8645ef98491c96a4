package com.pelmebex.common.callback;

import com.pelmebex.core.domain.KeyValueBean;

import java.util.List;

/**
 * Callback for a loaded key/value list and for refresh requests.
 */
public interface ListCallback {

	void onListLoaded(List<KeyValueBean> arrayList);

	void onRefresh();
}
