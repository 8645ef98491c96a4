package com.pelmebex.common.callback;

/**
 * Single-method presenter that loads the trend chart list of one lottery.
 */
public interface TextCallback {

    public void loadTrend(String lotteryKey);

}
