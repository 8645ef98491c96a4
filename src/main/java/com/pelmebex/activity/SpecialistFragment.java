/*
 * Builds one of three scrolling lists (predictions, a user's message feed, or reward records)
 * inside a FrameLayout, chosen by comparing the "type_key" fragment argument with
 * SpecialistActivity's type constants. Every branch inflates its own list layout, sets up an
 * XRecyclerView for load-more only, hands it to a branch-specific adapter and wires onLoadMore to
 * that adapter. The id, name, icon and tag arguments feed the adapters, and the items field holds
 * the list the current branch's adapter was given. An unmatched type returns the empty
 * FrameLayout.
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
import com.pelmebex.common.live.MasterDetailAdapter;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.view.DividerItemDecoration;
import com.pelmebex.core.view.EditView;

import java.util.ArrayList;

public class SpecialistFragment extends Fragment {
    /**
     * Backing list handed to whichever adapter onCreateView builds; it is replaced on each
     * onCreateView call and cleared in onDestroy.
     */
    private ArrayList<Object> items;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = (FrameLayout) inflater.inflate(AppResources.LayoutRes.fragment_specialist, container, false);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle; a missing key yields null for the strings and 0 for the ints.
        String id = getArguments().getString("id");
        String name = getArguments().getString("name");
        String icon = getArguments().getString("icon");
        int tag = getArguments().getInt("tag");
        final int type = getArguments().getInt("type_key");
        if (SpecialistActivity.SPECIALIST_TYPE_PREDICTION == type) {
            View view = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.fragment_special_list_type, null);
            items = new ArrayList<>();
            XRecyclerView list = (XRecyclerView) view.findViewById(AppResources.IdRes.list);
            TextView list_empty_des = (TextView) view.findViewById(AppResources.IdRes.list_empty_des);
            list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            final MasterDetailAdapter adapter = new MasterDetailAdapter(getActivity(), items, id, name, icon, tag);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setLoadingMoreEnabled(true);
            // Pull-to-refresh is turned off, which is why every onRefresh below is empty and only
            // onLoadMore drives paging.
            list.setPullRefreshEnabled(false);
            list.setHomeStyle(true);
            list.setRefreshProgressStyle(-1);
            list.setLoadingMoreProgressStyle(-1);
            list.setAdapter(adapter);
            // Unlike the other two branches, no explicit first load is called after binding; this
            // branch pages only through adapter.refresh() on load-more.
            adapter.bindViews(list, list_empty_des);
            list.setLoadingListener(new XRecyclerView.LoadingListener() {

                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                    // Load-more in this branch calls refresh() rather than a loadMore method.
                    adapter.refresh();
                }
            });
            layout.addView(view);
        }else if (SpecialistActivity.SPECIALIST_TYPE_DYNAMIC == type){
            View view1 = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.user_recycler_list_layout, null);
            items = new ArrayList<>();
            XRecyclerView live_chat_msg_list = (XRecyclerView) view1.findViewById(AppResources.IdRes.list);
            live_chat_msg_list.setLayoutManager(new LinearLayoutManager(getActivity()));
            TextView user_empty_des_list = (TextView) view1.findViewById(AppResources.IdRes.list_empty_des);
            EditView userSearchBar = (EditView) view1.findViewById(AppResources.IdRes.edit);
            live_chat_msg_list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // The flag argument is true when there is no signed-in user, no id, or an id that
            // differs from the current user's id; e.g. current user "42" with id "42" gives false,
            // and id "7" gives true.
            final LiveMessageAdapter mlvMessageAdapter = new LiveMessageAdapter(getActivity(), items, "user_list", id, User.getCurrent() == null || id == null || !id.equals(User.getCurrent().id), false, true);
            mlvMessageAdapter.setViews(live_chat_msg_list, userSearchBar, user_empty_des_list);
            // The first page is requested right after the views are attached and before the
            // adapter is set on the list.
            mlvMessageAdapter.requestData();
            live_chat_msg_list.setLoadingMoreEnabled(true);
            live_chat_msg_list.setPullRefreshEnabled(false);
            live_chat_msg_list.setHomeStyle(true);
            live_chat_msg_list.setRefreshProgressStyle(-1);
            live_chat_msg_list.setLoadingMoreProgressStyle(-1);
            live_chat_msg_list.setAdapter(mlvMessageAdapter);
            live_chat_msg_list.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {

                }

                @Override
                public void onLoadMore() {
                    mlvMessageAdapter.loadMore();
                }
            });
            layout.addView(view1);
        }else if (SpecialistActivity.SPECIALIST_TYPE_REWARD == type){
            View view = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.fragment_special_list_type, null);
            items = new ArrayList<>();
            XRecyclerView list = (XRecyclerView) view.findViewById(AppResources.IdRes.list);
            TextView list_empty_des = (TextView) view.findViewById(AppResources.IdRes.list_empty_des);
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setLoadingMoreEnabled(true);
            list.setPullRefreshEnabled(false);
            list.setHomeStyle(true);
            list.setRefreshProgressStyle(-1);
            list.setLoadingMoreProgressStyle(-1);
            list.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            final RewardRecordAdapter mAdapter = new RewardRecordAdapter(getContext(),items);
            mAdapter.bindViews(list, list_empty_des);
            // Initial records for this id are loaded before the adapter is attached; later pages
            // come from loadMore().
            mAdapter.load(getActivity(), id, false);
            list.setAdapter(mAdapter);
            list.setLoadingListener(new XRecyclerView.LoadingListener() {

                @Override
                public void onRefresh() {
                }

                @Override
                public void onLoadMore() {
                    mAdapter.loadMore();
                }
            });
            layout.addView(view);
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        // Drops the fragment's reference to the list before framework teardown; the adapters built
        // in onCreateView were given this same list object.
        if (items != null) items = null;
        super.onDestroy();
    }
}
