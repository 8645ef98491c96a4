/*
 * Shows a paged list of a master's past predictions for one lottery, loaded through ApiRequester
 * with the id of the last received record as the cursor. onCreateView reads masterId, lotteryKey
 * and predictId from the arguments, sends the first request, then binds the views and the adapter.
 * Results arrive in onSuccess, which appends them to the forecasts list that the adapter shares.
 * Scrolling to the end calls reload, which repeats the request with the updated lastId. The
 * NestedScrollView serves as the empty view and is shown only when the first page comes back
 * empty.
 */
package com.pelmebex.rank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.CurrentForecastListAdapter;
import com.pelmebex.common.model.PredictRecord;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 以往预测
 * */
public class ItemCurrentForecastFragment extends Fragment implements ResponseListener{
    private NestedScrollView scrollView;
    private CurrentForecastListAdapter adapter;
    private List<PredictRecord> forecasts = new ArrayList<>();
    private String lotteryKey;
    private String masterId;
    private String predictId;
    private XRecyclerView recyclerView;
    /**
     * Paging cursor sent as a string: 0 means the first page, and after each non-empty page it
     * holds the id of that page's last record.
     */
    private int lastId = 0;


    /**
     * The keys written here must match the ones read in readArguments.
     */
    public static ItemCurrentForecastFragment newInstance(String masterId,String lotteryKey, String predictId) {
        ItemCurrentForecastFragment fragment = new ItemCurrentForecastFragment();
        Bundle args = new Bundle();
        args.putString("master_id", masterId);
        args.putString("lottery_key", lotteryKey);
        args.putString("predict_id", predictId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_current_forecast, container, false);
        readArguments();
        // onSuccess uses recyclerView, scrollView and adapter, which are set two lines below, so
        // it relies on the response arriving after this method returns.
        requestForecasts(masterId, lotteryKey, predictId);
        initViews(view);
        setupList(forecasts, lotteryKey);

        return view;
    }

    private void readArguments() {
        lotteryKey = getArguments().getString("lottery_key");
        masterId = getArguments().getString("master_id");
        predictId = getArguments().getString("predict_id");
    }

    private void requestForecasts(String masterId, String lotteryKey, String predictId) {
        // If masterId or lotteryKey is empty, no request is sent and the list stays empty.
        if (!TextUtils.isEmpty(masterId) && !TextUtils.isEmpty(lotteryKey)) {
            ApiRequester.getInstance().loadPreviousPredict(0, this, masterId, lotteryKey, predictId, String.valueOf(lastId));
        }
    }

    private void initViews(View view) {
        recyclerView = (XRecyclerView) view.findViewById(AppResources.IdRes.xrv_current_forecast);
        scrollView = (NestedScrollView) view.findViewById(AppResources.IdRes.ll_current_forecast);
    }

    private void setupList(List<PredictRecord> forecasts, String lotteryKey) {
        /**
         * 以往预测
         * */
        adapter = new CurrentForecastListAdapter(getContext(), forecasts, lotteryKey);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // 已禁用下拉刷新
            }

            @Override
            public void onLoadMore() {
                reload();
            }
        });
    }


    @Override
    public void onSuccess(int requestCode, Object data, Object extra) {
        // Clearing only when lastId is 0 makes the first page replace whatever is shown, while
        // later pages append.
        if (lastId == 0){
            forecasts.clear();
        }
        ArrayList<PredictRecord> list = PredictRecord.parseList((JSONObject) data);
        if (list.size() > 0){
            // For example, a page with ids 30, 29, 28 sets lastId to 28, and the next request
            // sends "28".
            lastId = list.get(list.size() - 1).id;
            recyclerView.loadMoreComplete();
            forecasts.addAll(list);
            scrollView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }else{
            // An empty later page only ends paging; only an empty first page shows the empty view.
            if (lastId == 0){
                scrollView.setVisibility(View.VISIBLE);
            }
            recyclerView.noMoreLoading();
        }
    }

    public void reload() {
        requestForecasts(masterId, lotteryKey, predictId);
    }

    @Override
    public boolean onError(int code, Object error, Object extra) {
        // Ends the load-more spinner so that scrolling again can retry the same cursor.
        recyclerView.loadMoreComplete();
        return false;
    }
}
