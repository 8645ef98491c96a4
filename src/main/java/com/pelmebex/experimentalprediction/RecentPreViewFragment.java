/*
 * Lists recently viewed records stored locally through RecentPreviewDbManager, loaded by offset
 * with no pull-to-refresh. onCreateView resets the static offset and loads the first batch. Each
 * load-more queries from pageOffset, appends to dataList (the list the adapter shares), updates
 * the load-more state, and sets pageOffset to the new total. Tapping a row opens the detail page,
 * and the database manager is closed in onDestroy.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.base.BaseAdapter;
import com.pelmebex.common.adapter.base.ItemViewHolder;
import com.pelmebex.common.model.PreviewRecord;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.RecentPreviewDbManager;
import com.pelmebex.core.view.HeadPortraitView;
import mango.common.navigation.ActivityRouter;

import java.util.ArrayList;
import java.util.List;

public class RecentPreViewFragment extends FragmentBase {

    private XRecyclerView recyclerView;
    private RecentPreviewAdapter adapter;
    private List<PreviewRecord> dataList;
    /**
     * Static, so it is shared by all instances; onCreateView sets it to 0 so each new view starts
     * at the first record.
     */
    private static int pageOffset = 0;
    private CommonViewStatusLayout statusLayout;
    private RecentPreviewDbManager dbManager;

    public RecentPreViewFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_collection_list, container, false);

        // Views come first because loadMore uses dataList, adapter, recyclerView and statusLayout.
        initViews(view);
        setupTitle();

        pageOffset = 0;
        loadMore();
        return view;
    }

    private void setupTitle() {
        ((ActivityRouter) getActivity()).setTitleVisible();
        ((ActivityRouter) getActivity()).setTitleText(getString(R.string.recent_preview));
    }

    @Override
    public String getPageName() {
        return "favourite_specialist";
    }

    class RecentPreviewAdapter extends BaseAdapter<PreviewRecord> {
        private List dataList;
        private Context context;

        public RecentPreviewAdapter(Context context, List<PreviewRecord> dataList) {
            super(context, dataList);
            this.dataList = dataList;
            this.context = context;
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_myprediction_dl;
        }


        @Override
        public void convert(ItemViewHolder holder, final int position, final PreviewRecord item) {
            // Reads from the same list the base adapter was given, so record refers to the same
            // record as item.
            final PreviewRecord record = (PreviewRecord) dataList.get(position);
            holder.setText(R.id.tv_name, record.getName());
            ((HeadPortraitView) holder.getView(R.id.avatar)).setAvatar(record.getAvatar(), false);
            holder.setText(R.id.sub_text, getLotteryName(record.getLottery()));
            holder.setVisible(R.id.tv_status, false);
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The numeric id is turned into a string by concatenation.
                    ShareHelper.openMasterDetail(context, record.getLottery(), "" + record.getId(), "", record.getShareUrl(), "最近浏览");
                }
            });
        }

        /**
         * Maps five known keys to display names; any other key gives "", and a null key throws.
         */
        public String getLotteryName(String lotteryKey) {
            String name = "";
            if (lotteryKey.equals("shuangseqiu")) {
                name = "双色球";
            } else if (lotteryKey.equals("daletou")) {
                name = "大乐透";
            } else if (lotteryKey.equals("fucai3d")) {
                name = "福彩3d";
            } else if (lotteryKey.equals("pailie3")) {
                name = "排列3";
            } else if (lotteryKey.equals("qilecai")) {
                name = "七乐彩";
            }
            return name;
        }
    }


    private void initViews(View view) {
        dataList = new ArrayList<>();
        adapter = new RecentPreviewAdapter(getActivity(), dataList);
        recyclerView = (XRecyclerView) view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(false);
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
                loadMore();
            }
        });
        statusLayout = (CommonViewStatusLayout) view.findViewById(R.id.tv_empty);
    }

    private void loadMore() {

        List<PreviewRecord> list = queryPreviews(pageOffset);
        dataList.addAll(list);

        // With nothing loaded, the list is hidden and the empty message shown; nothing in this
        // class shows the list again.
        if (dataList.size() <= 0) {
            recyclerView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.showEmpty("你暂时还没有浏览其他专家");
        }

        // A batch of 20 or more keeps load-more on. A shorter batch keeps it on only while the
        // total is under 7: a first batch of 5 gives 5, so on; 20 then 12 gives 32, so off.
        if (list.size() < 20) {
            if (dataList.size() < 7) {
                setLoadMoreState(true);
            } else {
                setLoadMoreState(false);
            }
        } else {
            setLoadMoreState(true);
        }

        // The next query starts after everything loaded so far, for example 32 after batches of 20
        // and 12.
        pageOffset = dataList.size();
        adapter.notifyDataSetChanged();
    }


    private List<PreviewRecord> queryPreviews(int pageOffset) {

        // Each query creates a new manager, and the field keeps the latest one, which onDestroy
        // closes.
        dbManager = new RecentPreviewDbManager(getActivity());
        return dbManager.queryList(pageOffset);
    }

    /**
     * 修改列表的LoadMore状态
     *
     * @param canLoadMore true/false
     */
    public void setLoadMoreState(boolean canLoadMore) {
        // The choice between the two list calls follows canLoadMore as worked out in loadMore.
        if (canLoadMore) {
            recyclerView.b();
        } else {
            recyclerView.d();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only when no query has run.
        if (dbManager != null) {
            dbManager.close();
        }
    }
}
