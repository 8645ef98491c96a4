/*
 * Shows a two-column grid of prediction plans for one lottery key. It binds any cached JSON for
 * that key first, then requests fresh data through DataHandler with itself as the callback.
 * onSuccess rebuilds the shared plans list, which the adapter also holds, caches the raw JSON,
 * ends any pull-to-refresh and then switches between the list and the status layout; onError does
 * only the last two steps. The refreshing flag decides whether loading and errors appear as a
 * full-screen status or as a tip over the list. Tapping a plan logs events and opens a detail
 * fragment for that plan.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.common.adapter.base.BaseAdapter;
import com.pelmebex.common.adapter.base.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.view.ViewStatusManager;
import com.pelmebex.experimentalprediction.module.PredictionPlan;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.ActivityRouter;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

public class PredictionNoticeGridFragment extends FragmentBase implements View.OnClickListener, DataCallback {
    /**
     * Read from the "lotterykey" argument and used for the request, the cache key, the header
     * titles and the detail fragment's arguments.
     */
    private String lotteryKey;
    private PredictionNoticeAdapter adapter;
    private XRecyclerViewWithTips recyclerWithTips;
    private XRecyclerView recyclerView;
    /**
     * The adapter is given this same list instance, so bindData must change it in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private ArrayList<PredictionPlan> plans = new ArrayList<>();
    /**
     * Set to true when a pull-to-refresh starts and set back to false only by the retry listener
     * in updateStatus.
     */
    private boolean refreshing;
    private String cacheKey;
    private CommonViewStatusLayout statusLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutResource.predictionrankgrid_layout, container, false);
        // Arguments must be read before initViews, which uses lotteryKey for the header and the
        // cache key, and initViews must run before loadData, which uses statusLayout.
        readArguments();
        initViews(view);
        loadData();
        return view;
    }

    private void readArguments() {
        lotteryKey = getArguments().getString("lotterykey");
    }

    private void loadData() {
        // During a pull-to-refresh the recycler's own header shows progress, so the full-screen
        // loading status is shown only for other loads.
        if (refreshing == false) {
            statusLayout.showStatus("", true);
        }
        DataHandler.getInstance().requestPredictionNotice(0, this, lotteryKey);
    }

    private void initViews(View view) {
        setupTitle(view, "周月榜");
        CommonUtil.setText(view, AppResources.IdResource.page_header_title_dou_sub, TrendUtil.getDisplayName(lotteryKey));
        CommonUtil.setText(view, AppResources.IdResource.introduction, "说明");
        CommonUtil.setOnClickListener(view, this, new int[]{AppResources.IdResource.back_btn, AppResources.IdResource.introduction});

        recyclerWithTips = (XRecyclerViewWithTips) view.findViewById(AppResources.IdResource.xrecycle_list);
        statusLayout = (CommonViewStatusLayout) view.findViewById(AppResources.IdResource.empty_view);
        recyclerView = recyclerWithTips.getRecyclerView();
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        adapter = new PredictionNoticeAdapter(getActivity(), plans);
        recyclerView.setAdapter(adapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers and description rows take the full width; plan items share a row
                int pos = position - recyclerView.getmHeaderViews().size();
                // Positions are shifted past the header views before indexing plans. For example,
                // with one header, position 3 maps to plans[2]. An item of type 0 takes one of the
                // two spans, so two such items share a row, while other types and positions
                // outside plans take the full row.
                if (pos >= 0 && pos < plans.size()) {
                    return plans.get(pos).itemType == 0 ? 1 : 2;
                } else {
                    return 2;
                }

            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // The cache is per lottery key, so earlier data for the same lottery appears while the
        // request runs. If the cached text fails to parse, the error is printed and plans stays
        // empty.
        cacheKey = "predictionnotice_cache_key" + lotteryKey;
        String cache = CacheUtil.getString(getActivity(), cacheKey);
        try {
            if (!TextUtils.isEmpty(cache)) {
                bindData(new JSONObject(cache));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdResource.back_btn) {
            getActivity().finish();
        } else if (id == AppResources.IdResource.introduction) {
            // A relative page path is passed to CommonUtil.openWebPage, with the lottery key as a
            // query parameter.
            String url = "/html/rank_plain?lottery_key=" + lotteryKey;
            CommonUtil.openWebPage(getActivity(), url);
            EventLogger.onEvent("YUCE_ZHOUYUE_CLASSIFY", getActivity(), new String[]{"type", "说明"});

        }
    }

    @Override
    public void onSuccess(int id, Object result, Object parameter) {
        // The result is cast to JSONObject, and the binding happens before caching, so each
        // success overwrites the cache entry with the latest response.
        bindData((JSONObject) result);
        CacheUtil.putString(getActivity(), cacheKey, result.toString());
        onLoadFinished(true);
        updateStatus(true);
    }

    @Override
    public boolean onError(int id, Object result, Object parameter) {
        onLoadFinished(false);
        updateStatus(false);
        // The return value comes from FragmentBase's own handling of the error.
        return super.onError(id, result, parameter);
    }

    private void bindData(JSONObject result) {
        // plans is cleared even when parsing yields nothing, but the adapter is notified only when
        // at least one plan was added.
        plans.clear();
        ArrayList<PredictionPlan> list = PredictionPlan.parse(result);
        if (list != null && list.size() > 0) {
            plans.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateStatus(boolean success) {
        // The status layout replaces the list only when no plans are held. On success that means
        // the empty view. On failure it shows an error whose retry clears refreshing, so loadData
        // shows the full-screen loading status. If cached plans remain after a failed request, the
        // list stays visible.
        if (plans.size() <= 0) {
            recyclerWithTips.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            if (success) {
                statusLayout.showEmpty("");
            } else {
                statusLayout.setOnClickToRetry(new ViewStatusManager.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        refreshing = false;
                        loadData();
                    }
                });
                if (CommonUtil.isNetworkAvailable(getContext())) {
                    statusLayout.showError("", true);
                } else {
                    statusLayout.showError("", true);
                }
            }
        } else {
            recyclerWithTips.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }


    private void onLoadFinished(boolean success) {
        // Acts only after a pull-to-refresh. It stops the refresh header and shows a tip: NONE on
        // success, WIFI_ERROR when no network is available, and SERVER_ERROR otherwise.
        if (refreshing) {
            recyclerView.refreshComplete();
            if (success) {
                recyclerWithTips.showTip(ErrorPageEnum.NONE, "");
            } else {
                if (!CommonUtil.isNetworkAvailable(getActivity())) {
                    recyclerWithTips.showTip(ErrorPageEnum.WIFI_ERROR, "");
                } else {
                    recyclerWithTips.showTip(ErrorPageEnum.SERVER_ERROR, "");
                }

            }
        }
    }

    /**
     * The view type is the plan's itemType. Type 0 uses the clickable item layout with an icon and
     * two user columns; every other type uses the description layout.
     */
    class PredictionNoticeAdapter extends BaseAdapter<PredictionPlan> {

        PredictionNoticeAdapter(Context ctx, List<PredictionPlan> data) {
            super(ctx, data);
        }

        @Override
        public int getLayoutId(int viewType) {
            if (viewType == 0) {
                return AppResources.LayoutResource.prediction_notice_item_layout;
            } else {
                return AppResources.LayoutResource.prediciton_item_desc;
            }
        }

        @Override
        public void convert(ItemViewHolder holder, int position, final PredictionPlan plan) {
            if (plan.itemType == 0) {
                holder.getView(AppResources.IdResource.pre_rankgrid_group).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClick(plan);
                    }
                });
                holder.setText(AppResources.IdResource.category_name, plan.categoryName);
                // Holders are reused, so both user containers are emptied before refilling;
                // otherwise users from a previously bound plan would pile up.
                holder.removeAllViews(AppResources.IdResource.container);
                holder.removeAllViews(AppResources.IdResource.container_right);
                NetworkImageView networkImageView = (NetworkImageView) holder.getView(AppResources.IdResource.category_ball);
                networkImageView.setImageUrl(plan.iconUrl, com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());
                addUserViews((ViewGroup) holder.getView(AppResources.IdResource.container), plan.leftUsers);
                addUserViews((ViewGroup) holder.getView(AppResources.IdResource.container_right), plan.rightUsers);
            } else {
                holder.setText(AppResources.IdResource.text, plan.description);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the same itemType that drives getLayoutId and the grid's span lookup, so the
            // two stay consistent.
            return dataList.get(position).itemType;
        }

    }

    /**
     * Logs two events, then launches the detail fragment with the lottery key, a "display
     * name-category" subtitle and the plan's predictId, and logs the category event afterwards.
     */
    private void onItemClick(PredictionPlan plan) {

        EventTracker.track("进入周月榜方案list", "彩种", TrendUtil.getDisplayName(lotteryKey), "预测方案", "" + plan.predictId);
        EventLogger.onEvent("YUCEFANGAN", getActivity(), new String[]{"name", TrendUtil.getDisplayName(lotteryKey) + "-" + plan.categoryName});
        ActivityRouter.launch(getActivity(), new FragmentSpec(PredictionNoticeDetailFragment.class)
                .putArgument("lottery_key", lotteryKey)
                .putArgument("subTitle", TrendUtil.getDisplayName(lotteryKey) + "-" + plan.categoryName)
                .putArgument("predictId", plan.predictId));
        EventLogger.onEvent("YUCE_ZHOUYUE_CLASSIFY", getActivity(), new String[]{"type", plan.categoryName});

    }

    /**
     * Inflates one row per user into the given container and skips users whose userInfo is null.
     * Names are trimmed and cut to four characters; for example, "  abcdef " becomes "abcd".
     */
    private void addUserViews(ViewGroup view, ArrayList<PredictionPlan.PlanUser> users) {
        for (int i = 0; i < users.size(); i++) {
            PredictionPlan.PlanUser planUser = users.get(i);
            View v = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutResource.prerank_notice_sub_layout, view, false);
            UserInfo userInfo = planUser.userInfo;
            if (userInfo != null) {
                String name = userInfo.getName().trim();
                if(name.length()>4){
                    name = name.substring(0,4);
                }
                CommonUtil.setText(v, AppResources.IdResource.text, name);
                view.addView(v);
            }
        }
    }
}
