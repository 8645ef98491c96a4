/*
 * Shows recently previewed entries, read from a local database, in a list that loads more as the
 * user scrolls. onCreateView binds the views, resets the shared page offset and runs the first
 * loadData. Each later scroll to the end calls loadData again through the loading listener.
 * loadData appends the next page to the list the adapter holds and decides whether more loading
 * stays allowed, and onDestroy closes the database manager that queryRecent opened lazily.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.adapter.MixedItemAdapter;
import com.pelmebex.common.model.Notice;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.RecentPreviewDbManager;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.TabHostActivity;

public class RecentPreViewFragment extends FragmentBase {

    private XRecyclerView listView;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private MixedItemAdapter adapter;
    private List<Notice> items;
    private RecentPreviewDbManager dbManager;

    /**
     * Static, so every instance of this fragment shares this offset; onCreateView resets it to 0
     * before the first load.
     */
    private static int pageOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(AppResources.LayoutRes.activity_collection_list, container,
                false);
        initViews(contentView);
        initTitle();
        pageOffset = 0;
        loadData();
        return contentView;
    }

    private void initTitle() {
        ((TabHostActivity) this.getActivity()).setTitleVisible();
        ((TabHostActivity) this.getActivity()).setTitleText(getString(AppResources.StringRes.recent_preview));
    }
    @Override
    public String getPageName() {
        return "favourite_specialist";
    }

    private void initViews(View contentView) {
        items = new ArrayList<>();
        adapter = new MixedItemAdapter<>(this.getActivity(), items);
        listView = (XRecyclerView) contentView.findViewById(AppResources.IdRes.list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Only load-more is wired, since onRefresh is empty.
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(true);
        listView.setLoadingMoreProgressStyle(-1);
        listView.setHomeStyle(true);
        listView.setAdapter(adapter);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        emptyText = (TextView) contentView.findViewById(AppResources.IdRes.tv_empty);
        emptyLayout = (LinearLayout) contentView.findViewById(AppResources.IdRes.ll_empty);
    }

    /**
     * Appends instead of replacing, so items grows across calls, and pageOffset is set from the
     * list's total size, not from the page size.
     */
    private void loadData() {
        List<Notice> tempItems = queryRecent(pageOffset);
        items.addAll(tempItems);
        // True only while no query has returned any row; the list is then hidden and the empty
        // message is shown in its place.
        if (items.size() <= 0) {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("你暂时还没有浏览其他专家");
        }
        // Example: a first page of 20 sets pageOffset to 20 and leaves loading enabled. A next
        // page of 5 makes 25 items, which is at least 7, so noMoreLoading is shown. A first page
        // of 3 leaves 3 items, under 7, so pageOffset becomes 3 and loading stays enabled.
        if (tempItems.size() < 20) {
            if (items.size() < 7) {
                pageOffset = items.size();
                finishLoading(true);
            } else {
                finishLoading(false);
            }
        } else {
            pageOffset = items.size();
            finishLoading(true);
        }
        adapter.notifyDataChanged();
    }

    private List<Notice> queryRecent(int offset) {
        // One manager is made on the first query and reused afterwards; onDestroy closes it.
        if (dbManager == null) {
            dbManager = new RecentPreviewDbManager(getActivity());
        }
        return dbManager.getPreviewsPage(offset);
    }

    /**
     * true ends the current load-more spinner and allows another load; false switches the list to
     * its no-more state.
     */
    public void finishLoading(boolean hasMore) {
        if (hasMore) {
            listView.loadMoreComplete();
        } else {
            listView.noMoreLoading();
        }
    }

    /**
     * Closes the manager only if a query ever created it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dbManager != null) {
            dbManager.close();
        }
    }

}
