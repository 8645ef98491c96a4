package com.pelmebex.view;

import android.content.Context;

/**
 * The page that a LotteryPresenter feeds: a loaded result, or no result (no video source), each
 * with the request type it answers.
 */
public interface ViewCallback {

    Context getHostContext();

    void onDataLoaded(int type, Object data, Object extra);

    void onNoVideoSource(int type, Object data, Object extra);
}
