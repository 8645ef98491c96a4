package com.pelmebex.common.mvp.presenter;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.mvp.view.LatestLotteryView;

import java.util.HashMap;

/**
 * Loads the latest draws of all lotteries for a home list tab.
 */
public interface LatestLotteryPresenter {

    void attachView(LatestLotteryView view);

    /**
     * configs maps lottery keys to the configs that parse their results.
     */
    void loadLatest(int requestCode, HashMap<String, LotteryConfig> configs);
}
