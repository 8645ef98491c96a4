/*
 * Requests draw data and live video through the ApiClient singleton and relays each response to
 * the attached ViewCallback, acting itself as the ResponseListener. attachView must come before a
 * fetch for results to reach the view; after detachView, responses are dropped silently. It also
 * turns a JSON row response into string lists, fills a prize-level list and builds a pulse
 * animation.
 */
package com.pelmebex.presenter;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.pelmebex.common.model.NamePair;
import com.pelmebex.common.util.DebugLog;
import com.pelmebex.core.datahandler.ApiClient;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.view.ViewCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LotteryPresenter implements Presenter<ViewCallback>, ResponseListener {
    private ViewCallback view;

    @Override
    public void attachView(ViewCallback view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        if (view != null)
            view = null;
    }

    public void fetchData(int action, String lotteryKey, String issue) {
        ApiClient.getInstance().fetchPreviousDraws(action, lotteryKey, issue, this);
    }

    /**
     * Appends six label/key pairs with keys win1 to win6; it does not clear the list first, so a
     * second call duplicates them.
     */
    public void addPrizeLevels(ArrayList<NamePair> mPrizeLevels, String prefix) {
        mPrizeLevels.add(new NamePair("一等奖", "win1"));
        mPrizeLevels.add(new NamePair("二等奖", "win2"));
        mPrizeLevels.add(new NamePair("三等奖", "win3"));
        mPrizeLevels.add(new NamePair("四等奖", "win4"));
        mPrizeLevels.add(new NamePair("五等奖", "win5"));
        mPrizeLevels.add(new NamePair("六等奖", "win6"));
    }

    @Override
    public void onSuccess(int action, Object data, Object extra) {
        if (view != null)
            view.onDataLoaded(action, data, extra);
    }

    @Override
    public boolean onError(int action, Object errorMsg, Object extra) {
        if (view != null)
            view.onNoVideoSource(action, errorMsg, extra);
        // Returns false in every case, whether or not a view is attached.
        return false;
    }

    /**
     * Expects a JSONObject whose "data" is an array of string arrays, e.g.
     * {"data":[["a","b"],["c"]]} becomes [[a,b],[c]]; on a JSONException it logs and returns the
     * rows parsed so far.
     */
    public List<List<String>> parseRows(Object response) {
        List<List<String>> rows = new ArrayList<>(4);
        try {
            JSONArray jsonArray = ((JSONObject) response).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                List<String> row = new ArrayList<String>(5);
                JSONArray rowJsonArray = jsonArray.getJSONArray(i);
                for (int j = 0; j < rowJsonArray.length(); j++) {
                    row.add((String) rowJsonArray.get(j));
                }
                rows.add(row);
            }
        } catch (JSONException e) {
            DebugLog.logPlain("parse json error !!!!!!!!!!!!!!!!!!!");
        }
        return rows;
    }

    public void refreshData(int action, String lotteryName, String issueNo) {
        ApiClient.getInstance().fetchLiveVideo(action, lotteryName, issueNo, this);
    }


    /**
     * 创建视图缩放动画
     */
    public Animation createPulseAnimation() {
        // Scales from 1.0 to 1.4 about the view's centre; with 3 repeats in REVERSE mode it plays
        // grow, shrink, grow, shrink over 4 × 300 = 1200 ms and ends at normal size.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.4f, 1f, 1.4f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        return animation;
    }
}
