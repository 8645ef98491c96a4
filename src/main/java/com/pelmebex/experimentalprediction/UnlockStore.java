package com.pelmebex.experimentalprediction;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.util.CacheUtil;

/**
 * The free expert predictions unlocked on this device, per lottery, issue and expert.
 */
public class UnlockStore {
    private static final UnlockStore instance = new UnlockStore();

    public static UnlockStore getInstance() {
        return instance;
    }

    public boolean isUnlocked(String lotteryKey, String issue, String masterId) {
        return CacheUtil.getBoolean(DoubleBallApplication.getInstance(), key(lotteryKey, issue, masterId));
    }

    public void unlock(String lotteryKey, String issue, String masterId) {
        CacheUtil.putBoolean(DoubleBallApplication.getInstance(), key(lotteryKey, issue, masterId), true);
    }

    private static String key(String lotteryKey, String issue, String masterId) {
        return "prediction_unlock_" + lotteryKey + "_" + issue + "_" + masterId;
    }
}
