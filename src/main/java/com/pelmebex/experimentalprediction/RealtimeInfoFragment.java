/*
 * Shows a single-page feed of RealtimeInfo items for the lottery given in the "lotterykey"
 * argument, with pull-to-refresh and no load-more. loadData asks DataHandler for the data with
 * this fragment as the callback; onSuccess parses the response string into infoList, and both
 * onError and parse failures go through the same error path. The refreshing flag decides whether
 * new data replaces the list and whether a tip is shown over it. The adapter shares infoList and
 * draws each item with a timeline marker.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener;
import com.pelmebex.experimentalprediction.module.RealtimeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新动态Fragment
 */
public class RealtimeInfoFragment extends FragmentBase implements View.OnClickListener,DataCallback{

    private  XRecyclerViewWithTips recyclerWithTips;
    private CommonViewStatusLayout statusLayout;
    private XRecyclerView recyclerView;
    private RealtimeInfoAdapter infoAdapter;
    private String lotteryKey;
    private ArrayList<RealtimeInfo> infoList = new ArrayList<>();
    /**
     * Set true by pull-to-refresh and reset only by the retry handler, so after a first refresh
     * every later success replaces the list.
     */
    private boolean refreshing;

    public RealtimeInfoFragment() {}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.realtimeinfo_fragment,container,false);
        initViews(view);
        loadData();
        return view;
    }

    private void initViews(View view) {
        CommonUtil.setOnClickListener(view,this,new int[]{R.id.page_header_back_btn});
        recyclerWithTips = (XRecyclerViewWithTips) view.findViewById(R.id.xrecycle_list);
        statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.empty_view);
        recyclerView = recyclerWithTips.getRecyclerView();
        lotteryKey = getArguments().getString("lotterykey");
        infoAdapter = new RealtimeInfoAdapter(getActivity(),infoList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Load-more is disabled, which is why onLoadMore is empty.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setAdapter(infoAdapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    private void loadData() {
        // Task id 0 is used for the first load, refresh and retry alike.
        DataHandler.getInstance().requestRealtimeInfo(0,this,lotteryKey);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_header_back_btn) {
            getActivity().finish();
        }
    }

    @Override
    public void onSuccess(int taskId, Object data, Object extraData) {
        // Hidden before parsing; updateEmptyState shows it again if the list is still empty.
        statusLayout.setVisibility(View.GONE);
        try {
            ArrayList<RealtimeInfo> currentList = RealtimeInfo.parseList(data.toString());
            // An empty parsed result leaves the current items in place, even during a refresh; a
            // non-refresh load appends.
            if(currentList.size()>0){
                if (refreshing) {
                    infoList.clear();
                }
                infoList.addAll(currentList);
                infoAdapter.notifyDataSetChanged();
            }
            infoAdapter.notifyDataSetChanged();
            updateListState(true);
            updateEmptyState(true);
        } catch (Exception e) {
            e.printStackTrace();
            // A parse exception is handled as a failed load with the same arguments.
            onError(taskId, data, extraData);
        }
    }

    @Override
    public boolean onError(int taskId, Object data, Object extraData) {
        // Stops both list indicators before the tip and empty-state updates.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        updateListState(false);
        updateEmptyState(false);
        return false;
    }

    /**
     * Acts only during pull-to-refresh: success clears the tip, and failure shows a Wi-Fi tip when
     * offline or a server tip otherwise.
     */
    private void updateListState(boolean loadSucceed) {
        // 刷新时，当前页网络状态错误的显示
        if (refreshing) {
            recyclerView.refreshComplete();
            if (loadSucceed) {
                recyclerWithTips.showTip(ErrorPageEnum.NONE, "");
            } else {
                // 如果网路出现问题,错误页面的显示
                if (!CommonUtil.isNetworkAvailable(getActivity())) {
                    recyclerWithTips.showTip(ErrorPageEnum.WIFI_ERROR, "");
                } else {
                    recyclerWithTips.showTip(ErrorPageEnum.SERVER_ERROR, "");
                }
            }
        }
    }

    /**
     * With no items, a success shows the empty page; a failure shows a network or server error
     * page whose retry reloads with refreshing cleared. With items, the list is shown.
     */
    private void updateEmptyState(boolean loadSucceed) {
        if (infoList.size() <= 0) {
            recyclerWithTips.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);

            if (loadSucceed) {
                statusLayout.showEmpty("");
            } else {
                statusLayout.setOnClickToRetry(new OnRetryListener() {
                    @Override
                    public void onRetry() {
                        refreshing = false;
                        loadData();
                    }
                });

                // 判断网络状态时当前页状态显示
                if (CommonUtil.isNetworkAvailable(getContext())) {
                    statusLayout.showError("", true);
                } else {
                    statusLayout.showNoNetwork();
                }
            }

        } else {
            recyclerWithTips.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    class RealtimeInfoAdapter extends BaseAdapter<RealtimeInfo>{

        RealtimeInfoAdapter(Context context, List<RealtimeInfo> dataList) {
            super(context, dataList);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.realtimeinfo_item;
        }
        @Override
        public void convert(ItemViewHolder holder, int position, final RealtimeInfo item){
            // The first row uses the first-line and first-ball views and later rows use the
            // regular ones; type 0 draws a green circle and any other type an orange one.
            if(position==0)
            {
                holder.setVisible(R.id.line_first,true);
                holder.setVisible(R.id.line,false);
                holder.setBackgroundRes(R.id.center_ball_first,item.type==0? R.drawable.green_circle: R.drawable.orange_cricle);
            }
            else{
                holder.setVisible(R.id.line_first,false);
                holder.setVisible(R.id.line,true);
                holder.setBackgroundRes(R.id.center_ball,item.type==0?R.drawable.green_circle:R.drawable.orange_cricle);
            }
            UserInfo user = item.user;
            // Time, title, text and the click handler are bound only when the item has a user,
            // otherwise they are cleared so a recycled row does not keep old content.
            if(user!=null){
                holder.setText(R.id.tv_time, DateUtil.formatRelative(item.time));
                holder.setText(R.id.tv_prechild_title,user.getName().trim());
                holder.setText(R.id.tv_prechild_dedc,item.content.trim());
                holder.setOnClickListener(R.id.group, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventLogger.onEvent("最新动态_列表", getActivity());
                        // The event is logged on every tap, but the detail page opens only when
                        // both title and url are non-empty; they are passed as its first two
                        // arguments.
                        if(!TextUtils.isEmpty(item.title)&&!TextUtils.isEmpty(item.url)) {
                            ShareHelper.openMasterDetail(getActivity(), item.title, item.url, "", "", "");
                        }
                    }
                });
            } else {
                holder.setText(R.id.tv_time, "");
                holder.setText(R.id.tv_prechild_title, "");
                holder.setText(R.id.tv_prechild_dedc, "");
                holder.setOnClickListener(R.id.group, null);
            }
        }

    }
}
