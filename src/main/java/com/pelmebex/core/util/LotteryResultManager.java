package com.pelmebex.core.util;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.listener.EventCallback;

import java.util.ArrayList;

/**
 * Recent draw results of the current lottery, shared by the number picking and recommendation
 * pages. Listeners get event EVENT_RESULTS_READY when a load has finished.
 */
public class LotteryResultManager implements ResponseListener {

    /** The event id listeners receive when results are ready. */
    public static final int EVENT_RESULTS_READY = 4;

    private static LotteryResultManager instance = new LotteryResultManager();

    /** Code of the lottery the results belong to, e.g. "shuangseqiu". */
    public String lotteryType = "shuangseqiu";
    public ArrayList<LotteryResult> results;
    private String resultsType;
    private ArrayList<EventCallback> listeners = new ArrayList<EventCallback>();

    public static LotteryResultManager getInstance() {
        return instance;
    }

    public void addListener(EventCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(EventCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Loads the recent results of lotteryCode; results already held for it are kept unless
     * refresh is set.
     */
    public void load(String lotteryCode, boolean refresh) {
        lotteryType = lotteryCode;
        if (!refresh && hasResults() && lotteryCode.equals(resultsType)) {
            notifyListeners();
            return;
        }
        ApiRequester.getInstance().loadRecentLotteryResults(0, this,
                LotteryConfigLoader.lotteryConfigs.get(lotteryCode), 0, false);
    }

    public boolean hasResults() {
        return results != null && results.size() > 0;
    }

    /**
     * The numbers drawn in issue, reds first, joined with commas; null when the issue is not among
     * the results.
     */
    public String getResultValue(String issue) {
        if (results != null) {
            for (LotteryResult result : results) {
                if (issue.equals(result.issue)) {
                    return result.joinNumbers();
                }
            }
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onSuccess(int requestCode, Object result, Object bypass) {
        if (result instanceof ArrayList) {
            results = (ArrayList<LotteryResult>) result;
            resultsType = lotteryType;
        }
        notifyListeners();
    }

    @Override
    public boolean onError(int requestCode, Object result, Object bypass) {
        return false;
    }

    private void notifyListeners() {
        for (EventCallback listener : new ArrayList<EventCallback>(listeners)) {
            listener.onEvent(EVENT_RESULTS_READY);
        }
    }
}
