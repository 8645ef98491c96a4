/*
 * Lists one master's current predictions for an issue, with a header showing the issue number and
 * either "待开奖" or the drawn balls. The "purchase_history" argument picks one of two paths. In one,
 * the list and draw data come in the arguments and are shown at once. In the other, they are
 * fetched with loadCurrentPredict and shown from onSuccess. Both paths end in setupList, which
 * builds the adapter from predictList and openData and adds the header. fillNumbers splits
 * openData into red and blue balls by lottery key.
 */
package com.pelmebex.rank;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.adapter.PredictionInformationAdapter;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.view.DividerItemDecoration;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;

import java.util.ArrayList;

import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

public class PredictionInformationFragment extends FragmentBase implements ResponseListener {
    private View rootView;
    private String lotteryKey, masterId, issue;
    private int textSizePx;
    private XRecyclerView recyclerView;
    private String openData;
    /**
     * readArguments replaces this list, while onSuccess appends to it.
     */
    private ArrayList<CurrentForecastBean.CurPredictBean> predictList = new ArrayList<>();
    private CurrentForecastBean.CurPredictBean currentPredict;
    private boolean purchaseHistory = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_prediction_information, container, false);
        // Needs arguments to be set; the boolean defaults to false, which selects the network
        // path.
        purchaseHistory = getArguments().getBoolean("purchase_history");
        if (purchaseHistory) {
            readArguments();
            initViews(rootView);
            setupList(currentPredict);
        } else {
            requestPredictions();
        }
        return rootView;
    }

    private void readArguments() {
        predictList = getArguments().getParcelableArrayList("curPredictList");
        // Only the last element survives as currentPredict; with an empty list, it stays null.
        for (int i = 0; i < predictList.size(); i++) {
            currentPredict = predictList.get(i);
        }
        if (currentPredict != null && !TextUtils.isEmpty(currentPredict.lotteryKey)) {
            lotteryKey = currentPredict.lotteryKey;
        }
        openData = getArguments().getString("kjData");
    }

    private void requestPredictions() {
        lotteryKey = getArguments().getString("lottery_key");
        masterId = getArguments().getString("master_id");
        issue = getArguments().getString("issue");
        initViews(rootView);
        showLoading();
        // Request type 0; the reply arrives in onSuccess or onError, both of which hide the
        // loading view.
        ApiRequester.getInstance().loadCurrentPredict(0, this, masterId, lotteryKey, issue, "");
    }

    private void initViews(View view) {
        // The title is set only when the host is a TabHostActivity.
        if (getActivity() instanceof TabHostActivity) {
            ((TabHostActivity) getActivity()).setTitleVisible();
            ((TabHostActivity) getActivity()).setTitleText(TrendUtil.getDisplayName(TextUtils.isEmpty(lotteryKey) ? "shuangseqiu" : lotteryKey));
        }
        // 15dp converted to pixels; the ball factories below read it, so this must run before
        // fillNumbers.
        textSizePx = NumberUtils.dpToPx(getContext(), 15.0F);
        recyclerView = (XRecyclerView) view.findViewById(AppResources.IdRes.xrv_prediction_information);
    }

    private void setupList(CurrentForecastBean.CurPredictBean currentPredict) {
        PredictionInformationAdapter adapter = new PredictionInformationAdapter(getContext(), predictList, openData);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDivider(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setAdapter(adapter);

        //添加头部
        View headView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.item_prediction_information_head, recyclerView, false);
        //期号
        TextView tv_item_prediction_information_issue = (TextView) headView.findViewById(AppResources.IdRes.tv_item_prediction_information_issue);
        //未开奖时显示"待开奖"
        TextView tv_item_prediction_information_ball_number = (TextView) headView.findViewById(AppResources.IdRes.tv_item_prediction_information_ball_number);
        //已开奖展示开奖球
        NumsView nv_item_prediction_information_ball_number = (NumsView) headView.findViewById(AppResources.IdRes.nv_item_prediction_information_ball_number);
        //下划线
        View view_item_prediction_information = (View) headView.findViewById(AppResources.IdRes.view_item_prediction_information);

        if (currentPredict != null && !TextUtils.isEmpty(currentPredict.issue)) {
            tv_item_prediction_information_issue.setText("第" + currentPredict.issue + "期");
        }

        // A non-empty list means currentPredict was set from its last element. A result of −1
        // shows "待开奖"; any other value draws the balls from openData.
        if (predictList != null && predictList.size() > 0) {
            if (currentPredict.result == -1) {
                tv_item_prediction_information_ball_number.setVisibility(View.VISIBLE);
                tv_item_prediction_information_ball_number.setText("待开奖");
            } else {
                nv_item_prediction_information_ball_number.setVisibility(View.VISIBLE);
                fillNumbers(nv_item_prediction_information_ball_number, openData);
            }
            view_item_prediction_information.setVisibility(View.VISIBLE);
        }

        recyclerView.addHeaderView(headView);
    }

    @Override
    public boolean onError(int type, Object data, Object tag) {
        hideLoading2();
        return super.onError(type, data, tag);
    }

    @Override
    public void onSuccess(int type, Object data, Object tag) {
        hideLoading2();
        CurrentForecastBean bean = CurrentForecastBean.parse((JSONObject) data);
        // Appends rather than replaces, then points currentPredict at the last entry before
        // building the list.
        predictList.addAll(bean.curPredicts);
        openData = bean.kjData;
        for (int i = 0; i < predictList.size(); i++) {
            currentPredict = predictList.get(i);
        }
        setupList(currentPredict);
    }

    private void fillNumbers(NumsView v, String data) {
        // Seven columns by default, 3 for fucai3d and 8 for qilecai.
        v.columns = 7;
        if ("fucai3d".equals(lotteryKey)) {
            v.columns = 3;
        }
        if ("qilecai".equals(lotteryKey)) {
            v.columns = 8;
        }
        v.spacing = NumberUtils.dpToHalfPx(getContext(), 4.0F);
        // start marks where blue balls begin. For shuangseqiu "01,05,12,20,28,33,07", len is 7 and
        // start is 6, giving six red and one blue. For daletou with 7 values, start is 5, giving
        // five red and two blue. Other keys keep start at 0 and draw every value red.
        String ballNums[] = data.split(",");
        int len = ballNums.length;
        int start = 0;
        boolean hasBlue = false;
        if ("shuangseqiu".equals(lotteryKey) || "qilecai".equals(lotteryKey)) {
            start = len - 1;
            hasBlue = true;
        }
        if ("daletou".equals(lotteryKey)) {
            start = len - 2;
            hasBlue = true;
        }
        if (hasBlue) {
            for (int i = 0; i < start; i++) {
                v.addNumbers(createRedNumber(ballNums[i], true));
            }
            for (int i = start; i < len; i++) {
                v.addNumbers(createBlueNumber(ballNums[i], true));
            }
        } else {
            for (int i = start; i < len; i++) {
                v.addNumbers(createRedNumber(ballNums[i], true));
            }
        }
        v.setAllNumbersClickable(false);
    }

    /**
     * Red and blue balls differ only in factory and colours: both use textSizePx scaled by 0.84
     * and show a ring.
     */
    private NumberView createRedNumber(String num, boolean selected) {
        NumberView b = NumberView.createRed(getContext(), num, selected);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        b.textSizeScale = 0.84f;
        b.normalBgColor = Color.parseColor("#fae9ec");
        b.unselectedTextColor = Color.parseColor("#d81e36");
        b.ringColor = Color.parseColor("#fccdd0");
        b.showRing = true;
        return b;
    }

    private NumberView createBlueNumber(String num, boolean selected) {
        NumberView b = NumberView.createBlue(getContext(), num, selected);
        b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        b.textSizeScale = 0.84f;
        b.normalBgColor = Color.parseColor("#e7f3fa");
        b.unselectedTextColor = Color.parseColor("#1e7fd9");
        b.ringColor = Color.parseColor("#abcce8");
        b.showRing = true;
        return b;
    }
}
