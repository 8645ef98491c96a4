/*
 * Shows a ranked list of masters for one lottery key, fetched in a single request from the
 * ApiClient monthly focus call and filtered by a notice chosen in a picker. onCreateView reads the
 * arguments, builds the list and starts the first load. Each response first replaces the notice
 * items and rebuilds the picker, then replaces the whole master list. Failures go to showError,
 * which swaps in a status layout with retry while the list is empty. isRefreshing separates
 * pull-to-refresh, which reports through the list header and tips, from first loads, retries and
 * picker changes, which use the status layout or a loading dialog.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.pelmebex.common.adapter.base.BaseAdapter;
import com.pelmebex.common.adapter.base.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.NewCommonLoadingDialog;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.view.ViewStatusManager;
import com.pelmebex.core.view.CirclePercentView;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.module.MonthlyFocusResult;
import com.pelmebex.experimentalprediction.net.ApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MonthlyFocusFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private XRecyclerViewWithTips tipsRecycler;
    private XRecyclerView recyclerView;
    private CommonViewStatusLayout statusLayout;
    private NewCommonLoadingDialog loadingDialog;
    private MasterListAdapter masterAdapter;
    /**
     * Shared with masterAdapter and changed only in place with clear and addAll, so reassigning it
     * would leave the adapter showing a stale list.
     */
    private ArrayList<Master> masters = new ArrayList<>();
    private int pageIndex = 0;
    private int pageSize = 20;

    private String lotteryKey;
    private int type;
    private int preId;
    private String subtitle;
    /**
     * Sent as the notice filter on every request; it starts empty, so the first request goes out
     * with no notice chosen.
     */
    private String selectedNotice = "";
    private OptionsPickerView<String> noticePicker;
    private ArrayList<String> noticeItems = new ArrayList<>();
    /**
     * Position of selectedNotice in noticeItems; it is changed only by a picker choice or by the
     * fallback in setupNoticePicker.
     */
    private int selectedNoticeIndex;
    /**
     * Set true by pull-to-refresh and set false again only by the retry button. While true, loads
     * skip the status layout and dialog, and results end the refresh and show a tip.
     */
    private boolean isRefreshing = false;

    public MonthlyFocusFragment() {
    }

    /**
     * The bundle keys must match initArguments exactly, including the lowercase "lotterykey".
     */
    public static MonthlyFocusFragment newInstance(int type, String lotteryKey, int preId, String subtitle) {

        MonthlyFocusFragment fragment = new MonthlyFocusFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("preId", preId);
        args.putString("lotterykey", lotteryKey);
        args.putString("subtitle", subtitle);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.prediction_notice_child_layout, container, false);
        tipsRecycler = (XRecyclerViewWithTips) rootView.findViewById(R.id.xrecycle_list);
        statusLayout = (CommonViewStatusLayout) rootView.findViewById(R.id.empty_view);

        // The inner XRecyclerView of the wrapper is the one given the adapter and refresh
        // callbacks. tipsRecycler is kept only for visibility and tips.
        recyclerView = tipsRecycler.getRecyclerView();

        // Arguments must be read before loadData, because the request uses lotteryKey, preId and
        // type. The dialog must exist before any response arrives, since both result paths dismiss
        // it.
        initArguments();
        setupList(recyclerView);
        loadingDialog = NewCommonLoadingDialog.createDialog(getActivity());
        loadData();

        return rootView;
    }

    private void initArguments() {
        // Assumes the fragment was made through newInstance; with no arguments set, getArguments
        // returns null and this throws.
        lotteryKey = getArguments().getString("lotterykey");
        type = getArguments().getInt("type");
        preId = getArguments().getInt("preId");
        subtitle = getArguments().getString("subtitle");
    }

    private void loadData() {

        // A first load shows the status layout's spinner. A pull-to-refresh already shows the list
        // header's spinner, so it is left alone.
        if (pageIndex == 0 && !isRefreshing) {
            statusLayout.showLoading();
        }

        fetchMasters(lotteryKey, preId, type, selectedNotice);
    }

    /**
     * Work runs on the io scheduler and results come back on the main thread. The third parameter
     * receives the fragment's type, not a page number.
     */
    public void fetchMasters(String lotteryKey, int pre_id, int index, String selectedNotice) {
        ApiClient.ClientHolder.getInstance()
                .getMonthlyFocus(lotteryKey, pre_id, index, selectedNotice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MonthlyFocusResult>() {
                    @Override
                    public void accept(MonthlyFocusResult result) {
                        // Notices are applied before masters so the picker header already names
                        // the current notice when the new list appears.
                        setNoticeItems(result.noticeItems);
                        showMasters(result.masters);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        showError(throwable.getMessage());
                    }
                });
    }

    /**
     * Used after a picker choice: it shows a modal dialog instead of the status layout, so the old
     * list stays on screen until the new one replaces it.
     */
    private void reloadWithDialog() {
        if (pageIndex == 0 && !isRefreshing) {
            loadingDialog.show();
        }
        fetchMasters(lotteryKey, preId, type, selectedNotice);
    }

    private void setupNoticePicker() {

        if (noticeItems.size() > 0) {

            // The header gets its click listener only once notices exist, so onClick never meets a
            // null noticePicker.
            CommonUtil.setOnClickListeners(rootView, MonthlyFocusFragment.this, new int[]{R.id.ll_notice_head_group});
            // selectedNoticeIndex is only set from the picker, so it falls back to the first item
            // when a later response carries a shorter list.
            if (selectedNoticeIndex >= noticeItems.size()) {
                selectedNoticeIndex = 0;
            }
            CommonUtil.setText(rootView, R.id.tv_notice_header_name, noticeItems.get(selectedNoticeIndex));

            // A new picker is built for every non-empty response, so its options always match the
            // latest noticeItems.
            noticePicker = new OptionsPickerView<>(getActivity());
            noticePicker.setPicker(noticeItems);
            noticePicker.setCyclic(false);
            noticePicker.setSelectOptions(selectedNoticeIndex);

            noticePicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // For example, choosing the third option sets selectedNotice to
                    // noticeItems.get(2), updates the header and sends that value as the notice in
                    // the next request.
                    pageIndex = 0;
                    selectedNotice = noticeItems.get(options1);
                    selectedNoticeIndex = options1;
                    recyclerView.reset();
                    CommonUtil.setText(rootView, R.id.tv_notice_header_name, noticeItems.get(selectedNoticeIndex));
                    reloadWithDialog();
                }
            });
        }
    }

    private void setupList(XRecyclerView recyclerView) {

        masterAdapter = new MasterListAdapter(getActivity(), masters);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Every request returns the whole list, so loading more is turned off and onLoadMore does
        // nothing.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setAdapter(masterAdapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                pageIndex = 0;
                // reset clears the list's footer state before the reload replaces the data.
                recyclerView.reset();
                loadData();
            }

            @Override
            public void onLoadMore() {
                // load more
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_notice_head_group) {
            // The picker is moved back to the stored index before it is shown, so a picker that
            // was dismissed without a choice reopens on the current notice.
            noticePicker.setSelectOptions(selectedNoticeIndex);
            noticePicker.show();
        }
    }

    public void showError(String message) {

        // On a failed refresh the list header shows a server-error tip if the network is up, or a
        // wifi tip if it is not.
        if (isRefreshing) {
            recyclerView.refreshComplete();
            if (CommonUtil.isNetworkAvailable(getContext()))
                tipsRecycler.showTip(ErrorPageEnum.SERVER_ERROR, "");
            else
                tipsRecycler.showTip(ErrorPageEnum.WIFI_ERROR, "");
        }

        // With no data the full status layout takes over and offers a retry. With data already
        // shown, the old list stays visible.
        if (masters.size() <= 0) {
            tipsRecycler.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);

            statusLayout.setOnClickToRetry(new ViewStatusManager.OnRetryListener() {
                @Override
                public void onRetry() {
                    // The retry clears isRefreshing so the reload uses the status layout spinner
                    // instead of waiting on a list header that is not showing.
                    isRefreshing = false;
                    pageIndex = 0;
                    recyclerView.reset();

                    statusLayout.showLoading();
                    loadData();
                }
            });

            if (CommonUtil.isNetworkAvailable(getContext())) {
                statusLayout.showError("", true);
            } else {
                statusLayout.showNetworkError();
            }

        } else {
            tipsRecycler.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);

        }

        // The dialog is dismissed on every failure path, whichever way the load was started.
        loadingDialog.dismiss();
        recyclerView.loadMoreComplete();
    }

    public void setNoticeItems(List<String> noticeItemsList) {

        // A null or empty list leaves the previous notices, header and picker unchanged.
        if (noticeItemsList != null && noticeItemsList.size() > 0) {

            noticeItems.clear();
            noticeItems.addAll(noticeItemsList);
            setupNoticePicker();
        }
    }

    /**
     * Replaces the whole list with the response. A null list throws at addAll.
     */
    public void showMasters(List<Master> masterlists) {

        if (isRefreshing) {
            recyclerView.refreshComplete();
            tipsRecycler.showTip(ErrorPageEnum.NONE, "");
        }
        loadingDialog.dismiss();
        masters.clear();
        masters.addAll(masterlists);
        // An empty response marks the footer as having no more data and shows the empty state
        // instead of the list.
        if (masterlists.size() > 0) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.noMoreLoading();
        }

        if (masters.size() > 0) {

            tipsRecycler.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);

        } else {
            tipsRecycler.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.showEmpty("");

        }

        masterAdapter.notifyDataSetChanged();
    }


    /**
     * Binds each Master to one row: rank and percent ring, avatar, name, view count, paid icon and
     * visit or purchase counts.
     */
    class MasterListAdapter extends BaseAdapter<Master> {

        MasterListAdapter(Context context, List<Master> items) {
            super(context, items);
        }

        @Override
        public int getLayoutId(int itemType) {
            return R.layout.prediction_notice_child_item;
        }

        @Override
        public void bindItem(final ItemViewHolder holder, int position, final Master model) {
            // Without a rank, the rank text and percent view are left untouched by this bind.
            if (model.rank != null) {
                Master.Rank rank = model.rank;
                // For example, a ranking of 3 is shown as "第3名".
                holder.setText(R.id.tv_prediction_notice_rank, "第" + rank.ranking + "名");
                ((CirclePercentView) holder.getView(R.id.ll_top)).setPercent((float) rank.percent);
            }

            // Only the first row gets the extra 5dp top margin.
            if (position == 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getItemView().getLayoutParams();
                params.topMargin = CommonUtil.dpToPx(MonthlyFocusFragment.this.getActivity(), 5.0F);
                holder.getItemView().setLayoutParams(params);
            }

            ((HeadPortraitView) holder.getView(R.id.hiv_prechild_header))
                    .setHeadPortrait(model.avatar, false);

            holder.setText(R.id.tv_prechild_title, model.name)
                    .setText(R.id.tv_prechild_look, model.lookCount);

            // 1:收费 0:免费，收费时显示收费图标
            ((ImageView) holder.getView(R.id.iv_prechild_paidfalg)).setVisibility(model.paidFlag == 1 ? View.VISIBLE : View.GONE);

            holder
                    .setOnClickListener(R.id.group, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the master detail. It passes an empty extra id when extraInfo
                            // is missing and labels the source with "周月榜" plus the subtitle from
                            // the arguments.
                            ShareHelper.openMasterDetail(MonthlyFocusFragment.this.getActivity(), lotteryKey, model.id,
                                    "", model.extraInfo == null ? "" : model.extraInfo.extraId, "周月榜" + subtitle);
                        }
                    });

            // The info line is shown only when extraInfo exists and at least one count is
            // non-empty. For example, visited "12" and bought "3" give "查看：12 购买：3".
            boolean displayMasterInfo = (model.extraInfo != null && (!TextUtils.isEmpty(model.extraInfo.visitedIssueCount) || !TextUtils.isEmpty(model.extraInfo.boughtIssueCount)));
            holder.setVisible(R.id.master_info, displayMasterInfo);
            if (displayMasterInfo) {
                String visitedIssueCount = model.extraInfo.visitedIssueCount;
                String boughtIssueCount = model.extraInfo.boughtIssueCount;
                holder.setText(R.id.master_info, "查看：" + visitedIssueCount + " 购买：" + boughtIssueCount);
            }
        }
    }

}
