/*
 * Fragment that shows one paged list, chosen by the type argument: 101 loads account history and
 * 102 loads the withdrawal list. onCreateView inflates a FrameLayout container, and initList
 * prepares an XRecyclerView and the inner WithdrawAdapter, which requests the first page at once.
 * The adapter is also the response listener: as results arrive, it appends each page and swaps the
 * container's content between the list and an empty view. On the account empty view, the buttons
 * call back into this fragment's onClick.
 */
package com.pelmebex.common.fragment.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelmebex.common.adapter.base.BaseRecyclerAdapter;
import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.fragment.WithdrawParticularFragment;
import com.pelmebex.common.model.WithdrawRecord;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.webview.WebviewFragmentWithRefreshOnResume;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

/**
 * 提现记录fragment
 */
public class WithDrawChildFragment extends Fragment implements View.OnClickListener {

    /**
     * Either 101 or 102, read from the arguments; it picks both the request in loadPage and the
     * row layout.
     */
    private int type;
    /**
     * After showState runs, holds either the recycler view or an empty view, never both.
     */
    private FrameLayout container;
    private LayoutInflater inflater;
    private WithdrawAdapter adapter;
    private XRecyclerView recyclerView;
    private List<WithdrawRecord> records;

    /**
     * Stores type under type_key; creating the fragment any other way leaves getArguments() null,
     * and onCreateView then fails.
     */
    public static WithDrawChildFragment newInstance(int type) {
        WithDrawChildFragment withDrawChildFragment = new WithDrawChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type_key", type);
        withDrawChildFragment.setArguments(bundle);
        return withDrawChildFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Defaults to 101 when the key is absent.
        type = getArguments().getInt("type_key", 101);
        this.inflater = inflater;
        this.container = (FrameLayout) inflater.inflate(AppResources.LayoutRes.withdraw_child_layout, container, false);
        initList();
        return this.container;
    }

