/*
 * Shows a paged list of experts' latest predictions for one lottery key and type. onCreateView
 * reads the arguments, wires the adapter and the refresh and load-more listeners, then starts the
 * first request. Paging state lives in refreshing and lastPageToken: a refresh clears the token
 * and replaces the list, while load-more sends the cursor taken from the last item of the previous
 * page. Responses arrive on the main thread in onPredictionsLoaded, which fills the list and
 * updates the tip bar and the empty or error view. On a refresh, the first item's issue is
 * reported to the listener.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.base.BaseAdapter;
import com.pelmebex.common.adapter.base.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources.IdResource;
import com.pelmebex.core.AppResources.LayoutResource;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener;
import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.net.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LastPredictFragment extends Fragment {
    private XRecyclerViewWithTips tipsList;
    private XRecyclerView recyclerView;
    private CommonViewStatusLayout statusView;
    private ArrayList<Master> predictions = new ArrayList<>();
    private MasterAdapter adapter;
    /**
     * Null or empty means the first page. It is set from info.cursor of the last item in each
     * non-empty page.
     */
    private String lastPageToken;
    private int pageSize = 20;
    /**
     * Starts true, so the first load behaves like a refresh: the list is cleared, the issue is
     * reported, and the full-screen loading view is skipped.
     */
    private boolean refreshing = true;
    private String lotteryKey;
    private String type;
    private EventCallback listener;

    public static LastPredictFragment newInstance(String type, String lotteryKey) {
        LastPredictFragment fragment = new LastPredictFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("lotterykey", lotteryKey);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(LayoutResource.prediction_newpub_layout, viewGroup, false);
        tipsList = (XRecyclerViewWithTips) view.findViewById(IdResource.xrecycle_list);
        statusView = (CommonViewStatusLayout) view.findViewById(IdResource.empty_view);
        recyclerView = tipsList.getRecyclerView();
        readArguments();
        setupList(recyclerView);
        loadPredictions();
        return view;
    }

    private void readArguments() {
        lotteryKey = getArguments().getString("lotterykey");
        type = getArguments().getString("type");
    }

    private void loadPredictions() {
        // The full-screen loading view appears only with no cursor and no refresh in progress, as
        // with a retry from the error view. Example: the first load fails, so the cursor is still
        // null, and the retry sets refreshing false, so loading is shown.
        if (TextUtils.isEmpty(lastPageToken) && !refreshing) {
            statusView.showLoading();
        }
        requestPredictions(lotteryKey, lastPageToken, pageSize, type);
    }

    public void requestPredictions(String lotteryKey, String pageToken, int pageSize, String master) {
        // The request runs on the io scheduler and results are delivered on the main thread
        // because they touch views. A null list is dropped without stopping the refresh spinner.
        ApiClient.getInstance().getLatestPredictions(lotteryKey, pageToken, pageSize, master).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Master>>() {
            @Override
            public void accept(List<Master> predictions) {
                if (predictions != null) {
                    onPredictionsLoaded(predictions);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // On failure the spinner stops. A tip appears only during a refresh, and the error
                // view appears only if the list is empty.
                recyclerView.refreshComplete();
                showError(false);
                updateEmptyView(false);
            }
        });
    }

    /**
     * Receives event 0 with the first item's issue after each successful refresh; it must be set
     * before the load finishes.
     */
    public void setListener(EventCallback listener) {
        this.listener = listener;
    }

    private void setupList(XRecyclerView recyclerView) {
        adapter = new MasterAdapter(getActivity(), predictions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor and clearing no-more makes the next request start from page
                // one with load-more enabled again.
                refreshing = true;
                lastPageToken = "";
                LastPredictFragment.this.recyclerView.setNoMore(false);
                loadPredictions();
            }

            @Override
            public void onLoadMore() {
                refreshing = false;
                loadPredictions();
            }
        });
    }

    /**
     * Acts only when the list is empty. Success shows the empty state; failure installs a retry
     * listener and picks the network or server error by connectivity.
     */
    private void updateEmptyView(boolean isSuccess) {
        if (predictions.size() <= 0) {
            tipsList.setVisibility(View.GONE);
            statusView.setVisibility(View.VISIBLE);
            if (isSuccess) {
                statusView.showEmpty("");
            } else {
                statusView.setOnClickToRetry(new OnRetryListener() {
                    @Override
                    public void onRetry() {
                        refreshing = false;
                        loadPredictions();
                    }
                });

                if (CommonUtil.isNetworkConnected(getContext())) {
                    statusView.showError("", true);
                } else {
                    statusView.showNetworkError();
                }
            }
        } else {
            tipsList.setVisibility(View.VISIBLE);
            statusView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a refresh updates the tip bar. Success clears it with NONE; failure shows a Wi-Fi error
     * when offline, otherwise a server error.
     */
    private void showError(boolean isSuccess) {
        if (refreshing) {
            recyclerView.refreshComplete();
            if (isSuccess) {
                tipsList.showTip(ErrorPageEnum.NONE, "");
            } else if (!CommonUtil.isNetworkConnected(getActivity())) {
                tipsList.showTip(ErrorPageEnum.WIFI_ERROR, "");
            } else {
                tipsList.showTip(ErrorPageEnum.SERVER_ERROR, "");
            }
        }
    }

    /**
     * The parameter shadows the field; this.predictions is the adapter's backing list. The list
     * passed in must be non-null because addAll and size are called on it.
     */
    public void onPredictionsLoaded(List<Master> predictions) {
        recyclerView.refreshComplete();
        if (refreshing) {
            this.predictions.clear();
            if (predictions != null && predictions.size() > 0 && predictions.get(0) != null && predictions.get(0).info != null) {
                if (listener != null) listener.onEvent(0, predictions.get(0).info.issue);
            }
        }
        this.predictions.addAll(predictions);
        // An empty page marks the end with setNoMore(true) and keeps the old cursor. A last item
        // without info also keeps the previous cursor.
        if (predictions.size() > 0) {
            // the last item carries the cursor for the next page
            if (predictions.get(predictions.size() - 1).info != null)
                lastPageToken = predictions.get(predictions.size() - 1).info.cursor;
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.setNoMore(true);
        }
        adapter.notifyDataSetChanged();
        showError(true);
        updateEmptyView(true);
    }

    /**
     * Binds each Master to one row: avatar, name, paid badge, look count, prediction count, and
     * optional view and buy figures.
     */
    class MasterAdapter extends BaseAdapter<Master> {

        MasterAdapter(Context context, List<Master> items) {
            super(context, items);
        }

        @Override
        public int getLayoutId(int viewType) {
            return LayoutResource.prediction_newpub_child_item;
        }

        @Override
        public void bindItem(ItemViewHolder holder, int position, final Master item) {
            // Only the first row gets a 5dp top margin, set on its existing layout params.
            if (position == 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getItemView().getLayoutParams();
                params.topMargin = CommonUtil.dp2px(getActivity(), 5.0F);
                holder.getItemView().setLayoutParams(params);
            }
            ((HeadPortraitView) holder.getView(IdResource.hiv_prechild_header)).setAvatar(item.avatar, false);
            holder.setText(IdResource.tv_prechild_title, item.name);
            // The paid badge shows only when type is exactly "paid"; type must be non-null here.
            holder.setVisible(IdResource.iv_prechild_paidfalg, type.equals("paid"));
            holder.setOnClickListener(IdResource.group, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the expert's detail page with the source label "最新发布"; predictId is ""
                    // when info is missing.
                    ShareHelper.openMasterDetail(getActivity(), lotteryKey, "" + item.id, "", item.info == null ? "" : item.info.predictId, "最新发布");
                }
            });
            if (item.summary != null) {
                Master.PredictSummary info = item.summary;
                holder.setText(IdResource.tv_prechild_look, PredictUtils.formatCount(info.lookCount));
            }
            holder.setText(IdResource.tv_predictionnuewpub_count, "" + item.predictCount);
            holder.setText(IdResource.tv_predictionnuewpub_look, "查看数");
            boolean hasViewer = false;
            // The view/buy line is shown when either count is non-empty, and both values are
            // concatenated into one label.
            if (item.info != null && (!TextUtils.isEmpty(item.info.viewCount) || !TextUtils.isEmpty(item.info.buyCount))) {
                hasViewer = true;
            }
            holder.setVisible(IdResource.master_info, hasViewer);
            if (hasViewer) {
                holder.setText(IdResource.master_info, "查看：" + item.info.viewCount + " 购买：" + item.info.buyCount);
            }
        }
    }
}
