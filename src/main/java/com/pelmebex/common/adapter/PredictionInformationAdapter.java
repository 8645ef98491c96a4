/*
 * Binds one row per predicted entry of the current forecast, and every row uses a single layout.
 * Each row sets its status icon from result, shows the prediction name, and passes the predicted
 * and hit numbers to PredictionNums along with the adapter's lotteryKey string. setWinningNumbers
 * replaces that string for rows bound afterwards.
 */
package com.pelmebex.common.adapter;

import android.content.Context;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.view.PredictionNums;

import java.util.List;

public class PredictionInformationAdapter extends SimpleRecyclerAdapter<CurrentForecastBean.CurPredictBean> {
    private List<CurrentForecastBean.CurPredictBean> items;
    private Context context;
    private String lotteryKey;

    public PredictionInformationAdapter(Context context, List<CurrentForecastBean.CurPredictBean> items, String key) {
        super(context, items);
        this.items = items;
        this.context = context;
        this.lotteryKey = key;
    }

    /** The winning numbers the rows are shown against (what the constructor's key receives). */
    public void setWinningNumbers(String numbers) {
        // notifyDataSetChanged is not called here, so rows that are already bound keep the old
        // value until they are bound again.
        this.lotteryKey = numbers;
    }

    @Override
    public int getLayoutId(int position) {
        return AppResources.LayoutRes.item_prediction_information;
    }


    @Override
    public void convert(BaseViewHolder holder, int position, CurrentForecastBean.CurPredictBean item) {
        // The status icon's setInvisible flag is true only when result equals 1, and false for any
        // other value.
        if (item.result == 1) {
            holder.setInvisible(AppResources.IdRes.iv_item_prediction_information_status, true);
        } else {
            holder.setInvisible(AppResources.IdRes.iv_item_prediction_information_status, false);
        }
        holder.setText2(AppResources.IdRes.tv_item_prediction_information_name, item.predictName);
        PredictionNums predictionNums = (PredictionNums) holder.findView(AppResources.IdRes.tv_item_prediction_information_number);
        // A null data or hit value becomes an empty string before it reaches showPrediction. The
        // final false is passed through unchanged.
        predictionNums.showPrediction(context, item.data == null ? "" :
                item.data, item.hit == null ? "" :
                item.hit, lotteryKey, item.predictName, false);
    }

}
