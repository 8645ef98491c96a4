/*
 * Builds one list tab of a user's page inside a FrameLayout, with the "type_key" argument choosing
 * the content. Type 101 shows a prediction list backed by MasterHomeAdapter, 102 a paged feed
 * backed by LiveMessageAdapter, and 105 a paged reward record list backed by RewardRecordAdapter.
 * Each branch inflates its own layout, sets up an XRecyclerView with a divider, binds the adapter
 * to the list and its empty-state text, and adds the inflated view to the root. Any other type
 * returns the root frame empty.
 */
package com.pelmebex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmebex.common.adapter.LiveMessageAdapter;
import com.pelmebex.common.adapter.RewardRecordAdapter;
import com.pelmebex.common.live.MasterHomeAdapter;
import com.pelmebex.common.model.LotteryGame;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.view.DividerItemDecoration;
import com.pelmebex.core.view.EditView;

import java.util.ArrayList;

/**
 *
 * 专家里面的tab页
 */
public class SpecialExtraListFragment extends Fragment {
    /**
     * List handed to the feed and reward adapters. The prediction branch also creates it, but
     * gives its adapter a separate game list instead.
     */
    private ArrayList<Object> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = (FrameLayout) inflater.inflate(AppResources.LayoutRes.fragment_specialist, container, false);
        // The arguments Bundle must exist, and it needs at least "id" and "type_key". A missing
        // int key reads as 0, which matches no branch and leaves the tab empty.
        String id = getArguments().getString("id");
        String name = getArguments().getString("name");
        String icon = getArguments().getString("icon");
        int vip_tag = getArguments().getInt("tag");
        int list_type = getArguments().getInt("type_key");
        if (SpecialistActivity.SPECIALIST_TYPE_PREDICTION == list_type) {
            View inflate = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.fragment_special_list_type, null);
            items = new ArrayList<>();
            ArrayList<LotteryGame> game = new ArrayList<>();
            XRecyclerView xRecyclerView = (XRecyclerView) inflate.findViewById(AppResources.IdRes.list);
            TextView list_empty_des = (TextView) inflate.findViewById(AppResources.IdRes.list_empty_des);
            xRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // This adapter receives an empty game list plus the user id, and this branch makes no
            // load call of its own.
            MasterHomeAdapter adapter = new MasterHomeAdapter(getActivity(), game, id);
            xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Both paging and pull-to-refresh are off here, so no loading listener is installed
            // for this list.
            xRecyclerView.setLoadingMoreEnabled(false);
            xRecyclerView.setPullRefreshEnabled(false);
            xRecyclerView.setAdapter(adapter);
            adapter.bindViews(xRecyclerView, list_empty_des);
            view.addView(inflate);
        } else if (SpecialistActivity.SPECIALIST_TYPE_DYNAMIC == list_type) {
            View inflate = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.user_recycler_list_layout, null);
            items = new ArrayList<>();
            XRecyclerView xRecyclerView = (XRecyclerView) inflate.findViewById(AppResources.IdRes.list);
            xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            TextView list_empty_des = (TextView) inflate.findViewById(AppResources.IdRes.list_empty_des);
            EditView input = (EditView) inflate.findViewById(AppResources.IdRes.edit);
            xRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // isFollow is true unless a logged-in user is viewing their own id. For example,
            // viewer id "7" with id "7" gives false, while a logged-out viewer or a null id gives
            // true.
            boolean isFollow = User.getCurrent() == null || id == null ||
                    !id.equals(User.getCurrent().id);
            LiveMessageAdapter adapter = new LiveMessageAdapter(getActivity(), items, "user_list", id, isFollow, false);
            adapter.setViews(xRecyclerView, input, list_empty_des);
            // setViews runs before requestData, so the list, input and empty views are already
            // handed to the adapter when the first request is made. The adapter is attached to the
            // list only afterwards.
            adapter.requestData();
            xRecyclerView.setLoadingMoreEnabled(true);
            xRecyclerView.setPullRefreshEnabled(false);
            xRecyclerView.setHomeStyle(true);
            xRecyclerView.setRefreshProgressStyle(-1);
            xRecyclerView.setLoadingMoreProgressStyle(-1);
            xRecyclerView.setAdapter(adapter);
            // Pull-to-refresh is disabled above, so onRefresh does nothing and only load-more
            // scrolling reaches the adapter.
            xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    // adapter is a local that is never reassigned, which lets the anonymous
                    // listener capture it.
                    adapter.loadMore();
                }
            });
            view.addView(inflate);
        } else if (SpecialistActivity.SPECIALIST_TYPE_REWARD == list_type) {
            View inflate = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.fragment_special_list_type, null);
            items = new ArrayList<>();
            XRecyclerView xRecyclerView = (XRecyclerView) inflate.findViewById(AppResources.IdRes.list);
            TextView list_empty_des = (TextView) inflate.findViewById(AppResources.IdRes.list_empty_des);
            xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            xRecyclerView.setLoadingMoreEnabled(true);
            xRecyclerView.setPullRefreshEnabled(false);
            xRecyclerView.setHomeStyle(true);
            xRecyclerView.setRefreshProgressStyle(-1);
            xRecyclerView.setLoadingMoreProgressStyle(-1);
            xRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            RewardRecordAdapter adapter = new RewardRecordAdapter(getContext(), items);
            adapter.bindViews(xRecyclerView, list_empty_des);
            // As in the feed branch, the views are bound and the first load starts before
            // setAdapter attaches the adapter to the list.
            adapter.load(getActivity(), id, false);
            xRecyclerView.setAdapter(adapter);
            xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    adapter.loadMore();
                }
            });
            view.addView(inflate);
        }
        // For a type matching no branch, the frame comes back without children.
        return view;
    }

    @Override
    public void onDestroy() {
        // Only this fragment's reference is dropped; the list object itself is not emptied.
        if (items != null) {
            items = null;
        }
        super.onDestroy();
    }
}
