/*
 * Binds past prediction records for one lottery type. Each row shows the issue number, the rank
 * labels, the drawn numbers beside the predicted ones, and a status icon tied to the record's
 * result. The lotteryType given at construction is only used when NumsWidgetUtils draws the drawn
 * numbers.
 */
package com.pelmebex.common.adapter;

import android.content.Context;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.PredictRecord;
import com.pelmebex.common.widget.NumsWidgetUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.view.CurrentNums;
import com.pelmebex.core.view.WrapLinearLayout;

import java.util.List;

public class CurrentForecastListAdapter extends SimpleRecyclerAdapter<PredictRecord> {

    private List<PredictRecord> records;
    private Context context;
    private String lotteryType;

    public CurrentForecastListAdapter(Context context, List<PredictRecord> records, String lotteryType) {
        super(context, records);
        this.records = records;
        this.lotteryType = lotteryType;
        this.context = context;
    }

    @Override
    public int getLayoutId(int viewType) {
        return AppResources.LayoutRes.item_current_forecast_list;
    }

    @Override
    public void convert(final BaseViewHolder holder, int position, PredictRecord data) {
        // mRank is written to the month label and wRank to the week label; each label is hidden
        // when its rank is not positive.
        if (data.mRank > 0) {
            holder.setVisible(AppResources.IdRes.tv_item_current_forecast_month, true);
            holder.setText2(AppResources.IdRes.tv_item_current_forecast_month, "月榜 第" + data.mRank);
        } else {
            holder.setVisible(AppResources.IdRes.tv_item_current_forecast_month, false);
        }

        if (data.wRank > 0) {
            holder.setVisible(AppResources.IdRes.tv_item_current_forecast_week, true);
            holder.setText2(AppResources.IdRes.tv_item_current_forecast_week, "周榜 第" + data.wRank);
        } else {
            holder.setVisible(AppResources.IdRes.tv_item_current_forecast_week, false);
        }

        // The name slot holds the issue followed by the issue suffix; for example, issue 101 shows
        // as 101 plus 期.
        holder.setText2(AppResources.IdRes.tv_item_current_forecast_name, data.issue + "期");
        WrapLinearLayout actualNumsContainer = (WrapLinearLayout) holder.findView(AppResources.IdRes.actual_nums_container);
        CurrentNums predictNumsContainer = (CurrentNums) holder.findView(AppResources.IdRes.predict_nums_container);
        // openResult is used twice: here as the drawn numbers, and below alongside the predicted
        // data and hit values.
        NumsWidgetUtils.showActualNums(context, actualNumsContainer,
                data.openResult, lotteryType);
        predictNumsContainer.addNumViews(context, data.data, data.hit, data.openResult, data.predictName);

        // Only a result of 1 passes true to setInvisible for the status icon. Every other value,
        // including 0 and negatives, passes false.
        if(data.result==1){
            holder.setInvisible(AppResources.IdRes.iv_item_prediction_information_status,true);
        }else{
            holder.setInvisible(AppResources.IdRes.iv_item_prediction_information_status,false);
        }
    }
}
