/*
 * Shows one expert's current predictions in an XRecyclerView, with a header showing the lottery
 * name and issue. onCreateView reads the master id, lottery key and predict id stored by
 * newInstance, starts the request and then builds the views. onSuccess parses the JSON into
 * CurrentForecastBean, refills the two item lists and creates a fresh adapter. It then reports
 * three counts and the issue to an optional OnForecastLoadedListener. A loading dialog covers the
 * request and is dismissed on success, on error, or at once when offline.
 */
package com.pelmebex.rank;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.adapter.CurrentForecastAdapter;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LoadingDialogHelper;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 当前预测
 */
public class CurrentForecastFragment extends Fragment implements ResponseListener{

    private XRecyclerView recyclerView;
    private CurrentForecastAdapter adapter;
    private View headerView;
    private TextView issueText;

    /**
     * Both lists are reused: they are cleared and refilled on each success, and these same
     * instances are handed to every new adapter.
     */
    private List<CurrentForecastBean.PredictInfo> forecastItems = new ArrayList<>();
    private ArrayList<CurrentForecastBean.CurPredictBean> curPredictItems = new ArrayList<>();
    private Dialog loadingDialog;
    private EventCallback itemClickListener;
    private OnForecastLoadedListener loadedListener;
    /**
     * The three counts are written only in onSuccess and stay 0 until the first response arrives.
     */
    private int winCount;
    private int loseCount;
    private int drawCount;
    /**
     * These "" defaults are overwritten in onCreateView from the arguments; a missing key there
     * leaves the field null.
     */
    private String masterId="";
    private String lotteryKey="";
    private String predictId="";
    private String issue="";
    private String category="";

    /**
     * The listener is read only inside onSuccess, so it must be set before the response arrives to
     * be called.
     */
    public void setLoadedListener(OnForecastLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    /**
     * The listener is copied into the adapter only in bindAdapter, so setting it after a load does
     * not reach the adapter already in place.
     */
    public void setItemClickListener(EventCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }



    /**
     * adapter is assigned only in bindAdapter, so refresh relies on an earlier successful load.
     * notifyDataChanged acts on the current adapter, and a later success replaces that adapter
     * with a new one.
     */
    public void refresh(){
        loadForecast(masterId, lotteryKey);
        adapter.notifyDataChanged();
    }

    /**
     * The argument keys written here are the ones onCreateView reads back, so the fragment must be
     * created through this method.
     */
    public static CurrentForecastFragment newInstance(String masterId,String lotteryKey,String predictId) {

        CurrentForecastFragment fragment = new CurrentForecastFragment();
        Bundle bundle = new Bundle();
        bundle.putString("master_id", masterId);
        bundle.putString("lottery_key", lotteryKey);
        bundle.putString("predict_id", predictId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * predictId is taken from the field rather than a parameter, so it must already have been read
     * from the arguments.
     */
    private void loadForecast(String masterId, String lotteryKey){
        showLoading();
        // Offline, a toast is shown and the loading dialog is dismissed here, because no response
        // callback will run.
        if (AppUtil.isNetworkAvailable(getContext())){
            // 0 is the srcType echoed back to onSuccess and onError, neither of which checks it.
            ApiRequester.getInstance().loadCurrentPredict(0, this, masterId, lotteryKey,"",predictId);
        } else {
            hideLoading();
            AppUtil.showToast(getActivity().getString(AppResources.StringRes.no_network),getContext());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(AppResources.LayoutRes.fragment_current_forecast,container,false);
        masterId = getArguments().getString("master_id");
        lotteryKey = getArguments().getString("lottery_key");
        predictId = getArguments().getString("predict_id");
        // The request starts before initViews, but bindAdapter uses recyclerView and issueText, so
        // the response must be delivered after initViews returns.
        loadForecast(masterId, lotteryKey);
        initViews(contentView);
        return contentView;
    }

    /**
     * @param view view
     * @description 设置recycleview
     */
    private void initViews(View view){
        recyclerView = (XRecyclerView) view.findViewById(AppResources.IdRes.xrv_current_forecast);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Paging and pull-to-refresh are both off; reloading happens only through refresh().
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);

        headerView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.item_prediction_information_head, recyclerView, false);
        issueText = (TextView) headerView.findViewById(AppResources.IdRes.tv_item_prediction_information_issue);
        recyclerView.addHeaderView(headerView);
    }

    private void bindAdapter(){
        // A new adapter is built on every success. The counts are ints passed by value, so later
        // changes to them need another adapter.
        adapter = new CurrentForecastAdapter(getActivity(),winCount,loseCount,drawCount, forecastItems,
                curPredictItems,category);
        if (itemClickListener!=null){
            adapter.setListener(itemClickListener);
        }
        recyclerView.setAdapter(adapter);
        // Example: a display name of "双色球" with issue "123" gives "双色球123期".
        issueText.setText(TrendUtil.getDisplayName(lotteryKey)+issue+"期");
    }

    @Override
    public void onSuccess(int srcType, Object result, Object rawResult) {
        hideLoading();
        // The cast assumes ApiRequester delivers the parsed body as a JSONObject; any other type
        // throws here.
        JSONObject object = (JSONObject) result;
        // The lists are cleared first so that a repeated load replaces the items rather than
        // appending to them.
        forecastItems.clear();
        curPredictItems.clear();
        CurrentForecastBean resultBen =  CurrentForecastBean.parse(object);
        forecastItems.addAll(resultBen.predictInfos);
        curPredictItems.addAll(resultBen.curPredicts);
        // winCount, loseCount and drawCount are filled from the bean's isPredicted, masterType and
        // isPaid, and listeners receive them in that order.
        winCount = resultBen.isPredicted;
        loseCount = resultBen.masterType;
        drawCount = resultBen.isPaid;
        this.category = resultBen.kjData;
        this.issue = resultBen.issue;
        bindAdapter();
        if (this.loadedListener != null) {
            loadedListener.onForecastLoaded(this.winCount, this.loseCount, this.drawCount, this.issue);
        }
    }

    @Override
    public boolean onError(int srcType, Object result, Object rawResult) {
        // On error only the dialog is hidden. The lists and adapter keep whatever the last success
        // left, and returning false passes the error on to the caller's default handling.
        hideLoading();
        return false;
    }

    public static interface OnForecastLoadedListener {
        void onForecastLoaded(int winCount, int loseCount, int drawCount, String issue);
    }

    private void showLoading() {
        // A new dialog is requested only when none is showing, which keeps repeated loads from
        // stacking dialogs.
        if(loadingDialog == null || !loadingDialog.isShowing())
            loadingDialog = LoadingDialogHelper.getInstance().createLoadingDialog(getContext());
    }


    private void hideLoading() {
        if(loadingDialog!= null) {
            loadingDialog.dismiss();
            // The reference is cleared so the next showLoading creates a fresh dialog instead of
            // reusing a dismissed one.
            loadingDialog = null;
        }
    }
}
