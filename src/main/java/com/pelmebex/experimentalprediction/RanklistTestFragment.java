/*
 * Shows a paged list of ranked entries for one lottery and prediction, either the current ranking
 * or the longest hit streak, chosen by the rank_type argument. onCreateView reads the arguments,
 * builds the views, then starts the first load. Both loadList and reloadWithDialog go through
 * requestRanklist, which fetches on an IO thread and delivers on the main thread to onListLoaded
 * or to the error consumer. The fields pageNumber, refreshing and masters (the list shared with
 * the adapter) decide whether a page replaces or extends the list and which status view is shown.
 * The checkbox filter is persisted under a key built from the arguments, and changing it cancels
 * the pending request and reloads from page 0.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pelmebex.common.adapter.base.BaseAdapter;
import com.pelmebex.common.adapter.base.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.NewCommonLoadingDialog;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener;
import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.net.ApiClient;
import com.orhanobut.logger.Logger;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/***
 *
 * 当前排行 和 最大连中 详情列表页面
 *
 */
public class RanklistTestFragment extends FragmentBase implements View.OnClickListener  {

    /**
     * Holds the latest subscription; only resetAndReload disposes it, so a late reply from the old
     * filter is dropped.
     */
    private Disposable requestDisposable;

    private CommonViewStatusLayout statusLayout;
    private String headerTitle;
    private String subTitle;
    private XRecyclerViewWithTips listContainer;  //最底层壳
    private XRecyclerView recyclerView;
    private RankListAdapter rankAdapter;

    /**
     * Its checked state is sent as pubOnly 1 or 0 and is persisted per cacheKey.
     */
    private CheckBox pubOnlyCheckBox;

    private String lotteryKey;
    private int predictId;
    /**
     * Any value other than 0 or 1 leaves headerTitle null.
     */
    private int rankType;  //0 表示当前排行  1表示最大连中

    /**
     * Same instance the adapter was built with, so it is cleared and filled in place and followed
     * by notifyDataSetChanged; reassigning it would detach the adapter.
     */
    private ArrayList<Master> masters = new ArrayList<>();
    /**
     * Sent with each request; the end of the list is detected by an empty page, not by a page
     * shorter than this.
     */
    private int pageSize = 20;
    private String cacheKey;
    /**
     * Index of the next page to request: starts at 0, grows by one after each non-empty page, and
     * is reset to 0 by pull-to-refresh and by a filter change.
     */
    private int pageNumber;
    /**
     * True only while a pull-to-refresh load is running; it suppresses the full-page loading view
     * and lets updateErrorState show tips.
     */
    private boolean refreshing = false;
    private NewCommonLoadingDialog loadingDialog;

