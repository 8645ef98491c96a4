/*
 * Pages in the user's own predictions for one lottery type and labels each row with its issue
 * number. setLotteryType clears the rows and calls loadMore, which leads to loadData asking
 * ApiRequester for pageSize items from offset, with this adapter as listener. onSuccess forwards
 * the response to the optional outer listener, appends the page, stops paging after a short page
 * and advances offset.
 */
package com.pelmebex.common.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.LabelPair;
import com.pelmebex.lottery.Lottery;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 获取历史预测的adapter
 */
public class TrendHistoryAdapter extends LoadMoreAdapter implements ResponseListener {

    private ResponseListener callback;

    private String lotteryType;

    /**
     * Count of items received so far; it grows after each page and is sent as the start position
     * of the next request.
     */
    private int offset = 0;
    private int pageSize = 20;

    public TrendHistoryAdapter(ResponseListener callback) {
        super();
        this.callback = callback;
    }

    public void setLotteryType(String type) {
        this.lotteryType = type;
        clearData();
        loadMore();
    }

    @Override
    public void loadData() {
        ApiRequester.getInstance().loadMyPredictions(0, this, lotteryType, offset, pageSize);
    }

    @Override
    public View getContentView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.list_master_history, parent, false);
        }
        LabelPair model = (LabelPair) getItem(position);
        TextView time = (TextView) view.findViewById(AppResources.IdRes.master_issue_time);
        // lotteryType must be set before rows are drawn because it is compared here; a code
        // matching none of the five branches leaves the text as inflated or recycled.
        if (lotteryType.equals(TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU))) {
            time.setText("双色球第" + model.issue + "期预测");
        } else if (lotteryType.equals(TrendUtil.getCode(Lottery.LotteryType.FUCAI3D))) {
            time.setText("福彩3d第" + model.issue + "期预测");
        } else if (lotteryType.equals(TrendUtil.getCode(Lottery.LotteryType.DALETOU))) {
            time.setText("大乐透第" + model.issue + "期预测");
        } else if (lotteryType.equals(TrendUtil.getCode(Lottery.LotteryType.PAILIE3))) {
            time.setText("排列三" + model.issue + "期预测");
        } else if (lotteryType.equals(TrendUtil.getCode(Lottery.LotteryType.QILECAI))) {
            time.setText("七乐彩" + model.issue + "期预测");
        }
        return view;
    }

    @Override
    public void onSuccess(int requestId, Object response, Object extra) throws
            UnsupportedEncodingException, InterruptedException, JSONException {
        ArrayList<LabelPair> ps = (ArrayList<LabelPair>) response;
        if (callback != null) {
            callback.onSuccess(requestId, response, extra);
        }
        appendData(ps);
        if (getData().size() > 0) {
        }
        // A page shorter than pageSize, e.g. 7 of 20, ends paging; a full page of 20 keeps it on
        // and moves offset from 0 to 20.
        if (ps.size() < pageSize) {
            setHasMore(false);
        }
        offset += ps.size();
    }

    @Override
    public boolean onError(int requestId, Object response, Object extra) {
        // finishLoad clears the loading state so another load can start; the outer listener's
        // answer is returned, or false when there is none.
        super.finishLoad();
        if (callback != null) {
            return callback.onError(requestId, response, extra);
        }
        return false;
    }

}
