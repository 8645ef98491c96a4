/*
 * Shows the user's favourite experts for one lottery key in a paged list, with a grid of keys
 * opened from the title to switch keys. The chosen key is kept in preferences and defaults to
 * "shuangseqiu". Pages are fetched through loadMyFavMasters with task id 1 and the static lastId
 * cursor. onSuccess replaces the list when lastId is 0 and appends otherwise, and rebuilds the key
 * grid from every reply. Opening an expert uses request code 1001, and that result reloads from
 * the first page.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.adapter.LotteryKeyGridAdapter;
import com.pelmebex.common.adapter.MixedItemAdapter;
import com.pelmebex.common.adapter.base.BaseRecyclerAdapter;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.Selection2;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.rank.ExpertsPredictionDetailsFragment;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

public class MyCollectionFragment extends FragmentBase implements View.OnClickListener,
        ResponseListener {

    private XRecyclerView listView;
    private XRecyclerView gridView;

    private List<Selection2.SelectionItem> collections;

    private MixedItemAdapter listAdapter;

    private LotteryKeyGridAdapter gridAdapter;

    private TextView emptyText;

    private LinearLayout emptyLayout;
    private List<String> lotteryKeys;
    private ImageView arrowIcon;
    private String lotteryKey;

    private RelativeLayout gridContainer;

    /**
     * Static, so it is shared by all instances; it is reset to 0 in onCreateView, on a key change
     * and on result 1001, and advanced only after a full page.
     */
    private static int lastId = 0;
    private LinearLayout titleLayout;
    /**
     * Mirrors whether the key grid is open; the title click, a grid item click and a click on the
     * grid background each flip it.
     */
    private boolean expanded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_mycollection_list, container, false);
        // Resets the shared cursor so a new view starts from the first page.
        lastId = 0;
        lotteryKey = PreferenceHelper.getInstance().getString("mycollection_mLotterykey");

        if(TextUtils.isEmpty(lotteryKey)){
            lotteryKey = "shuangseqiu";
        }
        initViews(view);
        setupTitle(view, "我的收藏-"+lotteryName(lotteryKey));
        showLoading();
        requestCollections();

        return view;
    }

    @Override
    public String getPageName() {
        return "favourite_specialist";
    }

    private void initViews(final View view) {
        collections = new ArrayList<Selection2.SelectionItem>();
        lotteryKeys = new ArrayList<String>();
        titleLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_title);
        // Opens the expert's details with the current key and an empty reason, with request code
        // 1001 so the return reloads this list.
        listAdapter = new MixedItemAdapter<>(getActivity(), collections, new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                EventLogger.onEvent("ZHUANJIACAIZHONGXIANGQING", getActivity());

                Bundle bundle = new Bundle();
                bundle.putString("master_id", ""+collections.get(position).getUser().getId());
                bundle.putString("lottery_key", lotteryKey);
                bundle.putString("reason", "");
                TabHostActivity.startForFragmentResult(getActivity(), 1001, ExpertsPredictionDetailsFragment.class, bundle);
            }
        });
        listView = (XRecyclerView) view.findViewById(AppResources.IdRes.list);
        arrowIcon = (ImageView) view.findViewById(AppResources.IdRes.iv_arrow);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(true);
        listView.setLoadingMoreProgressStyle(-1);
        listView.setHomeStyle(true);
        listView.setAdapter(listAdapter);
        // Pull-to-refresh is disabled, so onRefresh is never used; load-more requests the page
        // after lastId.
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                requestCollections();
            }
        });

        gridView = (XRecyclerView) view.findViewById(AppResources.IdRes.gird_list);
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        gridView.setPullRefreshEnabled(false);
        gridView.setLoadingMoreEnabled(false);

        // Picking a key resets the cursor, closes the grid, saves the key, resets the list and
        // fetches page 0 for that key; the request matches requestCollections because lotteryKey
        // now holds the tapped key.
        gridAdapter = new LotteryKeyGridAdapter(getActivity(), lotteryKeys, lotteryKey, new SimpleRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                lastId = 0;
                expanded = !expanded;
                gridContainer.setVisibility(View.GONE);
                arrowIcon.setImageResource(AppResources.DrawableRes.icon_arrow_down);
                lotteryKey = lotteryKeys.get(position);
                PreferenceHelper.getInstance().putString("mycollection_mLotterykey", lotteryKey);

                setupTitle(view, "我的收藏-"+lotteryName(lotteryKey));
                listView.reset();
                showLoading();
                ApiRequester.getInstance().loadMyFavMasters(
                        1,
                        lastId, lotteryKeys.get(position), MyCollectionFragment.this);

            }
        });

        gridView.setAdapter(gridAdapter);

        emptyText = (TextView) view.findViewById(AppResources.IdRes.tv_empty);
        emptyLayout = (LinearLayout) view.findViewById(AppResources.IdRes.ll_empty);
        gridContainer = (RelativeLayout) view.findViewById(AppResources.IdRes.rl_grid_list);

        titleLayout.setOnClickListener(this);
        gridContainer.setOnClickListener(this);

    }

    private void requestCollections() {
        ApiRequester.getInstance().loadMyFavMasters(
                1,
                lastId, lotteryKey, this);
    }


    /**
     * Unknown keys give an empty string, so the title ends at the dash.
     */
    public String lotteryName(String key) {
        if (key.equals("shuangseqiu")) { //双色球
            return "双色球";
        } else if (key.equals("daletou")) { //大乐透
            return "大乐透";
        } else if (key.equals("fucai3d")) {//福彩3D
            return "福彩3d";
        } else if (key.equals("pailie3")) { //排列3
            return "排列3";
        } else if (key.equals("qilecai")) { //七乐彩
            return "七乐彩";
        }
        return "";
    }


    @Override
    public void onSuccess(int method, Object result, Object param) {
        // The key list is rebuilt from every reply, including later pages.
        hideLoading2();
        lotteryKeys.clear();
        // A cursor of 0 means this is a first page, so it replaces the list instead of appending.
        if (lastId == 0) {
            collections.clear();
        }
        Selection2 selection = DataParser.parseMasterList((JSONObject) result);

        collections.addAll(selection.getItems());
        lotteryKeys.addAll(selection.getLotteryKeys());

        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();

        if (collections.size() <= 0) {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        }

        // A full page of 10 or more advances lastId. A short page ends paging only when more than
        // 7 items are loaded in total; with 7 or fewer the footer is reset for loading and lastId
        // is kept. For example, pages of 10 then 3 give 13 > 7, so loading stops.
        if (selection.getItems().size() < 10) {
            if (collections.size() > 7) {
                setHasMore(false);
            } else {
                setHasMore(true);
            }
        } else {
            setHasMore(true);
            // The next page is keyed by getId() of the last loaded item.
            lastId = collections.get(collections.size() - 1).getId();
        }
    }

    @Override
    public boolean onError(int method, Object error, Object param) {
        // Any failure stops the footer from offering more before FragmentBase handles the error.
        hideLoading2();
        setHasMore(false);
        return super.onError(method, error, param);
    }

    public void setHasMore(boolean hasmore) {
        // True resets the footer for another load; false shows the no-more state.
        if (hasmore) {
            listView.loadMoreComplete();
        } else {
            listView.noMoreLoading();
        }
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data){
        super.dispatchActivityResult(requestCode, resultCode, data);

        // 1001 is the details screen opened from a list item; on return the list reloads from the
        // first page.
        if (requestCode == 1001) {
            lastId = 0;
            requestCollections();
        }
    }

    @Override
    public void onClick(View v) {
        // The title opens the grid only once keys have arrived, and a second click closes it. A
        // click on the grid container closes the grid but leaves the inner grid's own visibility
        // unchanged.
        if (v.getId() == AppResources.IdRes.ll_title) {
            if (lotteryKeys.size() > 0) {
                if (!expanded) {
                    expanded = !expanded;
                    gridContainer.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                    arrowIcon.setImageResource(AppResources.DrawableRes.icon_arrow_up);
                } else {
                    expanded = !expanded;
                    arrowIcon.setImageResource(AppResources.DrawableRes.icon_arrow_down);
                    gridContainer.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                }
            }
        } else if(v.getId() == AppResources.IdRes.rl_grid_list){
            expanded = !expanded;
            gridContainer.setVisibility(View.GONE);
            arrowIcon.setImageResource(AppResources.DrawableRes.icon_arrow_down);
        }

    }
}
