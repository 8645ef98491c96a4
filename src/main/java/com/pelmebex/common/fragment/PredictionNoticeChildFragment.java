/*
 * Lists ranked experts for one lottery key, prediction id and ranking type, 20 rows per request,
 * with a picker for choosing the period. onCreateView reads the arguments set by newInstance,
 * wires the list and sends the first request. Each response then arrives in onSuccess or onError.
 * The fields cursor, period and periodIndex hold shared state. A refresh or a newly picked period
 * resets cursor to 0, so the next response replaces the list. Load-more keeps the cursor, so the
 * response is appended. While period is still "0", each successful response also rebuilds the
 * period list and the picker.
 */
package com.pelmebex.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.OptionsPickerView;
import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.util.LoadingDialogHelper;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.MasterHitStat;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.CirclePercentView;
import com.pelmebex.core.view.HeadPortraitView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PredictionNoticeChildFragment extends Fragment implements View.OnClickListener, ResponseListener {

    private ArrayList<MasterHitStat> items = new ArrayList<>();
    private RankAdapter adapter;
    private String lotteryKey;
    private int type;
    private int predictId;
    // Paging cursor: rank of the last loaded entry, 0 for the first page
    private int cursor = 0;
    /**
     * Sent with every request as the page size. It is never changed.
     */
    private int pageSize = 20;
    private OptionsPickerView<String> pickerView;
    private View rootView;
    private ArrayList<String> periods;
    /**
     * "0" is the starting value and the trigger for reading periods in onSuccess. Once the user
     * picks a period it no longer equals "0", so the picker stops being rebuilt.
     */
    private String period = "0";
    private int periodIndex;
    private XRecyclerView recyclerView;
    private Dialog loadingDialog;

    /**
     * The bundle keys "type", "preId" and "lotterykey" must match those read in readArguments.
     */
    public static PredictionNoticeChildFragment newInstance(int type, String lottery_key, int predictId) {
        PredictionNoticeChildFragment fragment = new PredictionNoticeChildFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("preId", predictId);
        args.putString("lotterykey", lottery_key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.prediction_notice_child_layout, container, false);
        recyclerView = (XRecyclerView) rootView.findViewById(AppResources.IdRes.list);
        this.readArguments();
        this.setupList(recyclerView);


        loadingDialog = LoadingDialogHelper.getInstance().createLoadingDialog(getActivity());
        loadData();
        return rootView;
    }

    private void readArguments() {
        Bundle args = getArguments();
        lotteryKey = args.getString("lotterykey");
        type = args.getInt("type");
        predictId = args.getInt("preId");
    }

    private void loadData() {
        // The dialog is shown only for a first-page request (start, refresh or new period). Paging
        // requests run without it.
        if (cursor == 0) {
            loadingDialog.show();
        }
        // This fragment is the listener, and request code 0 is passed. The current period and
        // cursor decide which slice comes back.
        ApiRequester.getInstance().loadPeriodRankList(0, this, lotteryKey, predictId, type, period, cursor, pageSize);
    }

    private void setupPeriodPicker() {
        // The header click listener is registered only when there is at least one period, so
        // pickerView has been created whenever onClick reaches it.
        if (periods.size() > 0) {
            AppUtil.setClickListenerForIds(rootView, this, new int[]{AppResources.IdRes.ll_notice_head_group});
            // periodIndex starts at 0, so the header first shows the first period. For example,
            // type 1 with period "36" gives "周榜 36期", and any other type gives "月榜 36期".
            AppUtil.setTextById(rootView, AppResources.IdRes.tv_notice_header_name, type == 1 ? "周榜 " + periods.get(periodIndex) + "期" : "月榜 " + periods.get(periodIndex) + "期");

            pickerView = new OptionsPickerView<>(getActivity());
            pickerView.setPicker(periods);
            pickerView.setCyclic(false);
            pickerView.setSelectOptions(periodIndex);

            pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int option1, int option2, int option3) {
                    // Resetting the cursor before loadData makes onSuccess clear the old rows.
                    // Setting period here also stops later responses from rebuilding the picker.
                    cursor = 0;
                    period = periods.get(option1);
                    periodIndex = option1;
                    AppUtil.setTextById(rootView, AppResources.IdRes.tv_notice_header_name, type == 1 ? "周榜 " + periods.get(periodIndex) + "期" : "月榜 " + periods.get(periodIndex) + "期");
                    loadData();
                }
            });
        }
    }

    private void setupList(XRecyclerView recyclerView) {
        adapter = new RankAdapter(getActivity(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh restarts from the first page of the current period.
                cursor = 0;
                PredictionNoticeChildFragment.this.recyclerView.reset();
                loadData();
            }

            @Override
            public void onLoadMore() {
                // The cursor is left as the last response set it, so this fetches the rows after
                // those already shown.
                loadData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.ll_notice_head_group) {
            // The wheel is re-synced to periodIndex before showing, so it opens on the period in
            // effect rather than on the last scrolled position.
            pickerView.setSelectOptions(periodIndex);
            pickerView.show();
        }
    }

    @Override
    public void onSuccess(int requestCode, Object responseData, Object context) {
        recyclerView.refreshComplete();
        // The period list comes only with the unfiltered response
        if (period.equals("0")) {
            // The period list is read only while no period has been chosen.
            periods = MasterHitStat.parseIssues((JSONObject) responseData);
            setupPeriodPicker();
        }

        // cursor is checked here before it is updated below. A value of 0 means this response is a
        // first page and replaces the list.
        if (cursor == 0) {
            items.clear();
        }

        ArrayList<MasterHitStat> newItems = MasterHitStat.parseList((JSONObject) responseData);
        items.addAll(newItems);
        if (newItems.size() > 0) {
            // The cursor becomes the rank of the last row received and is sent with the next
            // load-more. For example, a page with ranks 1 to 20 sets cursor to 20.
            cursor = newItems.get(newItems.size() - 1).rank;
            recyclerView.loadMoreComplete();
        } else {
            // An empty page is treated as the end of the list.
            recyclerView.noMoreLoading();
        }

        adapter.notifyDataSetChanged();

        loadingDialog.dismiss();
    }

    @Override
    public boolean onError(int requestCode, Object errorMsg, Object context) {
        recyclerView.refreshComplete();
        loadingDialog.dismiss();
        // After a failed request, further load-more is switched off. A pull-to-refresh goes
        // through loadData directly.
        recyclerView.setNoMore(true);
        return false;
    }

    class RankAdapter extends SimpleRecyclerAdapter<MasterHitStat> {

        RankAdapter(Context context, List<MasterHitStat> items) {
            super(context, items);
        }

        @Override
        public int getLayoutId(int viewType) {
            return AppResources.LayoutRes.prediction_notice_child_item;
        }

        @Override
        public void convert(BaseViewHolder holder, final int position, final MasterHitStat item) {

            holder.setText2(AppResources.IdRes.tv_prediction_notice_rank, "第" + item.rank + "名");
            CirclePercentView circle = (CirclePercentView) holder.findView(AppResources.IdRes.ll_top);
            circle.setPercent(item.hitRate);

            // Only the first row gets an extra 5dp top margin, converted to pixels for the device.
            if (position == 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getRootView().getLayoutParams();
                params.topMargin = AppUtil.dpToPx(getActivity(), 5.0F);
                holder.getRootView().setLayoutParams(params);
            }

            UserInfo user = item.user;
            // Rows without a user keep the portrait, texts, flag and click listener unchanged.
            if (user != null) {
                HeadPortraitView headPortrait = (HeadPortraitView) holder.findView(AppResources.IdRes.hiv_prechild_header);
                headPortrait.setPortrait(user.getIcon(), false);

                // The master flag is visible only when isMaster() is true. The last text joins
                // countInMonth and evenCount with a space.
                holder.setText2(AppResources.IdRes.tv_prechild_title, user.getName()).setVisible(AppResources.IdRes.iv_prechild_paidfalg, user.isMaster()).
                        setText2(AppResources.IdRes.tv_prechild_look, item.countInMonth + " " + item.evenCount);

                holder.setOnClickListener2(AppResources.IdRes.group, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This opens the expert's details with the lottery key, the user's id, an
                        // empty string and the prediction id converted to a string.
                        AppUtil.openExpertPredictionDetails(getActivity(), lotteryKey, item.user.getId(), "", predictId + "");
                    }
                });
            }
        }
    }

}
