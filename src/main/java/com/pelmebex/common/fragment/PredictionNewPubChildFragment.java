/*
 * Shows a paged list of the latest published predictions for one lottery key and type, using
 * cursor paging. lastId 0 means the first page. Each non-empty page appends its records and moves
 * lastId to the last record's id, which is sent with pageSize 20 on the next request.
 * Pull-to-refresh resets lastId to 0, and the first-page reply clears the list and reports the
 * parsed expert issue text to the optional listener as event 0. A blocking loading dialog appears
 * only for first-page loads. An empty first page, or an error on the first page, shows the empty
 * view.
 */
package com.pelmebex.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.util.LoadingDialogHelper;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.PublishRecord;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.view.HeadPortraitView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PredictionNewPubChildFragment extends Fragment implements ResponseListener {

    private ArrayList<PublishRecord> items = new ArrayList<PublishRecord>();
    private PredictionAdapter adapter;
    private XRecyclerView recyclerView;
    private View emptyView;
    private Dialog loadingDialog;
    private String lotteryKey;
    private String lotteryType;
    private EventCallback listener;
    /**
     * Paging cursor: 0 requests the first page, and after each non-empty page it holds the id of
     * that page's last record.
     */
    private int lastId = 0;
    private int pageSize = 20;

    /**
     * Both values are stored as arguments and read back in readArguments. The type is later
     * compared with "paid" to show each row's paid flag.
     */
    public static PredictionNewPubChildFragment newInstance(String type,String lotteryKey) {
        PredictionNewPubChildFragment newPubChildFragment = new PredictionNewPubChildFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("lotterykey",lotteryKey);
        newPubChildFragment.setArguments(args);
        return newPubChildFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutRes.prediction_newpub_layout, container, false);
        recyclerView = (XRecyclerView) rootView.findViewById(AppResources.IdRes.list);
        emptyView = rootView.findViewById(AppResources.IdRes.empty);
        // Must run before setupList and loadData, because the adapter reads lotteryType and the
        // request sends both lotteryKey and lotteryType.
        readArguments();
        setupList(recyclerView);
        // The dialog is created before loadData, which may show it straight away.
        loadingDialog = LoadingDialogHelper.getInstance().createLoadingDialog(getActivity());
        loadData();
        return rootView;
    }

    private void readArguments() {
        lotteryKey = getArguments().getString("lotterykey");
        lotteryType = getArguments().getString("type");
    }

    private void loadData() {
        // Only first-page loads show the blocking dialog; later pages rely on the list's load-more
        // footer.
        if (lastId == 0)
            loadingDialog.show();
        ApiRequester.getInstance().loadLastPredicts(0, this, lotteryKey, lotteryType, lastId, pageSize);
    }

    public void setListener(EventCallback listener) {
        this.listener = listener;
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void setupList(XRecyclerView listview) {
        adapter = new PredictionAdapter(getActivity(), items);
        listview.setLayoutManager(new LinearLayoutManager(getActivity()));
        listview.setAdapter(adapter);
        listview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor makes onSuccess treat the reply as a first page, which
                // clears items and reports the issue text again.
                lastId = 0;
                // The pull indicator stops at once; the blocking dialog shown by loadData stands
                // in for it.
                recyclerView.stopRefresh();
                loadData();
            }

            @Override
            public void onLoadMore() {
                // Requests the page after the current cursor; lastId is advanced only in
                // onSuccess.
                loadData();
            }
        });
    }

    @Override
    public void onSuccess(int taskId, Object data, Object data2) {
        // The reply is handled the same way whatever the taskId.
        recyclerView.stopLoadMore();
        // lastId is still 0 here only when this reply answers a first-page request, so the clear
        // happens before new records are appended.
        if (lastId == 0) {
            items.clear();
            String expertIssues = PublishRecord.parseIssue((JSONObject) data);
            if (!TextUtils.isEmpty(expertIssues) && listener != null) {
                listener.onEvent(0, expertIssues);
            }
        }
        ArrayList<PublishRecord> l = PublishRecord.parseList((JSONObject) data);
        items.addAll(l);
        final int size = l.size();
        if (size > 0) {
            // For example, if the last record on a page has id 76, lastId becomes 76 and the next
            // loadMore passes 76.
            lastId = l.get(size - 1).id;
            recyclerView.completeLoadMore();
        } else {
            // An empty page ends paging. If it was also the first page, the list is swapped for
            // the empty view.
            recyclerView.markNoMore();
            if (lastId == 0) {
                showEmpty();
            }
        }
        adapter.notifyDataSetChanged();
        loadingDialog.dismiss();
    }

    @Override
    public boolean onError(int taskId, Object data, Object data2) {
        // Any failure dismisses the dialog. A failure on the first page also shows the empty view.
        loadingDialog.dismiss();
        if (lastId == 0) {
            showEmpty();
        }
        recyclerView.stopLoadMore();
        // After any error, paging is marked finished, so load-more stops until a refresh resets
        // lastId.
        recyclerView.setNoMore(true);
        return false;
    }

    class PredictionAdapter extends SimpleRecyclerAdapter<PublishRecord> {

        PredictionAdapter(Context context, List<PublishRecord> datas) {
            super(context, datas);
        }

        @Override
        public int getLayoutId(int viewType) {
            return AppResources.LayoutRes.prediction_newpub_child_item;
        }

        @Override
        public void convert(BaseViewHolder holder, final int position, final PublishRecord item) {
            // Only the first row gets the extra 5 dp top margin.
            if (position == 0) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.getRootView().getLayoutParams();
                layoutParams.topMargin = AppUtil.dpToPx(getActivity(),5f);
                holder.getRootView().setLayoutParams(layoutParams);
            }
            final UserInfo user = item.user;
            // Rows without a user hide the header and paid flag, clear the title, and remove the
            // click listener. This stops a recycled row from keeping a previous user's portrait or
            // click target.
            if (user != null) {
                holder.setVisible(AppResources.IdRes.hiv_prechild_header, true);
               ((HeadPortraitView)holder.findView(AppResources.IdRes.hiv_prechild_header)).setPortrait(user.getIcon(),false);
                    holder.setText2(AppResources.IdRes.tv_prechild_title, user.getName());
                // The paid flag is visible only when the type argument equals "paid".
                holder.setVisible(AppResources.IdRes.iv_prechild_paidfalg,lotteryType.equals("paid"));
                holder.setOnClickListener2(AppResources.IdRes.group, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the expert prediction page for this lottery key and the row's user
                        // id.
                        AppUtil.openExpertPrediction(getActivity(),lotteryKey,user.getId(),"");
                    }
                });
            } else {
                holder.setVisible(AppResources.IdRes.hiv_prechild_header, false);
                holder.setText2(AppResources.IdRes.tv_prechild_title, "");
                holder.setVisible(AppResources.IdRes.iv_prechild_paidfalg, false);
                holder.findView(AppResources.IdRes.group).setOnClickListener(null);
            }
            // Shows the creation time as a relative time, and the review count as text next to a
            // fixed "查看数" label.
            holder.setText2(AppResources.IdRes.tv_prechild_look, DateUtil.formatRelative(item.createTime));
            holder.setText2(AppResources.IdRes.tv_predictionnuewpub_count,""+item.reviewCount);
            holder.setText2(AppResources.IdRes.tv_predictionnuewpub_look,"查看数");
        }
    }

}
