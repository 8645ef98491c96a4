/*
 * Shows the user's purchase records as a list that loads more pages as the user scrolls.
 * onCreateView builds the list and adapter, resets the static cursor lastId to 0 and requests the
 * first page. Each load-more scroll requests the next page with the current lastId. onSuccess
 * appends the parsed SessionInfo items to the list the adapter was built with and shows the empty
 * view when nothing has loaded. It then either ends paging or moves lastId to the last item's
 * getLevel() value for the next request. An error ends paging.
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
import com.pelmebex.common.model.SessionInfo;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

public class BuyRecordsFragment extends FragmentBase implements ResponseListener {
    private MixedItemAdapter adapter;
    /**
     * Handed to the adapter at construction; onSuccess only appends to this same instance and
     * never replaces it.
     */
    private List<SessionInfo> records;
    private XRecyclerView recyclerView;
    private TextView emptyText;
    private LinearLayout emptyLayout;

    /**
     * Static, so one paging cursor is shared by every instance of this fragment; onCreateView
     * resets it before the first request.
     */
    private static int lastId=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.activity_collection_list, container, false);
        initViews(view);
        initTitle();
        showLoading();
        // Reset before loadData so the first page starts from 0 rather than from a cursor left by
        // an earlier instance.
        lastId=0;
        loadData();
        return view;
    }

    private void initTitle() {
        ((TabHostActivity) getActivity()).setTitleVisible();
        ((TabHostActivity) getActivity()).setTitleText(getString(AppResources.StringRes.mybuyrecored));
    }

    @Override
    public String getPageName() {
        return "favourite_specialist";
    }

    private void initViews(View view) {
        records = new ArrayList<>();
        adapter = new MixedItemAdapter(getActivity(), records);
        recyclerView = (XRecyclerView) view.findViewById(AppResources.IdRes.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(false);
        // Only load-more is turned on, so all paging runs through onLoadMore below.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setHomeStyle(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        emptyText=(TextView)view.findViewById(AppResources.IdRes.tv_empty);
        emptyLayout=(LinearLayout)view.findViewById(AppResources.IdRes.ll_empty);
    }

    private void loadData() {
        // Sends the current lastId as the cursor, with this fragment as listener; results arrive
        // in onSuccess or onError.
        ApiRequester.getInstance().loadMyPurchase(1001,lastId, this);
    }
    @Override
    public void onSuccess(int type, Object data, Object originData) {
        hideLoading2();
        List<SessionInfo> results = DataParser.parseMasterPredictions((JSONObject) data);
        records.addAll(results);
        // True only when no page so far has returned items; the list is hidden and the empty
        // message shown. Execution then falls through to the paging branch, where an empty page
        // turns load-more off.
        if (records.size()<=0){
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText("你暂时还没有购买过预测");
        }
        // A page with fewer than 12 items ends paging when the list already holds at least 7
        // items. A shorter list turns load-more off instead.
        if (results.size() < 12){
            if(records.size()>=7){
                updateLoadState(false);
            }else{
                // Example: a first page of 5 items leaves 5 records, so the current load is
                // completed and further load-more is disabled.
                updateLoadState(true);
                recyclerView.setLoadingMoreEnabled(false);
            }
        }else{
            updateLoadState(true);
            // Example: after two full pages of 12, lastId becomes records.get(23).getLevel(), and
            // the next loadData sends it.
            lastId=records.get(records.size()-1).getLevel();
        }
    }

    @Override
    public boolean onError(int type, Object error, Object originData) {
        hideLoading2();
        // A failed request marks the list as finished, so scrolling does not keep retrying.
        updateLoadState(false);
        return super.onError(type, error, originData);
    }

    /**
     * true finishes the current load-more cycle; false calls noMoreLoading to mark the list as
     * exhausted.
     */
    public void updateLoadState(boolean doLoadMore) {
        if(doLoadMore){
            recyclerView.loadMoreComplete();
        }else{
            recyclerView.noMoreLoading();
        }
    }
}
