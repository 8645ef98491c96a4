/*
 * Shows a paged list of purchase records fetched through DataHandler with request code 1001, with
 * pull-to-refresh and load-more. Each request sends pageCursor, which is 0 for the first page and
 * afterwards the id of the last record held. onSuccess appends the parsed records, switches
 * between the list and an empty view, decides whether more pages remain and advances the cursor.
 * isRefreshing marks a pull-to-refresh so that its success clears the old records first. onError
 * shows a server or network message, and when no records are held it shows a retry view that
 * restarts from the first page.
 */
package com.pelmebex.experimentalprediction;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener;
import com.pelmebex.experimentalprediction.module.BuyRecord;
import mango.common.navigation.ActivityRouter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExBuyRecordsFragment extends FragmentBase implements DataCallback {


    private CommonViewStatusLayout statusLayout;

    private List<BuyRecord> records; // 数据集合
    private BuyRecordAdapter adapter;
    private XRecyclerViewWithTips recordsView; // 数据视图
    private XRecyclerView recyclerView;
    private boolean isRefreshing = false;
    /**
     * Static, so the cursor is shared by every instance of this fragment rather than held per
     * instance.
     */
    private static int pageCursor = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutResource.fragment_buyrecord_list, container, false);
        // Views must exist before refresh because the data callbacks use recyclerView, recordsView
        // and statusLayout.
        initViews(view);
        setupTitleBar();
        refresh();
        return view;
    }

    private void setupTitleBar() {
        ((ActivityRouter)getActivity()).setTitleVisible();
        ((ActivityRouter)getActivity()).setTitleText(getString(AppResources.StringResource.mybuyrecored));
    }

    @Override
    public String getPageName() {
        return "favourite_specialist";
    }

    private void initViews(View parentView) {
        // 列表数据初始化
        records = new ArrayList<>();
        // The adapter is given the same list object that onSuccess fills and clears.
        adapter = new BuyRecordAdapter<>(getActivity(), records);
        recordsView = (XRecyclerViewWithTips) parentView.findViewById(AppResources.IdResource.xrecycle_list);
        recyclerView = recordsView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setHomeStyle(true);
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Set only on pull-to-refresh; refresh() from onCreateView or from retry leaves it
                // false, so those results are appended to whatever the list already holds.
                isRefreshing = true;
                pageCursor = 0;
                requestRecords();
            }

            @Override
            public void onLoadMore() {
                requestRecords();
            }
        });

        statusLayout = (CommonViewStatusLayout) parentView.findViewById(AppResources.IdResource.ll_empty);

    }

    private void refresh() {
        pageCursor = 0;
        requestRecords();
    }

    private void requestRecords() {
        DataHandler.getInstance().requestData(1001, pageCursor, this);
    }

    @Override
    public void onSuccess(int requestResource, Object data, Object extra) {
        // Clearing only when the response arrives keeps the old rows in the list until new data
        // replaces them.
        if (isRefreshing) {
            isRefreshing = false;
            records.clear();
            recyclerView.refreshComplete();
            recordsView.showTip(ErrorPageEnum.NONE, "");
        }

        List<BuyRecord> tempRecords = BuyRecord.parseRecords((JSONObject)data);
        this.records.addAll(tempRecords);

        if (records.size() <= 0) {
            // 空布局
            recordsView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.showEmpty("你暂时还没有购买过预测");
        } else {
            recordsView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }

        // Example: a page of 5 with 10 records already held gives 15 records, at least 7, so no
        // more data is signalled. A first page of 5 gives 5 records, below 7, so loading more
        // stays enabled. A page of 12 or more always enables it.
        if (tempRecords.size() < 12) {
            if (records.size() >= 7) {
                updateLoadMoreState(false); // 没有更多
            } else {
                updateLoadMoreState(true); // 加载更多
            }
        } else {
            // 如果返回满数据
            updateLoadMoreState(true);
        }

        // 用于下一页的游标参数
        if (records.size() > 0) {
            // Example: if the last record's id is 843, the next load-more sends 843 as the cursor.
            pageCursor = records.get(records.size() - 1).getId();
        }
    }

    @Override
    public boolean onError(int requestResource, Object data, Object extra) {
        if (isRefreshing) {
            isRefreshing = false;
            recyclerView.refreshComplete();
            if (CommonUtil.isNetworkConnected(getActivity())) {
                recordsView.showTip(ErrorPageEnum.SERVER_ERROR, "");
            } else {
                recordsView.showTip(ErrorPageEnum.WIFI_ERROR, "");
            }
        }
        // Only an empty list gets the full-screen error view, so a failed load-more keeps the rows
        // already shown.
        if (records.size() <= 0) {
            statusLayout.setVisibility(View.VISIBLE);
            recordsView.setVisibility(View.GONE);
            statusLayout.setOnClickToRetry(new OnRetryListener() {
                @Override
                public void onRetry() {
                    refresh();
                }
            });
            if (CommonUtil.isNetworkConnected(getActivity())) {
                statusLayout.showError("", true);
            } else {
                statusLayout.showNetworkError();
            }
        }

        // Every error ends in the no-more-data state, whether it came from a refresh or a
        // load-more.
        updateLoadMoreState(false);
        return super.onError(requestResource, data, extra);
    }

    /**
     * @param isHasMoreData 是否还有下一页数据标志
     */
    public void updateLoadMoreState(boolean isHasMoreData) {

        // true completes the current load-more and keeps it available; false marks that no further
        // pages remain.
        if (isHasMoreData) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.setNoMoreData();
        }

    }


}
