/*
 * Click listener that forwards a click to onDebouncedClick only when more than intervalMillis
 * (1000 ms) has passed since the last forwarded click; clicks inside that window are dropped.
 */
package com.pelmebex.common.util;

import android.view.View;

import java.util.Calendar;

/**
 * 防止重复点击事件
 */

public abstract class DebouncedClickListener implements View.OnClickListener{

    //两次点击按钮之间的间隔，目前为1000ms
    private int intervalMillis = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long currentClickTime = Calendar.getInstance().getTimeInMillis();
        // The test is strictly greater, so a click exactly 1000 ms later is dropped; lastClickTime
        // starts at 0, so the first click always passes.
        if ((currentClickTime - lastClickTime) > intervalMillis) {
            lastClickTime = currentClickTime;
            onDebouncedClick(view);
        }
    }

    public abstract void onDebouncedClick(View view);
}
