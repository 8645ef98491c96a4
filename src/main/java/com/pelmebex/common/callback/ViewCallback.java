package com.pelmebex.common.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback for load, result, refresh and toggle events from a view.
 */
public interface ViewCallback {

	public void onLoaded(String gameId);

	public void onResult(String requestId, String key, int statusval,
			ArrayList<List<String>> requestdata);

	public void onRefresh();

	public void onToggle(String key, boolean isChecked);

}
