/*
 * Shows a pull-to-refresh, load-more list of entries fetched for the user id passed in the
 * fragment arguments. onCreateView reads that id, wires the list and status views and issues the
 * first request. The refresh and load-more gestures set the isRefreshing/isLoadingMore flags and
 * page before calling requestFans, and the DataCallback methods read those flags to choose which
 * completion, tip or empty UI to show. Parsed entries build up in itemSet across pages, and after
 * each non-empty response the shown list is rebuilt from that set and sorted by descending score.
 * When a request fails and nothing is displayed, the status layout replaces the list and offers a
 * retry that restarts from page zero.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.base.BaseAdapter;
import com.pelmebex.common.adapter.base.BaseRecyclerAdapter;
import com.pelmebex.common.adapter.base.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.model.CollectionInfo;
import com.pelmebex.common.model.PredictionRecord;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.model.FollowUser;
import mango.common.navigation.ActivityRouter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own DataCallback, so each request made by requestFans reports back to onSuccess or
 * onError on this instance.
 */
public class PredictionFansFragment extends FragmentBase implements DataCallback {
    private FansAdapter adapter;
    /**
     * Same list instance the adapter displays; it is cleared and refilled from itemSet rather than
     * appended to, so the adapter always sees the merged, sorted contents.
     */
    private ArrayList<FanItem> items;
    private XRecyclerView recyclerView;
    private CommonViewStatusLayout statusLayout;