    public RanklistTestFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.predictionrankgrid_detail_text_layout, container, false);
        // The dialog is created before the first load because the error and success paths both
        // dismiss it.
        loadingDialog = NewCommonLoadingDialog.createDialog(getActivity());
        // Arguments come first because initViews reads rankType and cacheKey, and loadList needs
        // the views and checkbox that initViews sets up.
        initArguments();
        initViews(view);
        loadList();
        return view;
    }

    private void loadList() {
        Logger.d("nodilog load");

        // The full-page loading view shows only for a first page that is not a pull-to-refresh,
        // such as first entry or a retry; load-more and refresh rely on the list's own indicators.
        if(pageNumber == 0 && !refreshing){
            statusLayout.showLoading();
        }

        requestRanklist(lotteryKey, pageNumber, pageSize, rankType, predictId, getPubOnlyFlag(), "paid");
    }

    private int getPubOnlyFlag() {
        return pubOnlyCheckBox.isChecked() ? 1 : 0;
    }

    /**
     * Same request as loadList, but it shows a modal dialog instead of the status layout, because
     * it runs after a filter change while the list is already on screen.
     */
    private void reloadWithDialog(){
        Logger.d("dilog load");

        if(pageNumber == 0 && !refreshing){
            loadingDialog.show();
        }

        requestRanklist(lotteryKey, pageNumber, pageSize, rankType, predictId, getPubOnlyFlag(), "paid");
    }

    /**
     * The API call receives pubOnly before predict, unlike this method's parameter order. A null
     * success result changes nothing.
     */
    public void requestRanklist(String lottery, int pageNo, int pageSize, int rankingType, int predict, int pubOnly, String purpose){
        requestDisposable = ApiClient.getInstance().getRankList(lottery, pageNo, pageSize, rankingType, pubOnly, predict, purpose)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<Master>>() {
                    @Override
                    public void accept(List<Master> masters) {
                        if(masters != null){
                            onListLoaded(masters);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure the refresh header stops, a tip shows only while refreshing,
                        // and the error or no-network page appears only if the list is empty;
                        // pageNumber is unchanged, so the next load asks for the same page again.
                        recyclerView.refreshComplete();
                        updateErrorState(false);
                        updateEmptyState(false);
                        loadingDialog.dismiss();
                    }
                });
    }

    private void initArguments() {
        // getArguments must be non-null; getInt returns 0 for a missing key, so an absent
        // rank_type means current ranking.
        lotteryKey = getArguments().getString("lottery_key");
        predictId = getArguments().getInt("predict_id");
        rankType = getArguments().getInt("rank_type");
        subTitle = getArguments().getString("sub_title");

        // The ints are appended as text: for example lotteryKey "abc", predictId 5 and rankType 1
        // give keyPrefix + "abc51PREDICTIONRANKDETAILFRAGMENT".
        cacheKey = SysInfo.keyPrefix + lotteryKey + predictId + rankType + "PREDICTIONRANKDETAILFRAGMENT";
    }

    private void initViews(View view) {
        if(rankType == 0){ // 当前排行
            headerTitle = "当前排行";
        }else if(rankType == 1){ // 最大连中
            headerTitle = "当前最大连中";
        }

        CommonUtil.setText(view, R.id.page_header_title, headerTitle); //标题
        CommonUtil.setOnClickListener(view, this, new int[] {R.id.back_btn, R.id.introduction});
        CommonUtil.setText(view, R.id.page_header_title_dou_sub, subTitle);

        listContainer = (XRecyclerViewWithTips) view.findViewById(R.id.xrecycle_list);
        statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.empty_view);
        recyclerView = listContainer.getRecyclerView();
        rankAdapter = new RankListAdapter(getActivity(), masters);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(rankAdapter);
        // Refresh restarts at page 0 and re-enables load-more; load-more asks for the current
        // pageNumber without the full-page loader.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override public void onRefresh() {
                refreshing = true;
                pageNumber = 0;
                recyclerView.setNoMore(false);
                loadList();
            }

            @Override public void onLoadMore() {
                // 下拉加载更多的时候
                refreshing = false;
                loadList();
            }
        });

        pubOnlyCheckBox = (CheckBox) view.findViewById(R.id.cb_pubonly);
        // The saved value is restored before the listener is attached, so setChecked does not
        // trigger a reload, and the first load already uses the restored filter.
        boolean cachedPubonly = CacheUtil.getBoolean(getActivity(),"publishtest" + cacheKey);
        pubOnlyCheckBox.setChecked(cachedPubonly);

        pubOnlyCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                resetAndReload();
            }
        });
    }

    private void resetAndReload() {
        // Disposing first keeps a reply for the previous filter from landing in the list that is
        // cleared next.
        if (requestDisposable != null)
            requestDisposable.dispose();

        pageNumber = 0;
        masters.clear();
        // Notified at once so old rows vanish before the new request returns.
        rankAdapter.notifyDataSetChanged();
        savePubOnlyFlag();

        refreshing = false;
        reloadWithDialog();
    }

    private void savePubOnlyFlag() {
        CacheUtil.putBoolean(getActivity(),"publishtest" + cacheKey,pubOnlyCheckBox.isChecked());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.back_btn){
            getActivity().finish();
        }else if (id == R.id.introduction) {
            // Any non-zero rankType opens the streak page.
            String intro = rankType == 0 ? "/html/rank_nowrank" : "/html/rank_maxcontinuehit";
            CommonUtil.openUrl(getActivity(), intro);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Binds one Master per row and reads lotteryKey, headerTitle and subTitle from the fragment.
     */
    class RankListAdapter extends BaseAdapter<Master> {

        RankListAdapter(Context context, List<Master> dataList) {
            super(context, dataList);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.prediction_rankdetail_item;
        }

        @Override
        public void convert(ItemViewHolder holder, final int position, final Master master) {
            HeadPortraitView hivHeader = (HeadPortraitView) holder.getView(R.id.hiv_prechild_header);
            hivHeader.setAvatar(master.avatar, false); //设置头像

            holder.setText(R.id.tv_prechild_title, master.name);
            // The paid badge shows only when paidFlag is exactly 1.
            holder.setVisible(R.id.iv_prechild_paidfalg, master.paidFlag == 1); //是否是付费专家

            holder.setOnClickListener(R.id.group, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail page gets the extra summary, or "" when extraInfo is null, and a
                    // title joining headerTitle and subTitle, for example "当前排行" followed by the
                    // subtitle.
                    ShareHelper.openMasterDetail(getActivity(),lotteryKey,master.id,"",
                            master.extraInfo == null ? "": master.extraInfo.summary,
                            headerTitle + subTitle);
                }
            });

            // The extra line shows when extraInfo exists and at least one of viewText or buyText
            // is non-empty.
            boolean hasExtraInfo = master.extraInfo != null && (!TextUtils.isEmpty(master.extraInfo.viewText)
                    || !TextUtils.isEmpty(master.extraInfo.buyText));

            holder.setVisible(R.id.master_info, hasExtraInfo);

            if (hasExtraInfo) {
                holder.setText(R.id.master_info, "查看：" +master.extraInfo.viewText + " 购买：" + master.extraInfo.buyText);
            }

            // Only the first row gets a 5dp top margin, converted to pixels for the device.
            if (position == 0) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
                lp.topMargin = CommonUtil.dip2px(getActivity(), 5.0f);
                holder.getConvertView().setLayoutParams(lp);
            }

            holder.setText(R.id.tv_prechild_dedc, master.description); //简介
            holder.setText(R.id.tv_prechild_look, "查看数 " + master.viewCount); //查看数

            if (master.rankInfo != null) {
                Master.RankInfo rankInfo = master.rankInfo;

                // A negative change is coloured green; zero or positive is red.
                int rankChangeColor = rankInfo.rankChange < 0 ? Color.rgb(83, 149, 18) : Color.rgb(200, 52, 61);
                holder.setTextColor(R.id.tv_predictionrankdetail_rankchange, rankChangeColor);

                // Ranks 1 to 3 show a medal image with blank text; any other rank, such as 0 or 7,
                // shows the number and hides the image.
                if (rankInfo.rank > 0 && rankInfo.rank <= 3) {
                    holder.setText(R.id.prediction_newpub_ranking, "");

                    @DrawableRes int drawable = rankInfo.rank == 1 ? R.drawable.prediction_first :
                            rankInfo.rank == 2 ? R.drawable.prediction_second : R.drawable.prediction_third;

                    holder.setImageResource(R.id.iv_prediction_ranking, drawable);
                    holder.setVisible(R.id.iv_prediction_ranking, true);
                } else {
                    holder.setText(R.id.prediction_newpub_ranking, "" + rankInfo.rank);
                    holder.setVisible(R.id.iv_prediction_ranking, false);
                }

                // For example rankChange -3 gives "排名↓3", and 0 gives "排名↑0".
                holder.setText(R.id.tv_predictionrankdetail_rankchange, "排名" + (rankInfo.rankChange < 0 ? "↓" : "↑") + Math.abs(rankInfo.rankChange));
            }

        }
    }

    /**
     * Page 0 replaces the list and later pages are appended. For example, a first page of 20 moves
     * pageNumber to 1, and a later empty page marks the list as having no more.
     */
    public void onListLoaded(List<Master> masters) {
        recyclerView.refreshComplete();
        Logger.d(pageNumber + "");

        if (pageNumber == 0) { // 下拉刷新/第一次进入列表 时.先清空集合的数据
            this.masters.clear();
        }

        this.masters.addAll(masters);

        if (masters.size() > 0) { // 有内容加 pageNumber
            pageNumber++;
            recyclerView.loadMoreComplete();
        } else { // masters.size() == 0;
            recyclerView.setNoMore(true);
        }

        // The tip is updated before the empty state, and both run even when this page was empty.
        updateErrorState(true);
        updateEmptyState(true);

        rankAdapter.notifyDataSetChanged();
        loadingDialog.dismiss();
    }

    /**
     * With no items, a success shows the empty page; a failure shows a network or server error
     * page whose retry runs a non-refresh load of the current pageNumber. With items, the list is
     * shown.
     */
    private void updateEmptyState(boolean loadSucceed) {
        if (masters.size() <= 0) {
            listContainer.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);

            if (loadSucceed) {
                statusLayout.showEmpty("");
            } else {
                statusLayout.setOnClickToRetry(new OnRetryListener() {
                    @Override
                    public void onRetry() {
                        refreshing = false;
                        loadList();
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
            listContainer.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only during pull-to-refresh: success clears the tip, and failure shows a Wi-Fi tip when
     * offline or a server tip otherwise.
     */
    private void updateErrorState(boolean loadSucceed) {
        // 刷新时，当前页网络状态错误的显示
        if (refreshing) {
            recyclerView.refreshComplete();
            if (loadSucceed) {
                listContainer.showTip(ErrorPageEnum.NONE, "");
            } else {
                // 如果网路出现问题,错误页面的显示
                if (!CommonUtil.isNetworkAvailable(getActivity())) {
                    listContainer.showTip(ErrorPageEnum.WIFI_ERROR, "");
                } else {
                    listContainer.showTip(ErrorPageEnum.SERVER_ERROR, "");
                }
            }
        }
    }
}
