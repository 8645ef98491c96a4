package com.pelmebex.common.mvp.view;

/**
 * A home list tab waiting for the latest draws of all lotteries.
 */
public interface LatestLotteryView {

    /**
     * The latest draws are in LotteryConfigLoader.latestCategoryMap.
     */
    void onLatestLoaded();

    void onLatestFailed();
}
