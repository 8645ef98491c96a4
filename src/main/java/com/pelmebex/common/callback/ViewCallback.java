package com.pelmebex.common.callback;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the trend chart screen: loads the chart and the next issue, and saves the picked
 * numbers or opens the filter with them.
 */
public interface ViewCallback {

	public void loadNextIssue(String lotteryKey);

	public void loadTrendGroup(String lotteryKey, String trendGroup, int amount,
			ArrayList<List<String>> highlights);

	public void init();

	public void submitSelection(String numbers, boolean openFilter);

}
