/*
 * Shows a paged ranking list of masters for one lottery and prediction, filtered by a charge
 * option and a publish option chosen from two popups. onCreateView reads the arguments and
 * restores the saved filter indices, builds the views and popups, then loads page 0.
 * requestMasters cancels any earlier request, fetches on the io scheduler and delivers on the main
 * thread, either to onMastersLoaded, which fills the shared masters list and advances page, or to
 * an error path that sets the tip and status views. The fields page, isRefreshing, chargeIndex and
 * publishIndex decide how each load shows progress and errors. A popup selection goes through
 * resetAndReload, which saves the filter and reloads from page 0.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.adapter.base.BaseAdapter;
import com.pelmebex.common.adapter.base.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.NewCommonLoadingDialog;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener;
import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.net.ApiClient;
import com.pelmebex.rank.PredictioPopup;

import java.util.ArrayList;
import java.util.List;

public class RanklistFragment extends FragmentBase implements View.OnClickListener {
    private XRecyclerViewWithTips tipsRecyclerView;
    private CommonViewStatusLayout statusLayout;
    private String lotteryKey;
    // 0: 当前排行, 1: 当前最大连中
    private int rankType;
    private int predictId;
    /**
     * Shown in the header under the title, and appended to title when a master page is opened.
     */
    private String subTitle;
    private TextView chargeText, publishText;
    private PredictioPopup<ChargeOption> chargePopup;
    private PredictioPopup<PublishOption> publishPopup;
    /**
     * Built from SysInfo.keyPrefix, lotteryKey, predictId, rankType and a fixed tail, so each
     * lottery, prediction and rank type keeps its own saved filter; lotteryKey "abc", predictId 5
     * and rankType 1 give keyPrefix + "abc51PREDICTIONRANKDETAILFRAGMENT".
     */
    private String prefKeySuffix;
    /**
     * Positions in chargeOptions and publishOptions; each option's id equals its position, and the
     * adapters compare option.id with these indices.
     */
    private int chargeIndex = 0, publishIndex = 0;
    /**
     * Each key is sent to the server as collectMark; only the entry at index 0 starts out
     * selected.
     */
    private ArrayList<ChargeOption> chargeOptions = new ArrayList<ChargeOption>() {{
        add(0, new ChargeOption(0, "all", "收费+免费", true));
        add(1, new ChargeOption(1, "paid", "收费", false));
        add(2, new ChargeOption(2, "free", "免费", false));
    }};
    /**
     * Each code is sent to the server as publishMark.
     */
    private ArrayList<PublishOption> publishOptions = new ArrayList<PublishOption>() {{
        add(0, new PublishOption(0, 0, "未发号+已发号", true));
        add(1, new PublishOption(1, 1, "已发号", false));
    }};
    private int pageSize = 20;
    /**
     * The next page to request; it starts at 0 and advances only after a non-empty page arrives.
     */
    private int page;
    private String title;
    /**
     * The same list instance is handed to RankDetailAdapter, so changing it and then calling
     * notifyDataSetChanged updates the rows.
     */
    private ArrayList<Master> masters = new ArrayList<>();
    private RankDetailAdapter rankAdapter;
    private PublishAdapter publishAdapter;
    private ChargeAdapter chargeAdapter;
    private NewCommonLoadingDialog loadingDialog;
    private XRecyclerView recyclerView;
    private boolean isRefreshing = false;
    /**
     * Holds the only request in flight; requestMasters disposes it before starting another.
     */
    private io.reactivex.disposables.Disposable mastersRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutResource.predictionrankgrid_detail_layout, container, false);
        loadingDialog = NewCommonLoadingDialog.createDialog(getActivity());
        // readArguments must run before initViews, which reads rankType, subTitle and the restored
        // indices; loadData comes last because it uses statusLayout, which initViews finds.
        readArguments();
        initViews(root);
        loadData();
        return root;
    }

    /**
     * 加载当前页数据
     */
    private void loadData() {
        // The full-page loading state shows only on a first load or a filter reload.
        // Pull-to-refresh sets isRefreshing and load-more already has rows on screen, so both skip
        // it.
        if (page == 0 && !isRefreshing) {
            statusLayout.showLoading();
        }
        // The filter values sent are those at the current indices, e.g. chargeIndex 1 and
        // publishIndex 0 send "paid" and 0.
        requestMasters(lotteryKey, page, pageSize, rankType, predictId, publishOptions.get(publishIndex).code, chargeOptions.get(chargeIndex).key);
    }

    public void requestMasters(String lotteryKey, int page, int pageSize, int rankType, int predictionId, int publishMark, String collectMark) {
        if (mastersRequest != null) {
            // After dispose the older request no longer reaches these callbacks, so a slow reply
            // for an old filter or page cannot be shown.
            mastersRequest.dispose();
        }
        // getMasters takes publishMark before predictionId, the reverse of this method's parameter
        // order.
        mastersRequest = ApiClient.ClientHolder.getInstance()
                .getMasters(lotteryKey, page, pageSize, rankType, publishMark, predictionId, collectMark)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<List<Master>>() {
                    @Override
                    public void accept(List<Master> result) {
                        // A null result skips every UI update in the success path.
                        if (null != result) {
                            onMastersLoaded(result);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // showListError acts only for a pull-to-refresh, and updateEmptyState
                        // shows an error page only when no rows are loaded; page is unchanged, so
                        // a retry asks for the same page again.
                        showListError(false);
                        recyclerView.loadMoreComplete();
                        updateEmptyState(false);
                        loadingDialog.dismiss();
                    }
                });
    }

    /**
     * 重置后加载数据
     */
    private void requestData() {
        // Used by filter changes: the rows stay on screen, so a blocking dialog is shown instead
        // of the status layout's loading state.
        if (page == 0 && !isRefreshing) {
            loadingDialog.show();
        }
        requestMasters(lotteryKey, page, pageSize, rankType, predictId, publishOptions.get(publishIndex).code, chargeOptions.get(chargeIndex).key);
    }

    private void readArguments() {
        lotteryKey = getArguments().getString("lottery_key");
        predictId = getArguments().getInt("predict_id");
        rankType = getArguments().getInt("rank_type");
        subTitle = getArguments().getString("sub_title");
        prefKeySuffix = SysInfo.keyPrefix + lotteryKey + predictId + rankType + "PREDICTIONRANKDETAILFRAGMENT";
        int charge = CacheUtil.getInt(getActivity(), "charge" + prefKeySuffix);
        int publish = CacheUtil.getInt(getActivity(), "publish" + prefKeySuffix);
        // Index 0 is already the default, and values outside the list are ignored: a stored 2
        // selects "免费", while a stored 5 keeps index 0.
        if (charge > 0 && charge < chargeOptions.size()) {
            chargeIndex = charge;
        }
        if (publish > 0 && publish < publishOptions.size()) {
            publishIndex = publish;
        }
        // The option lists mark only index 0 as selected, so saveOptions is needed to move the
        // selected flags to the restored indices; it also writes them back.
        saveOptions();
    }

    private void initViews(View root) {
        // Any rankType other than 0 or 1 leaves title null.
        if (rankType == 0) {
            title = "当前排行";
        } else if (rankType == 1) {
            title = "当前最大连中";
        }
        CommonUtil.setText(root, AppResources.IdResource.page_header_title, title);
        CommonUtil.setOnClickListeners(root, this, new int[]{AppResources.IdResource.back_btn, AppResources.IdResource.ll_predetail_charge,
                AppResources.IdResource.ll_predetail_pub, AppResources.IdResource.introduction});
        CommonUtil.setText(root, AppResources.IdResource.page_header_title_dou_sub, subTitle);

        chargeText = (TextView) root.findViewById(AppResources.IdResource.charge_text);
        chargeText.setText(chargeOptions.get(chargeIndex).label);
        publishText = (TextView) root.findViewById(AppResources.IdResource.publish_text);
        publishText.setText(publishOptions.get(publishIndex).label);

        tipsRecyclerView = (XRecyclerViewWithTips) root.findViewById(AppResources.IdResource.xrecycle_list);
        statusLayout = (CommonViewStatusLayout) root.findViewById(AppResources.IdResource.empty_view);
        recyclerView = tipsRecyclerView.getRecyclerView();
        rankAdapter = new RankDetailAdapter(getActivity(), masters);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(rankAdapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // showListError depends on this: only a pull-to-refresh reports its errors through
                // the list's tips view.
                isRefreshing = true;
                // With page at 0, onMastersLoaded clears the old rows before adding the new ones.
                page = 0;
                recyclerView.resetLoadState();
                loadData();
            }

            @Override
            public void onLoadMore() {
                // page already points at the next page, so loadData appends that page.
                isRefreshing = false;
                loadData();
            }
        });

        initPopups();
    }

    /**
     * Clears every selected flag and then marks the chosen option, so each list has exactly one
     * selected entry for the adapters to highlight; the indices are then stored under keys built
     * from prefKeySuffix.
     */
    private void saveOptions() {
        for (int i = 0; i < chargeOptions.size(); i++) {
            chargeOptions.get(i).selected = false;
        }
        chargeOptions.get(chargeIndex).selected = true;

        CacheUtil.putInt(getActivity(), "charge" + prefKeySuffix, chargeIndex);
        for (int i = 0; i < publishOptions.size(); i++) {
            publishOptions.get(i).selected = false;
        }
        publishOptions.get(publishIndex).selected = true;

        CacheUtil.putInt(getActivity(), "publish" + prefKeySuffix, publishIndex);
    }

    private void initPopups() {
        chargePopup = new PredictioPopup<>(getActivity());
        chargeAdapter = new ChargeAdapter(getActivity(), chargeOptions);
        chargePopup.show(chargeAdapter);

        publishPopup = new PredictioPopup<>(getActivity());
        publishAdapter = new PublishAdapter(getActivity(), publishOptions);
        publishPopup.show(publishAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdResource.back_btn) {
            getActivity().finish();
        } else if (id == AppResources.IdResource.ll_predetail_charge) {
            chargePopup.showAt(v);
        } else if (id == AppResources.IdResource.ll_predetail_pub) {
            publishPopup.showAt(v);
        } else if (id == AppResources.IdResource.introduction) {
            // Any rankType other than 0 opens the max-consecutive-hits page.
            String router = rankType == 0 ? "/html/rank_nowrank" : "/html/rank_maxcontinuehit";
            CommonUtil.openWebPage(getActivity(), router);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Trace: a first load returning 20 rows clears the list, holds 20 rows and sets page to 1; a
     * later load-more returning none leaves page at 1 and calls showNoMore so no further page is
     * requested.
     */
    public void onMastersLoaded(List<Master> ms) {
        // Ends the pull-to-refresh header whatever kind of load this was.
        recyclerView.refreshComplete();
        if (page == 0) {
            masters.clear();
        }
        masters.addAll(ms);
        if (ms.size() > 0) {
            page++;
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.showNoMore();
        }
        // With isSuccess true this only clears the tip, and only after a pull-to-refresh.
        showListError(true);
        updateEmptyState(true);
        rankAdapter.notifyDataSetChanged();

        // Dismisses the dialog that requestData may have shown; it is dismissed on every load,
        // whether or not it was shown.
        loadingDialog.dismiss();
    }

    /**
     * page 0 makes the reply replace the rows, isRefreshing false makes requestData show the
     * dialog and keeps showListError silent, and saveOptions stores the new filter before the
     * request, so it stays even if the request fails.
     */
    private void resetAndReload() {
        page = 0;
        saveOptions();
        isRefreshing = false;
        requestData();
    }

    /**
     * Takes effect only when masters is empty: a successful load shows the empty page, and a
     * failed one shows a no-network or server-error page with a retry. When rows exist the list is
     * shown and errors are left to the tip view.
     */
    private void updateEmptyState(boolean isSuccessWhenLoading) {
        if (masters.size() <= 0) {
            tipsRecyclerView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            if (isSuccessWhenLoading) {
                statusLayout.showEmpty("");
            } else {
                statusLayout.setOnClickToRetry(new OnRetryListener() {
                    @Override
                    public void onRetry() {
                        // Retry reloads the page that failed; with page 0 and isRefreshing false,
                        // loadData shows the full-page loading state.
                        isRefreshing = false;
                        loadData();
                    }
                });
                if (CommonUtil.isNetworkAvailable(getContext())) {
                    statusLayout.showServerError("", true);
                } else {
                    statusLayout.showNoNetwork();
                }
            }
        } else {
            tipsRecyclerView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * On the error path this is the only call that ends the pull-to-refresh header, and WIFI_ERROR
     * or SERVER_ERROR is picked by whether a network is available.
     */
    private void showListError(boolean isSuccess) {
        if (isRefreshing) {
            recyclerView.refreshComplete();
            if (isSuccess) {
                tipsRecyclerView.showTip(ErrorPageEnum.NONE, "");
            } else {
                if (!CommonUtil.isNetworkAvailable(getActivity())) {
                    tipsRecyclerView.showTip(ErrorPageEnum.WIFI_ERROR, "");
                } else {
                    tipsRecyclerView.showTip(ErrorPageEnum.SERVER_ERROR, "");
                }
            }
        }
    }

    /**
     * id is the position in chargeOptions, key the value sent as collectMark, label the text shown
     * in chargeText and the popup, and selected what the popup highlights.
     */
    class ChargeOption {
        String key;
        String label;
        boolean selected;
        int id;

        ChargeOption(int id, String key, String label, boolean selected) {
            this.key = key;
            this.label = label;
            this.selected = selected;
            this.id = id;
        }
    }

    /**
     * Same layout as ChargeOption, but code is the int sent as publishMark.
     */
    class PublishOption {
        int code;
        String label;
        boolean selected;
        int id;

        PublishOption(int id, int code, String label, boolean selected) {
            this.code = code;
            this.label = label;
            this.selected = selected;
            this.id = id;
        }
    }

    class ChargeAdapter extends BaseAdapter<ChargeOption> {
        ChargeAdapter(Context context, List<ChargeOption> datas) {
            super(context, datas);
        }

        @Override
        public int getItemLayoutId(int itemViewType) {
            return AppResources.LayoutResource.prediction_charge_item;
        }

        @Override
        public void convert(ItemViewHolder holder, final int position, final ChargeOption option) {
            // The selected option is drawn in red with its check mark visible; the others are dark
            // grey with no check.
            holder.setTextColor(AppResources.IdResource.left, option.selected ? Color.rgb(200, 52, 61) : Color.rgb(51, 51, 51));
            holder.setText(AppResources.IdResource.left, option.label);
            holder.setVisible(AppResources.IdResource.check, option.selected);
            holder.setOnClickListener(AppResources.IdResource.group, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            chargePopup.dismissPopup();
                            // Tapping the current option only closes the popup. Otherwise position
                            // and option.id match, so the label and index stay in step;
                            // resetAndReload moves the selected flags, and notifyDataSetChanged
                            // redraws the check marks.
                            if (!(chargeIndex == option.id)) {
                                chargeText.setText(chargeOptions.get(position).label);
                                chargeIndex = option.id;
                                resetAndReload();
                                chargeAdapter.notifyDataSetChanged();
                            }
                        }
                    }
            );
        }
    }

    class PublishAdapter extends BaseAdapter<PublishOption> {
        PublishAdapter(Context context, List<PublishOption> datas) {
            super(context, datas);
        }

        @Override
        public int getItemLayoutId(int itemViewType) {
            return AppResources.LayoutResource.prediction_charge_item;
        }

        @Override
        public void convert(ItemViewHolder holder, final int position, final PublishOption option) {
            // Uses the same item layout as ChargeAdapter, but writes to the right-hand text view.
            holder.setTextColor(AppResources.IdResource.right, option.selected ? Color.rgb(200, 52, 61) : Color.rgb(51, 51, 51));
            holder.setText(AppResources.IdResource.right, option.label);
            holder.setVisible(AppResources.IdResource.check, option.selected);
            holder.setOnClickListener(AppResources.IdResource.group, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            publishPopup.dismissPopup();
                            // Matches the charge handler: the popup closes first and a reload
                            // starts only when the choice changed.
                            if (!(publishIndex == option.id)) {
                                publishIndex = option.id;
                                publishText.setText(publishOptions.get(position).label);
                                resetAndReload();
                                publishAdapter.notifyDataSetChanged();
                            }
                        }
                    }
            );
        }
    }

    class RankDetailAdapter extends BaseAdapter<Master> {
        RankDetailAdapter(Context context, List<Master> list) {
            super(context, list);
        }

        @Override
        public int getItemLayoutId(int itemViewType) {
            return AppResources.LayoutResource.prediction_rankdetail_item;
        }

        @Override
        public void convert(ItemViewHolder holder, int position, final Master master) {
            HeadPortraitView portraitView = (HeadPortraitView) holder.getView(AppResources.IdResource.hiv_prechild_header);
            // Binds one master row: avatar, name, a paid mark when paidFlag is 1, a tap action,
            // optional view and buy counts, description, view count and ranking.
            portraitView.setPortrait(master.avatar, false);
            holder.setText(AppResources.IdResource.tv_prechild_title, master.name);
            holder.setVisible(AppResources.IdResource.iv_prechild_paidfalg, master.paidFlag == 1);
            holder.setOnClickListener(AppResources.IdResource.group, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The masterInfo code is passed when present and "" otherwise; the
                            // page label joins title and subTitle.
                            ShareHelper.openMasterPage(getActivity(), lotteryKey, master.id, "", (master.masterInfo == null ? "" : master.masterInfo.code), title + subTitle);
                        }
                    }
            );
            // A row shows the info line only when masterInfo exists and either count is non-empty,
            // e.g. viewCount "12" and buyCount "" give "查看：12 购买：".
            boolean needShowMasterInfo = master.masterInfo != null && (!TextUtils.isEmpty(master.masterInfo.viewCount) || !TextUtils.isEmpty(master.masterInfo.buyCount));
            holder.setVisible(AppResources.IdResource.master_info, needShowMasterInfo);
            if (needShowMasterInfo) {
                holder.setText(AppResources.IdResource.master_info, "查看：" + master.masterInfo.viewCount + " " + "购买：" + master.masterInfo.buyCount);
            }
            // Only the first row's layout params get a 5dp top margin.
            if (position == 0) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getConvertView().getLayoutParams();
                layoutParams.topMargin = CommonUtil.dp2px(getActivity(), 5.0F);
                holder.getConvertView().setLayoutParams(layoutParams);
            }
            holder.setText(AppResources.IdResource.tv_prechild_dedc, master.description);
            holder.setText(AppResources.IdResource.tv_prechild_look, "查看数 " + master.viewCount);

            if (null != master.ranking) {
                Master.Ranking ranking = master.ranking;
                // A negative change is shown in green with ↓ and any other value in red with ↑,
                // using the absolute value: -3 gives "排名↓3" and 0 gives "排名↑0".
                holder.setTextColor(AppResources.IdResource.tv_predictionrankdetail_rankchange, ranking.change < 0 ? Color.rgb(83, 149, 18) : Color.rgb(200, 52, 61));
                // Ranks 1 to 3 show a medal drawable and clear the number text; any other rank,
                // including 0, shows the number as text, e.g. rank 7 shows "7" and hides the
                // medal.
                if (ranking.rank > 0 && ranking.rank <= 3) {
                    holder.setText(AppResources.IdResource.prediction_newpub_ranking, "");
                    int ranRes = ranking.rank == 1 ? AppResources.ResourceDrawables.prediction_first : ranking.rank == 2 ? AppResources.ResourceDrawables.prediction_second : AppResources.ResourceDrawables.prediction_third;
                    holder.setImageResource(AppResources.IdResource.iv_prediction_ranking, ranRes);
                    holder.setVisible(AppResources.IdResource.iv_prediction_ranking, true);
                } else {
                    holder.setText(AppResources.IdResource.prediction_newpub_ranking, "" + ranking.rank);
                    holder.setVisible(AppResources.IdResource.iv_prediction_ranking, false);
                }
                holder.setText(AppResources.IdResource.tv_predictionrankdetail_rankchange, "排名" + (ranking.change < 0 ? "↓" : "↑") + Math.abs(ranking.change));
            }
        }
    }
}
