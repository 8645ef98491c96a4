/*
 * Binds one predictor per row of a current-forecast list. The name, the weekly and monthly rank
 * texts, the hit counts and the streak are always filled in. Three settings fixed at construction
 * then decide what the number area shows. status gates whether numbers exist at all, and mode
 * decides whether they are drawn inline. payMode decides whether a tap reports a payment request
 * to the EventCallback or opens the purchased prediction details. The current prediction list and
 * the draw data are only passed through, either to that detail screen or to the inline number
 * view.
 */
package com.pelmebex.common.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.view.PredictionNums;
import com.pelmebex.rank.PredictionInformationFragment;
import mango.common.navigation.TabHostActivity;

import java.util.ArrayList;
import java.util.List;

public class CurrentForecastAdapter extends SimpleRecyclerAdapter<CurrentForecastBean.PredictInfo> {

    private List<CurrentForecastBean.PredictInfo> forecasts;
    private Activity activity;
    /**
     * A value of -1 stops binding after the text fields, and 0 marks the numbers as not issued
     * yet. Any other value goes on to the mode check.
     */
    private int status;
    /**
     * A value of -1 stops binding and 0 shows the numbers inline. Any other value shows a tap
     * target whose action depends on payMode.
     */
    private int mode;
    /**
     * A value of 0 means the user has not paid. Any other value treats the numbers as already
     * bought.
     */
    private int payMode;
    private String lotteryData;
    private ArrayList<CurrentForecastBean.CurPredictBean> curPredictions;
    /**
     * This is optional; when it is null, taps on the pay prompt do nothing.
     */
    private EventCallback listener;

    public void setListener(EventCallback listener) {
        this.listener = listener;
    }


    public CurrentForecastAdapter(Activity activity, int status, int mode, int payMode, List<CurrentForecastBean.PredictInfo> forecasts, ArrayList<CurrentForecastBean.CurPredictBean> curPredictions, String lotteryData) {
        super(activity, forecasts);
        this.forecasts = forecasts;
        this.activity = activity;
        this.status = status;
        this.mode = mode;
        this.payMode = payMode;
        this.lotteryData = lotteryData;
        this.curPredictions = curPredictions;
    }

    @Override
    public int getLayoutId(int viewType) {
        return AppResources.LayoutRes.item_current_forecast;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, final CurrentForecastBean.PredictInfo item) {
        // Each rank label is switched on here only when its rank is positive, while its text is
        // set below regardless. For example, wRank 3 makes the week label visible with text ending
        // in 3.
        if (item.wRank > 0) {
            holder.setVisible(AppResources.IdRes.tv_item_current_forecast_week, true);
        }
        if (item.mRank > 0) {
            holder.setVisible(AppResources.IdRes.tv_item_current_forecast_month, true);
        }
        holder.setText2(AppResources.IdRes.tv_item_current_forecast_name, item.predictName)
                .setText2(AppResources.IdRes.tv_item_current_forecast_week, "周榜 第" + item.wRank)
                .setText2(AppResources.IdRes.tv_item_current_forecast_month, "月榜 第" + item.mRank)
                .setText2(AppResources.IdRes.tv_item_current_forecast_issue, "最近" + item.secondValue + "期")
                .setText2(AppResources.IdRes.tv_item_current_forecast_issue_content, "中" + item.firstValue + "期")
                .setText2(AppResources.IdRes.tv_item_current_forecast_rank, item.rank)
                .setText2(AppResources.IdRes.tv_item_current_forecast_win, "连中 " + item.maxValue + "期");
        if (status == -1) {
            return;
        }
        // The gray background and gray text turn the ball-number view into a not-issued
        // placeholder. The return keeps the mode and pay branches from overwriting it.
        if (status == 0) {
            holder.setBackgroundRes(AppResources.IdRes.tv_item_current_forecast_ball_number, AppResources.ColorRes.gray8);
            holder.setTextColor2(AppResources.IdRes.tv_item_current_forecast_ball_number, AppResources.ColorRes.color_888888);
            holder.setText2(AppResources.IdRes.tv_item_current_forecast_ball_number, "未发号");
            return;
        }

        if (mode == -1) {
            return;
        }
        // Inline mode hides the single ball-number text view and hands the numbers to
        // PredictionNums instead. A null hit or predictName is passed on as an empty string.
        if (mode == 0) {
            holder.setVisible(AppResources.IdRes.tv_item_current_forecast_ball_number, false);
            holder.setVisible(AppResources.IdRes.predict_nums_container, true);
            ((PredictionNums) holder.findView(AppResources.IdRes.predict_nums_container)).showPrediction(activity, item.data, item.hit == null ? "" : item.hit, lotteryData, item.predictName == null ? "" : item.predictName, true);
            return;
        }

        if (payMode == 0) {
            holder.setText2(AppResources.IdRes.tv_item_current_forecast_ball_number, "需付费查看");
            holder.setOnClickListener2(AppResources.IdRes.tv_item_current_forecast_ball_number, new View.OnClickListener() {//点击查看 用户付费
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The adapter only reports event code 0 together with the clicked item;
                        // the host decides what follows.
                        listener.onEvent(0, item);
                    }
                }
            });
        } else {
            holder.setText2(AppResources.IdRes.tv_item_current_forecast_ball_number, "点击查看号码");
            holder.setOnClickListener2(AppResources.IdRes.tv_item_current_forecast_ball_number, new View.OnClickListener() {//点击查看 已付费
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The whole curPredictions list is sent, not just this row's item. It goes
                    // with the draw data under kjData and purchase_history set to true.
                    bundle.putParcelableArrayList("curPredictList", curPredictions);
                    bundle.putString("kjData", lotteryData);
                    bundle.putBoolean("purchase_history", true);
                    TabHostActivity.startWithFragment(v.getContext(), PredictionInformationFragment.class, bundle);
                }
            });
        }
    }
}
