/*
 * Shows a two-column grid of prediction categories for one lottery key. Each card lists the top
 * users for the week and for the month, and tapping a card opens the weekly/monthly detail screen.
 * initViews first fills the grid from the last cached response, and then loadData requests fresh
 * data. onSuccess replaces the items and overwrites the cache, so the cache keeps the last
 * successful response for this key. Paging and pull-to-refresh are disabled, so each view creation
 * sends one request. Both callbacks dismiss the loading dialog.
 */
package com.pelmebex.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LoadingDialogHelper;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.PredictRankInfo;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PredictionNoticeGridFragment extends FragmentBase implements View.OnClickListener, ResponseListener {
    private String lotteryKey;
    private XRecyclerView recyclerView;
    private GridAdapter adapter;
    private ArrayList<PredictRankInfo> items = new ArrayList<>();
    private Dialog loadingDialog;
    /**
     * The key is built from the lottery key in initViews, so each lottery has its own cached
     * response.
     */
    private String cacheKey;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutRes.predictionrankgrid_layout, container,
                false);
        this.readArguments();
        this.initViews(rootView);
        // The dialog must exist before loadData, because both response callbacks dismiss it.
        loadingDialog = LoadingDialogHelper.getInstance().createLoadingDialog(getActivity());
        loadData();
        return rootView;
    }

    private void readArguments() {
        lotteryKey = getArguments().getString("lotterykey");
    }

    private void loadData() {
        // Request code 0 is used with no paging arguments. The whole grid comes back in one
        // response.
        ApiRequester.getInstance().loadPeriodRankIndex(0, this, lotteryKey);
    }

    private void initViews(View rootView) {
        this.setupTitle(rootView, "周月榜");
        AppUtil.setTextById(rootView, AppResources.IdRes.page_header_title_dou_sub, TrendUtil.getDisplayName(lotteryKey));
        AppUtil.setTextById(rootView, AppResources.IdRes.introduction, "说明");
        AppUtil.setClickListenerForIds(rootView, this, new int[]{AppResources.IdRes.back_btn,
                AppResources.IdRes.introduction});
        recyclerView = (XRecyclerView) rootView.findViewById(AppResources.IdRes.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Paging and pull-to-refresh are both off, so onCreateView's request is the only load.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        adapter = new GridAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);

        // Show the cached response until fresh data arrives
        cacheKey = "predictionnotice_cache_key" + lotteryKey;
        // For a key K, the cached text is stored under "predictionnotice_cache_keyK".
        String oldJson = CacheUtil.getString2(getActivity(), cacheKey);
        try {
            // A missing or empty cache is skipped. Malformed JSON is only logged, and the grid
            // stays empty until the response arrives.
            if (!TextUtils.isEmpty(oldJson)) {
                this.parseItems(new JSONObject(oldJson));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AppResources.IdRes.back_btn) {
            getActivity().finish();
        } else if (i == AppResources.IdRes.introduction) {
            // The lottery key is passed to the page as a query parameter.
            String url = "/html/rank_plain?lottery_key=" + lotteryKey;
            AppUtil.openWebPage(getActivity(), url);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object responseData, Object context) {
        loadingDialog.dismiss();
        this.parseItems((JSONObject) responseData);
        // The response is cached only after it has been parsed into the grid, as the JSON object's
        // string form.
        CacheUtil.putString(getActivity(), cacheKey, responseData.toString());
    }

    @Override
    public boolean onError(int requestCode, Object errorMsg, Object context) {
        loadingDialog.dismiss();
        // After dismissing the dialog, error handling is left to the base class, whose result is
        // returned.
        return super.onError(requestCode, errorMsg, context);
    }

    private void parseItems(JSONObject json) {
        // An empty or null parse leaves the list cleared.
        items.clear();
        ArrayList<PredictRankInfo> newItems = PredictRankInfo.parseList(json);

        if (newItems != null && newItems.size() > 0) {
            items.addAll(newItems);
        }
        // The adapter is notified even when nothing was added, so the previous cards disappear.
        adapter.notifyDataSetChanged();
    }

    class GridAdapter extends SimpleRecyclerAdapter<PredictRankInfo> {
        GridAdapter(Context context, List<PredictRankInfo> items) {
            super(context, items);
        }

        @Override
        public int getLayoutId(int viewType) {
            return AppResources.LayoutRes.prediction_notice_item_layout;
        }

        @Override
        public void convert(BaseViewHolder holder, final int position, final PredictRankInfo item) {
            View root = holder.findView(AppResources.IdRes.pre_rankgrid_group);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(item);
                }
            });

            holder.setText2(AppResources.IdRes.category_name, item.predictName);
            // Both tag containers are emptied before refilling, so a reused holder does not keep
            // the labels from another item.
            holder.removeAllChildViews(AppResources.IdRes.container);
            holder.removeAllChildViews(AppResources.IdRes.container_right);
            NetworkImageView imageView = (NetworkImageView) holder.findView(AppResources.IdRes.category_ball);
            imageView.setImageUrl(item.predictIcon, com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());

            // Week ranks fill the left container and month ranks fill the right one.
            addTags((ViewGroup) holder.findView(AppResources.IdRes.container), item.weekRank);
            addTags((ViewGroup) holder.findView(AppResources.IdRes.container_right), item.monthRank);
        }
    }

    private void openDetail(PredictRankInfo item) {
        // The logged name uses the same "display name-category" string that becomes the detail
        // screen's subtitle.
        EventLogger.logEvent("YUCEFANGAN", getActivity(), new String[]{"name", TrendUtil.getDisplayName(lotteryKey) + "-" + item.predictName});

        // The keys "lottery_key", "subTitle" and "predictId" must match what
        // PredictionNoticeDetailFragment.readArguments reads.
        TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(PredictionNoticeDetailFragment.class)
                .putString("lottery_key", lotteryKey).putString("subTitle", TrendUtil.getDisplayName(lotteryKey) + "-" + item.predictName).putInt("predictId", item.predictId));
    }

    // Adds one label per ranked user, the name cut to four characters
    private void addTags(ViewGroup container, ArrayList<PredictRankInfo.RankEntry2> datas) {
        for (int i = 0; i < datas.size(); i++) {
            PredictRankInfo.RankEntry2 pr = datas.get(i);
            View child = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.prerank_notice_sub_layout, container, false);
            UserInfo userInfo = pr.user;
            // Entries without a user add no label, so a container can hold fewer labels than datas
            // has entries.
            if (userInfo != null) {

                // The name is trimmed before measuring, so " abcdefg " becomes "abcd", while "abc"
                // stays whole.
                AppUtil.setTextById(child, AppResources.IdRes.text, userInfo.getName().trim().length() > 4 ? userInfo.getName().trim().substring(0, 4) : userInfo.getName().trim());
                container.addView(child);
            }
        }
    }
}
