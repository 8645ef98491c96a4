/*
 * Shows the experts the user has collected for one lottery key, paged by offset, with a
 * four-column grid for switching the lottery key. The key comes from the arguments, or else from
 * the stored "mycollection_mLotterykey" preference, or else "shuangseqiu", and each explicit
 * choice is saved back to that preference. loadPage sends a request through DataHandler with this
 * fragment as the callback. onSuccess replaces the list when pageOffset is 0 and appends to it
 * otherwise, refills the lottery keys from the same response, and advances pageOffset to the last
 * item's offset. isRefreshing records whether a pull-to-refresh started the request, which decides
 * whether results end the refresh and show a tip.
 */
package com.pelmebex.experimentalprediction;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmebex.common.adapter.CollectionAdapter;
import com.pelmebex.common.adapter.GridAdapter;
import com.pelmebex.common.adapter.base.BaseAdapter;
import com.pelmebex.common.adapter.base.BaseRecyclerAdapter;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.model.CollectionResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.NewCommonLoadingDialog;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.ViewStatusManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCollectionFragment extends FragmentBase implements
        View.OnClickListener, DataCallback {

    private XRecyclerView listView; // 专家列表
    private XRecyclerView gridList; // 彩种选择列表
    private ImageView arrowIcon; // 箭头
    private CommonViewStatusLayout statusLayout; // 错误状态
    private NewCommonLoadingDialog mProgress;
    private List<CollectionResult.CollectionItem> items; // 专家列表数据源
    private List<String> lotteryKeys; // 彩种选择列表数据源
    private CollectionAdapter itemAdapter; // 专家列表适配器
    private GridAdapter gridAdapter; // 彩种选择适配器
    private RelativeLayout gridContainer;
    private LinearLayout titleLayout;
    private String userId; // 传入的userID
    private String lotteryKey; // 传入的彩种Key
    /**
     * Static, so every instance of this fragment shares one offset. onCreateView and every reload
     * reset it to 0, and 0 is what makes onSuccess clear the list before adding.
     */
    private static int pageOffset = 0; // 拉动加载的Offset
    /**
     * Tracks whether the lottery grid is open; onClick reads it to choose between opening and
     * closing.
     */
    private boolean isGridExpanded = false; // 是否选择彩种
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    private XRecyclerViewWithTips tipsRecycler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_mycollection_list, container, false);

        mProgress = new NewCommonLoadingDialog(getActivity());
        // The user id is sent unchanged with every collection request.
        userId = getArguments().getString("user_id");
        pageOffset = 0;

        lotteryKey = getArguments().getString("lottery_key");
        // An explicit argument wins and is saved for later opens. Without one, the last saved key
        // is used.
        if (TextUtils.isEmpty(lotteryKey)) {
            lotteryKey = PreferenceHelper.getInstance().getString("mycollection_mLotterykey");
        } else {
            PreferenceHelper.getInstance().putString("mycollection_mLotterykey", lotteryKey);
        }

        if (TextUtils.isEmpty(lotteryKey)) {
            // Used when neither the arguments nor the preference supply a key.
            lotteryKey = "shuangseqiu";
        }

        initViews(mView);
        setupTitle(mView, "我的收藏" + "-" + TrendUtil.getDisplayName(lotteryKey));

        resetAndLoad();

        return mView;
    }

    /**
     * Clears both gesture flags and the offset so the next response replaces the list instead of
     * appending to it.
     */
    private void resetAndLoad() {
        isRefreshing = false;
        isLoadingMore = false;
        pageOffset = 0;
        loadPage();
    }

    @Override
    public String getPageName() {
        return "favourite_specialist";
    }

    /**
     * 专家列表
     */
    private void initViews(View mView) {


        // Both lists are handed to adapters here and are only ever mutated in place afterwards, so
        // they must not be reassigned.
        items = new ArrayList<>();
        lotteryKeys = new ArrayList<>();
        titleLayout = (LinearLayout) mView.findViewById(R.id.ll_title);
        itemAdapter = new CollectionAdapter<>(getActivity(),
                items,
                new BaseRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v,
                                              int position) {
                        // The expert id is turned into a string for the detail screen, and the
                        // source is labelled "我的收藏".
                        ShareHelper.openMasterDetail(
                                getActivity(),
                                lotteryKey,
                                items.get(position).getExpert().getId() + "",
                                "",
                                "",
                                "我的收藏"
                        );
                    }
                }
        );


        tipsRecycler = (XRecyclerViewWithTips) mView.findViewById(R.id.xrecycle_list);
        listView = tipsRecycler.getRecyclerView();
        arrowIcon = (ImageView) mView.findViewById(R.id.iv_arrow);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setPullRefreshEnabled(true);
        // onLoadMore keeps pageOffset, so the next request continues after the last loaded item.
        listView.setLoadingMoreEnabled(true);
        listView.setLoadingMoreProgressStyle(-1);
        listView.setHomeStyle(true);
        listView.setAdapter(itemAdapter);
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
                                              @Override
                                              public void onRefresh() {
                                                  isRefreshing = true;
                                                  isLoadingMore = false;
                                                  pageOffset = 0;
                                                  loadPage();
                                              }

                                              @Override
                                              public void onLoadMore() {
                                                  isLoadingMore = true;
                                                  isRefreshing = false;
                                                  loadPage();
                                              }
                                          }
        );


        /**
         * 彩种选择
         */
        gridList = (XRecyclerView) mView.findViewById(R.id.gird_list);
        gridList.setLayoutManager(new GridLayoutManager(getActivity(),
                4));
        gridList.setPullRefreshEnabled(false);
        gridList.setLoadingMoreEnabled(false);
        // The adapter receives the lottery key current at creation time, along with the shared
        // lotteryKeys list.
        gridAdapter = new GridAdapter(getActivity(),
                lotteryKeys,
                lotteryKey,
                new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A grid choice closes the grid, saves the new key, retitles the page,
                        // clears the list footer and reloads from offset 0.
                        pageOffset = 0;
                        isGridExpanded = !isGridExpanded;
                        gridContainer.setVisibility(View.GONE);
                        arrowIcon.setImageResource(R.drawable.icon_arrow_down);
                        lotteryKey = lotteryKeys.get(position);
                        PreferenceHelper.getInstance().putString("mycollection_mLotterykey", lotteryKey);
                        setupTitle(mView, "我的收藏" + "-" + TrendUtil.getDisplayName(lotteryKey));
                        listView.reset();
                        resetAndLoad();
                    }
                }
        );
        gridList.setAdapter(gridAdapter);


        statusLayout = (CommonViewStatusLayout) mView
                .findViewById(R.id.ll_empty);

        /**
         * 点击事件
         */
        gridContainer = (RelativeLayout) mView.findViewById(R.id.rl_grid_list);
        // Both views route to onClick. A tap on the grid's container closes the grid.
        titleLayout.setOnClickListener(this);
        gridContainer.setOnClickListener(this);
    }

    /**
     * 请求页面数据
     */
    private void loadPage() {
        // Results arrive in onSuccess or onError on this fragment.
        DataHandler.getInstance().requestCollectionList(1,
                pageOffset,
                lotteryKey,
                userId,
                this
        );
    }

    @Override
    public void onSuccess(int nRequestType,
                          Object statusMessageObject,
                          Object response) {

        finishLoadingState();
        if (isRefreshing) {
            listView.refreshComplete();
            tipsRecycler.showTip(ErrorPageEnum.NONE,
                    ""
            );
        }
        // Lottery keys are rebuilt from every response. Items are cleared only on a first-page
        // request, so load-more responses are appended.
        lotteryKeys.clear();
        if (pageOffset == 0) {
            items.clear();
        }
        // The parsed payload is statusMessageObject, not response, and it must be a JSONObject or
        // the cast throws.
        JSONObject jsonObject = (JSONObject) statusMessageObject;

        CollectionResult result = DataParser.parseCollection(jsonObject);

        items.addAll(result.getItems());
        lotteryKeys.addAll(result.getLotteryKeys());

        gridAdapter.notifyDataSetChanged();
        itemAdapter.notifyDataSetChanged();

        if (items.size() <= 0) {
            tipsRecycler.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.showEmpty("暂时还没有收藏专家");
        } else {
            tipsRecycler.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }

        // A page of 10 or more always allows more. A shorter page ends loading only when more than
        // 7 items are loaded in total. For example, 4 new items after 12 give 16, so there is no
        // more; a first page of 5 still allows more.
        if (result.getItems().size() < 10) {
            if (items.size() > 7) {
                finishLoading(false);
            } else {
                finishLoading(true);
            }

        } else {
            finishLoading(true);
        }

        // The next offset is the last item's own offset value, not the item count. An empty list
        // leaves pageOffset unchanged.
        if (items.size() > 0) {
            pageOffset = items.get(items.size() - 1).getOffset();
        }
    }

    @Override
    public boolean onError(int nRequestType, Object statusMessageObject,
                           Object statusDescription) {

        finishLoadingState();

        // On a failed refresh the header shows a server tip when the network is up, or a wifi tip
        // when it is not.
        if (isRefreshing) {
            listView.refreshComplete();

            if (CommonUtil.isNetworkAvailable(getActivity())) {
                tipsRecycler.showTip(ErrorPageEnum.SERVER_ERROR,
                        "");

            } else {
                tipsRecycler.showTip(ErrorPageEnum.WIFI_ERROR,
                        ""
                );
            }
        }

        // An empty list is replaced by the status layout with a retry, which restarts from offset
        // 0.
        if (items.size() <= 0) {
            statusLayout.setVisibility(View.VISIBLE);
            tipsRecycler.setVisibility(View.GONE);

            statusLayout.setOnClickToRetry(
                    new ViewStatusManager.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            statusLayout.showLoading();
                            resetAndLoad();
                        }
                    }
            );

            if (CommonUtil.isNetworkAvailable(getActivity())) {
                statusLayout.showError("",
                        true
                );

            } else {
                statusLayout.showNetworkError();
            }
        }
        // Any failure marks the footer as having no more data. The return value comes from the
        // base class.
        finishLoading(false);
        return super.onError(nRequestType,
                statusMessageObject,
                statusDescription
        );
    }

    /**
     * true keeps load-more active, while false switches the footer to its no-more state.
     */
    public void finishLoading(boolean isHasMore) {

        if (isHasMore) {
            listView.loadMoreComplete();
        } else {
            listView.noMoreLoading();
        }
    }

    @Override
    public void onFragmentResult(int requestCode,
                                int resultCode, Intent data) {
        super.onFragmentResult(requestCode,
                resultCode,
                data
        );
        // This request code reloads from offset 0, so the response replaces the list.
        if (requestCode == 1001) {
            pageOffset = 0;
            loadPage();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_title) {
            // The grid opens only once a response has supplied lottery keys; the arrow points up
            // while it is open.
            if (lotteryKeys.size() > 0) {
                if (isGridExpanded) {
                    isGridExpanded = !isGridExpanded;
                    arrowIcon.setImageResource(R.drawable.icon_arrow_down);
                    gridContainer.setVisibility(View.GONE);
                    gridList.setVisibility(View.GONE);
                } else {
                    isGridExpanded = !isGridExpanded;
                    gridContainer.setVisibility(View.VISIBLE);
                    gridList.setVisibility(View.VISIBLE);
                    arrowIcon.setImageResource(R.drawable.icon_arrow_up);
                }
            }
        } else if (view.getId() == R.id.rl_grid_list) {
            // Closes the grid by hiding its container, leaving gridList's own visibility as it
            // was.
            isGridExpanded = !isGridExpanded;
            gridContainer.setVisibility(View.GONE);
            arrowIcon.setImageResource(R.drawable.icon_arrow_down);
        }
    }
}
