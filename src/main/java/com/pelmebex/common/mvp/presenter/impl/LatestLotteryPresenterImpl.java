package com.pelmebex.common.mvp.presenter.impl;

import com.pelmebex.common.lotteryopen.LotteryIssueResults;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.mvp.presenter.LatestLotteryPresenter;
import com.pelmebex.common.mvp.view.LatestLotteryView;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.LotteryConfigLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Requests the latest draws grouped by tab key (quanguo, difang, gaopin), keeps them in
 * LotteryConfigLoader.latestCategoryMap and tells the view.
 */
public class LatestLotteryPresenterImpl implements LatestLotteryPresenter, ResponseListener {
    private LatestLotteryView view;

    @Override
    public void attachView(LatestLotteryView view) {
        this.view = view;
    }

    @Override
    public void loadLatest(int requestCode, HashMap<String, LotteryConfig> configs) {
        ApiRequester.getInstance().loadLatestLotteryNums(requestCode, this, configs);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(int requestCode, Object data, Object extra) {
        LotteryConfigLoader.latestCategoryMap = (HashMap<String, ArrayList<LotteryIssueResults>>) data;
        if (view != null) {
            view.onLatestLoaded();
        }
    }

    @Override
    public boolean onError(int requestCode, Object error, Object extra) {
        if (view != null) {
            view.onLatestFailed();
        }
        return false;
    }
}