    private void initList() {
        // 列表容器
        recyclerView = (XRecyclerView) inflater.inflate(AppResources.LayoutRes.xrecycle_list, null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only loading more is enabled, so onRefresh stays empty; a fresh load goes through
        // refresh().
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                adapter.loadPage();
            }
        });
        // The adapter gets this list, while new pages are appended to the base adapter's datas.
        records = new ArrayList<WithdrawRecord>();
        adapter = new WithdrawAdapter(getActivity(), records);
        recyclerView.setAdapter(adapter);
        // The first request, sent with pageOffset 0.
        adapter.loadPage();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Stats are reported before login is required; requireLogin receives the web page spec to
        // open.
        if (id == AppResources.IdRes.goto_forecast) {
            StaticsReportAgent.getInstance().report("my", "click", "master_home");
            final FragmentSpec withDrawFragment = WebviewFragmentWithRefreshOnResume.
                    buildRefreshSpec(ApiRequester.getInstance().getMasterLoginUrl("master_home_page_v1"), "加载中...", true, true, true, false)
                    .putBoolean("ksenfp_c0032_", true)
                    .putBoolean("KUWTAST_c0032_", true).setAnimated(false);
            LoginManager.getInstance().requireLogin(getActivity(), withDrawFragment);

        } else if (id == AppResources.IdRes.goto_community) {
            // Sends a redirect action limited to this app's own package, with withdraw_flag set,
            // then closes the current activity.
            Intent intent = new Intent();
            intent.setAction("com.pelmebex.push.redirect");
            intent.setPackage(SysInfo.packageName);
            intent.putExtra("withdraw_flag", true);
            startActivity(intent);
            getActivity().finish();
        }
    }


    /**
     * Binds records for the current type and pages through them; pageOffset holds the id of the
     * last loaded record, and 0 means nothing has loaded yet.
     */
    class WithdrawAdapter extends BaseRecyclerAdapter implements ResponseListener {
        List<WithdrawRecord> items;
        private int pageOffset = 0;

        public WithdrawAdapter(Context context, List<WithdrawRecord> items) {
            super(context, items);
            this.items = items;
        }

        @Override
        public void convert(BaseViewHolder holder, int position, Object data) {
            int viewType = getItemViewType(position);
            final WithdrawRecord record = items.get(position);
            if (viewType == 101) {
                // Account history rows show the amount with a leading "+ ".
                holder.setText2(AppResources.IdRes.amount_withdraw_child, "+ ".concat(record.amount));
                holder.setText2(AppResources.IdRes.time_withdraw_child, DateUtil.formatMinute(record.time));
                holder.setText2(AppResources.IdRes.name_withdraw_child, record.name);
            } else if (viewType == 102) {
                holder.setText2(AppResources.IdRes.amount_withdraw_child, record.amount);
                holder.setText2(AppResources.IdRes.time_withdraw_child, DateUtil.formatMinute(record.time));
                holder.setText2(AppResources.IdRes.name_withdraw_child, record.name);
                // A negative state is shown in red as failed; a positive one is shown in black as
                // succeeded, and zero in black as in progress.
                if (record.state < 0) {
                    holder.getTextView(AppResources.IdRes.state_withdraw_child).setTextColor(Color.rgb(224, 0, 0));
                } else {
                    holder.getTextView(AppResources.IdRes.state_withdraw_child).setTextColor(Color.rgb(0, 0, 0));
                }
                holder.getTextView(AppResources.IdRes.state_withdraw_child).setText(record.state < 0 ? "提现失败" : record.state > 0 ? "提现成功" : "提现中");
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A record id of 0 keeps the detail screen from opening and shows a toast
                        // instead.
                        if (record.id == 0){
                            AppUtil.showToast("数据请求失败", getActivity());
                            return;
                        }
                        TabHostActivity.startWithFragmentSpec(getActivity(),
                                new FragmentSpec(WithdrawParticularFragment.class)
                                        .putString("id",String.valueOf(record.id))
                        );
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every WithdrawRecord gets the fragment's type as its view type, so one list uses a
            // single layout.
            return items.get(position) instanceof WithdrawRecord ?
                    type : super.getItemViewType(position);
        }

        @Override
        public int getLayoutId(int viewType) {
            if (viewType == 101) {
                return AppResources.LayoutRes.withdraw_child_account_layout;
            } else if (viewType == 102) {
                return AppResources.LayoutRes.withdraw_child_list_layout;
            }
            // Any other view type maps to layout 0.
            return 0;
        }

        @Override
        public int getItemType(int position, Object data) {
            return items.get(position) instanceof WithdrawRecord ?
                    type : super.getItemViewType(position);
        }


        /**
         * Resets paging, clears the loaded data and restores the load-more footer before asking
         * for the first page again.
         */
        public void reload() {
            pageOffset = 0;
            datas.clear();
            finishLoadMore(true);
            loadPage();
        }


        /**
         * Requests 50 records after pageOffset; a type other than 101 or 102 sends no request.
         */
        public void loadPage() {
            if (type == 101) {
                ApiRequester.getInstance().loadAccountHistory(0, this, pageOffset, 50);
            } else if (type == 102) {
                ApiRequester.getInstance().loadWithdrawList(0, this, pageOffset, 50);
            }

        }

        @Override
        public void onSuccess(int reqeustId, Object DataResponse, Object extra) {
            final ArrayList<WithdrawRecord> values = WithdrawRecord.parseList((JSONObject) DataResponse);
            if (values.size() > 0) {
                // The list replaces the empty view only on the first page.
                if (pageOffset == 0) {
                    showState(0);
                }
                // The next request starts after this id; for example, a page ending with record id
                // 9876 makes the next loadPage pass 9876.
                pageOffset = values.get(values.size() - 1).id;
                datas.addAll(values);
                finishLoadMore(true);
                notifyDataChanged();
            } else {
                // An empty first page shows the empty view; an empty later page marks the list as
                // having no more.
                if (pageOffset == 0) {
                    showState(1);
                } else {
                    finishLoadMore(false);
                }
            }
        }

        private void finishLoadMore(boolean hasMore) {
            if (hasMore) {
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.setNoMore();
            }
        }

        @Override
        public boolean onError(int requestId, Object error, Object extra) {
            // Any failure, on any page, replaces the container's content with the empty view.
            showState(1);
            return false;
        }

        /**
         * State 0 shows the list and state 1 shows the type's empty view; the account empty view
         * also wires goto_forecast and goto_community to the fragment.
         */
        private void showState(int state) {
            container.removeAllViews();
            if (state == 0) {
                container.addView(recyclerView);
            } else if (state == 1) {
                if (type == 101) {
                    View accountView = inflater.inflate(AppResources.LayoutRes.withdraw_account, container, false);
                    accountView.findViewById(AppResources.IdRes.goto_forecast).setOnClickListener(WithDrawChildFragment.this);
                    accountView.findViewById(AppResources.IdRes.goto_community).setOnClickListener(WithDrawChildFragment.this);
                    container.addView(accountView);
                } else if(type == 102){
                    View withdrawlistView = inflater.inflate(AppResources.LayoutRes.withdraw_withdrawlist, container, false);
                    container.addView(withdrawlistView);
                }
            }
        }
    }

    /**
     * Needs onCreateView to have run, since adapter is set in initList.
     */
    public void refresh() {
        adapter.reload();
    }
}
