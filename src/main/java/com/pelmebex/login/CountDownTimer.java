/*
 * Counts down a fixed number of seconds on the main thread and reports the remaining whole seconds
 * to a subclass through onTick. start fixes an absolute end time, saves it in preferences under a
 * key built from the business id, and posts the timer itself. run then reposts itself once per
 * second until the remainder reaches zero.
 */
package com.pelmebex.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.PreferenceHelper;

/**
 * 用于短信验证倒数的计时器
 */
public abstract class CountDownTimer implements Runnable {
    private long endTimeMillis;
    private String buziId;
    private long durationSeconds; // 持续时间总时间
    private String expectedEndTimeKey; //计划结束时间的存储键
    /**
     * Bound to the main looper, so run and every onTick call happen on the UI thread whichever
     * thread calls start.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 构造一个计时器
     *
     * @param buziId 业务id
     * @param durationSeconds 持续秒数
     */
    public CountDownTimer(String buziId, int durationSeconds) {
        this.buziId = buziId;
        this.durationSeconds = durationSeconds;

        this.expectedEndTimeKey = "buz_last_expected_end_time" + buziId;
        if (TextUtils.isEmpty(this.buziId)) {
            throw new RuntimeException("No buzi id");
        }
    }

    public void start() {
        // Each tick recomputes the remainder from this wall-clock end, so late posts don't make
        // the count drift; for example, 60 seconds started at time t gives an end of t+60000.
        endTimeMillis = System.currentTimeMillis() + durationSeconds * 1000;
        // 保存计划结束时间
        PreferenceHelper.getInstance().putLong(expectedEndTimeKey, endTimeMillis);
        handler.post(CountDownTimer.this);
    }

    public void cancel() {
        // Removes every pending post on this timer's own handler, so other timers keep running.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 循环执行，并计算是否执行到最后
     */
    @Override
    public void run() {
        long now = System.currentTimeMillis();
        // Integer division truncates, so 59,999 ms left reports 59 and 999 ms left reports 0; the
        // zero tick ends the loop and nothing is posted again.
        int second = (int) ((endTimeMillis - now) / 1000);
        LogUtils.debug("test", "Remaining " + second);
        if (second <= 0) {
            onTick(0);
        } else {
            onTick(second);
            handler.postDelayed(this, 1000);
        }
    }

    /**
     * 计时器回调
     * @param second 剩余秒数
     */
    abstract void onTick(int second);
}