    /**
     * Set only by the refresh listener; onSuccess, onError and handleResponse use it to decide
     * whether to end the pull-refresh animation and show tips or the empty message.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    /**
     * Reset to 0 on refresh or initial load, otherwise overwritten from the last element of each
     * non-empty response, so load-more sends the value taken from the previous page.
     */
    private int page = 0;
    private String userId;
    private XRecyclerViewWithTips tipsRecyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(AppResources.LayoutResource.fragment_prediction_fans_dl, container, false);
        // getArguments() must be non-null here or this throws a NullPointerException; a missing
        // "user_id" entry just leaves userId null.
        userId = getArguments().getString("user_id");
        initViews(root);
        initTitle();
        // The loading state set here is hidden by hideLoading2 in whichever callback answers the
        // request.
        showLoading();
        resetAndLoad();
        return root;
    }

    /**
     * Casts the host activity, so this fragment must be hosted by an ActivityRouter or it throws
     * ClassCastException.
     */
    private void initTitle() {
        ((ActivityRouter) getActivity()).setTitleVisible();
        ((ActivityRouter) getActivity()).setTitleText("");
    }

    @Override
    public String getPageName() {
        return "favourite_specialist";
    }

    /**
     * Collects entries across pages; only onRefresh clears it, so initial load, retry and
     * load-more all add to what is already there, with duplicates collapsing by FanItem's
     * equality.
     */
    private HashSet<FanItem> itemSet = new HashSet<>();

    private void initViews(View root) {
        items = new ArrayList<>();
        adapter = new FansAdapter(getActivity(), items, new BaseRecyclerAdapter
                .OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                // pos indexes the shared items list, so it refers to the row the adapter bound at
                // that position.
                ShareHelper.open(getActivity(), items.get(pos).lotteryKey,
                        items.get(pos).user.getId() + "", "", "", "");
            }
        });
        tipsRecyclerView = (XRecyclerViewWithTips) root.findViewById(AppResources.IdResource.xrecycle_list);
        recyclerView = tipsRecyclerView.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setHomeStyle(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Clearing the set first stops entries from earlier pages surviving a reload; page
                // goes back to 0 so the request starts from the top.
                itemSet.clear();
                isRefreshing = true;
                isLoadingMore = false;
                page = 0;
                requestFans();
            }

            @Override
            public void onLoadMore() {
                // page is left as set by the last response, so the next page is requested.
                isLoadingMore = true;
                isRefreshing = false;
                requestFans();
            }
        });
        // handleResponse and onError toggle this layout and tipsRecyclerView as alternatives: when
        // one is visible the other is gone.
        statusLayout= (CommonViewStatusLayout) root.findViewById(AppResources.IdResource.tv_empty);
    }

    /**
     * Used for the first load and for retry. With both flags false, onSuccess does not call
     * refreshComplete, and an empty response does not show the empty message.
     */
    private void resetAndLoad() {
        isRefreshing = false;
        isLoadingMore = false;
        page = 0;
        requestFans();
    }

    private void requestFans() {
        // Results arrive asynchronously through onSuccess or onError on this fragment.
        DataHandler.getInstance().requestFansList(1, userId, 30, page, this);
    }
    /**
     * true keeps load-more active after a non-empty page; false marks the list as having nothing
     * more to load, which happens after an empty page and after every error.
     */
    public void onLoadFinished(boolean refresh) {
        if (refresh) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.noMoreLoading();
        }
    }

    @Override
    public void onSuccess(int id, Object data, Object param) {
        // The cast below assumes the payload is a JSONObject; any other type throws
        // ClassCastException.
        hideLoading2();
        if (isRefreshing){
            recyclerView.refreshComplete();
            tipsRecyclerView.showTip(ErrorPageEnum.NONE, "");
        }
        handleResponse((JSONObject) data);
    }

    @Override
    public boolean onError(int id, Object data, Object param) {
        hideLoading2();
        // Tips are shown only for a failed pull-refresh, choosing a server or Wi-Fi error by
        // current network availability.
        if (isRefreshing) {
            recyclerView.refreshComplete();
            if (CommonUtil.isNetworkAvailable(getActivity())) {
                tipsRecyclerView.showTip(ErrorPageEnum.SERVER_ERROR, "");
            } else {
                tipsRecyclerView.showTip(ErrorPageEnum.WIFI_ERROR, "");
            }
        }
        // items stays empty until a response with at least one entry arrives, so this fallback
        // covers a failed first load or a failed retry.
        if (items.size() <= 0) {
            statusLayout.setVisibility(View.VISIBLE);
            tipsRecyclerView.setVisibility(View.GONE);
            // Retry goes through resetAndLoad, so the new request starts again at page 0.
            statusLayout.setOnClickToRetry(new OnRetryListener() {
                @Override
                public void onRetry() {
                    statusLayout.showLoading();
                    resetAndLoad();
                }
            });
            if (CommonUtil.isNetworkAvailable(getActivity())) {
                statusLayout.showError("", true);
            } else {
                statusLayout.showNetworkError();
            }
        }
        // Every error also stops further load-more, whether or not rows are shown.
        onLoadFinished(false);
        // The return value is whatever FragmentBase's onError returns.
        return super.onError(id, data, param);
    }

    private void handleResponse(JSONObject response) {
        try {
            // A missing or empty "data" array takes the else branch.
            JSONArray array = response.optJSONArray("data");
            if (array != null && array.length() > 0) {
                // The value for the next page comes from the last element only, before any entries
                // are parsed.
                page = array.optJSONObject(array.length() - 1).optInt("");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = array.optJSONObject(i);
                    FanItem item = new FanItem();
                    item.lotteryKey = json.optString("lottery_key");
                    item.score = json.optInt("");
                    item.user = UserInfo.fromJson(json.optJSONObject("master"));
                    // Entries are added one by one, so an exception midway leaves the earlier ones
                    // in itemSet while the displayed list is not rebuilt.
                    itemSet.add(item);
                }
                onLoadFinished(true);
                items.clear();
                // Copying from the set loses insertion order, so the sort that follows fixes the
                // order; for example, after two pages of 30 distinct entries, items holds all 60
                // ranked by score.
                items.addAll(itemSet);
                Collections.sort(items, scoreComparator);
                adapter.notifyDataSetChanged();
                tipsRecyclerView.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
            } else {
                // An empty response shows the empty message only during a pull-refresh; an empty
                // load-more page only stops further loading.
                if (isRefreshing){
                    tipsRecyclerView.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    statusLayout.showEmpty("您暂时还没有收藏专家");
                }
                onLoadFinished(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Highest score first
    private Comparator<FanItem> scoreComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            return this.compareByScore((FanItem) first, (FanItem) second);
        }

        public int compareByScore(FanItem item1, FanItem item2) {
            return item2.score - item1.score;
        }
    };

    /**
     * Binds several item kinds by instanceof checks; this fragment passes only FanItem rows, so
     * only the last branch runs here.
     */
    class FansAdapter<T> extends BaseAdapter<T> {
        private Context context;
        private List items;
        /**
         * Type codes returned by getItemType and mapped to layouts by getLayoutResource.
         */
        private int collectionType = 1;
        private int predictionType = 2;
        private int lotteryType = 3;
        private BaseRecyclerAdapter.OnItemClickListener itemListener;

        public FansAdapter(Context context, List<T> items, BaseRecyclerAdapter.OnItemClickListener itemListener) {
            super(context, items);
            this.items = items;
            this.context = context;
            this.itemListener = itemListener;
        }

        @Override
        public void bindViewHolder(final ItemViewHolder holder, final int position, T item) {
            if (item instanceof CollectionInfo.Item) {
                // This branch and the next two read from items.get(position) instead of using the
                // item argument, so position must match the list the adapter was given.
                CollectionInfo.Item response = (CollectionInfo.Item) items.get(position);
                holder.setText(AppResources.IdResource.tv_name, response.getUser().getNickname());
                HeadPortraitView headPortrait = (HeadPortraitView) holder.getView(AppResources.IdResource.avatar);
                headPortrait.setAvatar(response.getUser().getAvatar(), false);
                // The listener is reset on every bind so the captured position matches the row's
                // current position after recycling.
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onItemClick(holder.getItemView(), position);
                        }
                    }
                });
            } else if (item instanceof PredictionRecord) {
                final PredictionRecord user = (PredictionRecord) items.get(position);
                holder.setText(AppResources.IdResource.tv_name, user.getName());
                HeadPortraitView headPortrait = (HeadPortraitView) holder.getView(AppResources.IdResource.avatar);
                headPortrait.setAvatar(user.getAvatar(), false);
                // getTypeName calls equals on the key, so a null lottery key throws
                // NullPointerException.
                holder.setText(AppResources.IdResource.sub_text, getTypeName(user.getLotteryKey()));
                holder.setVisible(AppResources.IdResource.tv_status, false);


                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.openDetail(context, user.getLotteryKey(), user.getId(), "", user.getPredictId());
                    }
                });
            } else if (item instanceof FollowUser) {
                final FollowUser fan = (FollowUser) items.get(position);
                holder.setText(AppResources.IdResource.tv_name, fan.name);
                HeadPortraitView headPortrait = (HeadPortraitView) holder.getView(AppResources.IdResource.avatar);
                headPortrait.setAvatar(fan.avatar, false);
                holder.setText(AppResources.IdResource.sub_text, "" + fan.label + "" + fan.description);
                holder.setTextColor(AppResources.IdResource.sub_text, context.getResources().getColor(AppResources.ColorResource.gray3));
                holder.setVisible(AppResources.IdResource.tv_status, false);


                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SpecialistActivity.class);
                        intent.putExtra("config",
                                SpecialistActivity.buildArguments(
                                        fan.id + "", fan.avatar, fan.name, 0));
                        // The intent is handed to LoginManager rather than started directly.
                        LoginManager.getInstance().requireLoginForIntent(context, intent);
                    }
                });
            } else if (item instanceof SendAwardBean) {
                SendAwardBean bean = (SendAwardBean) item;
                holder.setText(AppResources.IdResource.name, bean.key);
                holder.getItemView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onItemClick(holder.getItemView(), position);
                        }
                    }
                });
            } else if (item instanceof FanItem) {
                FanItem fanItem = (FanItem) item;
                // A FanItem with a null user leaves the holder unchanged, with no text, avatar or
                // click listener set by this bind.
                if (fanItem != null && fanItem.user != null) {
                    holder.setText(AppResources.IdResource.tv_name, fanItem.user.getName());

                    HeadPortraitView headPortrait = (HeadPortraitView) holder.getView(AppResources.IdResource.avatar);
                    headPortrait.setAvatar(fanItem.user.getIcon(), false);
                    holder.getItemView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemListener != null) {
                                itemListener.onItemClick(holder.getItemView(), position);
                            }
                        }
                    });
                }
            }

        }

        @Override
        public int getLayoutResource(int type) {
            // Code 1 maps to the collection layout, 3 to the selected-lottery layout, 4 to the
            // buy-record layout and anything else to the prediction layout. A FanItem gets type 2
            // and so the prediction layout.
            return (type == collectionType ? AppResources.LayoutResource.item_mycollection
                    : (type == lotteryType ? AppResources.LayoutResource.item_selectedlottery
                    : (type == 4 ? AppResources.LayoutResource.item_buyrecord : AppResources.LayoutResource.item_myprediction)));
        }


        @Override
        public int getItemType(int position, T item) {
            // Types other than CollectionInfo.Item and SendAwardBean, including FanItem, fall
            // through to predictionType.
            return item instanceof CollectionInfo.Item ? collectionType : item instanceof SendAwardBean ?
                    lotteryType : predictionType;
        }


        public String getTypeName(String type) {
            return type.equals("shuangseqiu") ? "" : type.equals("daletou") ? "" : type.equals("") ? "" : type.equals("pailie3") ? "" : type.equals("qilecai") ? "" : "";
        }
    }
}
