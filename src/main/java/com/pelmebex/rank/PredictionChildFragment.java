/*
 * Shows a lottery's recommended masters as a paged list under a header with four shortcut buttons.
 * onCreateView reads lotteryKey and isPaid, binds the list, shows any cached response for this
 * lottery at once, and then requests page 0. Each successful response is stored as the new cache
 * entry, parsed into rankList through parseData, and advances page; scrolling to the end asks for
 * the next page. The loading flag lets onResume fetch again only when no request is in flight and
 * the list is empty. Header taps open the ranking, streak, newest and weekly/monthly screens for
 * the same lottery.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.fragment.PredictionNewPublishFragment;
import com.pelmebex.common.fragment.PredictionNoticeGridFragment;
import com.pelmebex.common.fragment.PredictionRankGridFragment;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.view.HeadPortraitView;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 预测页面
 *
 */
public class PredictionChildFragment extends Fragment implements View.OnClickListener, ResponseListener {

    /**
     * Shared with the adapter; parseData appends to this list and then notifies the adapter.
     */
    private ArrayList<RecommendItem> rankList;
    private String lotteryKey;
    private String isPaid;
    /**
     * Zero-based page index sent with each request; it starts at 0 and rises by one for each
     * non-empty response body.
     */
    private int page;
    private ProgressBar progressBar;
    private int pageSize = 10;
    private PredictionChildAdapter adapter;
    private XRecyclerView recyclerView;
    /**
     * Combined with lotteryKey so that each lottery keeps its own cached response.
     */
    private final String cacheKeyPrefix = "prediction_child_data_cache";
    private String cacheKey;
    /**
     * True from loadData until onSuccess or onError runs.
     */
    private boolean loading;


    public static PredictionChildFragment newInstance(String lotteryKey ,String isPaid) {
        PredictionChildFragment fragment = new PredictionChildFragment();
        Bundle args = new Bundle();
        args.putString("lotteryKey",lotteryKey);
        args.putString("isPaidKey",isPaid);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.prediction_child_layout, container, false);
        rankList = new ArrayList<>();
        progressBar = (ProgressBar) view.findViewById(AppResources.IdRes.progress);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView = (XRecyclerView)view.findViewById(AppResources.IdRes.list);
        
        lotteryKey = getArguments().getString("lotteryKey");
        isPaid = getArguments().getString("isPaidKey");
        // setupList creates the adapter that parseData notifies, so it has to run before the
        // cached data is parsed.
        setupList(inflater,recyclerView);

        cacheKey = cacheKeyPrefix + lotteryKey;
        String cacheStr = CacheUtil.getString(getActivity(), cacheKey);
        // Cached items are added to rankList before the network call. The first network page
        // replaces them when it arrives.
        if (!TextUtils.isEmpty(cacheStr)){
            parseData(CacheUtil.getString(getActivity(),cacheKey));
        }

        loadData();
        
        return view;
    }

    private void loadData() {
        loading = true;
        ApiRequester.getInstance().loadRecommendMasters(0, this, lotteryKey, page, pageSize);
    }

    private void setupList(LayoutInflater inflater,XRecyclerView recyclerView) {
        View header = inflater.inflate(AppResources.LayoutRes.predication_child_layout,null);
        int[] viewIds = {AppResources.IdRes.tv_prechild_rankinglist , AppResources.IdRes.tv_prechild_serial ,
                            AppResources.IdRes.tv_prechild_publish , AppResources.IdRes.tv_prechild_notice };
        // All four header buttons route to this fragment's onClick.
        AppUtil.setClickListenerForIds(header,this,viewIds);
        recyclerView.addHeaderView(header);
        adapter = new PredictionChildAdapter(getActivity(),rankList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setPullRefreshEnabled(false);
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
    }


    @Override
    public void onSuccess(int code, Object data, Object extra) {
        loading = false;
        progressBar.setVisibility(View.GONE);
        // Any non-empty body, even one that parses to no items, overwrites the cache and advances
        // page.
        if (!TextUtils.isEmpty(data.toString())){
            // The cache holds whichever page arrived last, and that page is what shows first on
            // the next start.
            CacheUtil.putString(getActivity(),cacheKey,data.toString());
            // On page 0 the cached items added at start are dropped first, so they are not shown
            // twice.
            if (page == 0){
                rankList.clear();
            }
            parseData(data.toString());
            page++;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, coming back to this screen after an error left the list empty sends a new
        // request for the current page.
        if (!loading && rankList != null && rankList.size() == 0){
            loadData();
        }
    }

    private void parseData(String data) {
        try {
            // isPaid is passed straight to RecommendItem.parseList along with the parsed response.
            ArrayList<RecommendItem> recommendItems = RecommendItem.parseList(new JSONObject(data), isPaid);
            rankList.addAll(recommendItems);
            adapter.notifyDataSetChanged();
            // An empty parsed page stops further load-more; otherwise the footer is reset for the
            // next scroll.
            if ( recommendItems.size() > 0 ){
                recyclerView.loadMoreComplete();
            }else{
                recyclerView.noMoreLoading();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(int code, Object error, Object extra) {
        loading = false;
        progressBar.setVisibility(View.GONE);
        // After an error, load-more is switched off, so only onResume with an empty list sends a
        // new request.
        recyclerView.setNoMore(true);
        return false;
    }

    /*顶端点击的点击事件*/
    @Override
    public void onClick(View view) {
        int vId = view.getId();
        // The ranking and streak buttons both open PredictionRankGridFragment and differ only in
        // type 0 or 1.
        if (vId == AppResources.IdRes.tv_prechild_rankinglist){
            // 跳转到当前排行
            EventLogger.logEvent("DANGQIANPAIHANG", getActivity());
            TabHostActivity.startWithFragmentSpec(getActivity(),new FragmentSpec(PredictionRankGridFragment.class)
                                                                .putString("lotterykey",lotteryKey)
                                                                .putInt("type",0));
        }else if (vId == AppResources.IdRes.tv_prechild_serial){
            // 跳转到最大连中
            EventLogger.logEvent("ZUIDALIANZHONG", getActivity());
            TabHostActivity.startWithFragmentSpec(getActivity(),new FragmentSpec(PredictionRankGridFragment.class)
                                                                .putString("lotterykey",lotteryKey)
                                                                .putInt("type",1));
        }else if (vId == AppResources.IdRes.tv_prechild_publish){
            // 跳转到最新发布
            EventLogger.logEvent("ZUIXINFABU", getActivity());
            TabHostActivity.startWithFragmentSpec(getActivity(),new FragmentSpec(PredictionNewPublishFragment.class)
                                                                .putString("lotterykey",lotteryKey));
        }else if (vId == AppResources.IdRes.tv_prechild_notice){
            // 周月榜
            EventLogger.logEvent("ZHOUYUEBANG", getActivity());
            TabHostActivity.startWithFragmentSpec(getActivity(),new FragmentSpec(PredictionNoticeGridFragment.class)
                                                                .putString("lotterykey",lotteryKey));
        }
    }


    /**
     * Binds each RecommendItem to prediction_child_item: the reason text always, and, when the
     * item has a user, the avatar, name, paid badge and a click that opens that expert's
     * prediction details.
     */
    class PredictionChildAdapter extends SimpleRecyclerAdapter<RecommendItem>{

        PredictionChildAdapter(Context context, List<RecommendItem> items) {
            super(context, items);
        }

        @Override
        public int getLayoutId(int viewType) {
            return AppResources.LayoutRes.prediction_child_item;
        }

        @Override
        public void convert(BaseViewHolder holder, int position, RecommendItem item) {
            final String reason = item.recommendReason;
            holder.setText2(AppResources.IdRes.tv_prechild_dedc,reason);

            final UserInfo user = item.user;
            // Without a user, only the reason text is bound and the row gets no click handler.
            if (user != null){
                ((HeadPortraitView)holder.findView(AppResources.IdRes.hiv_prechild_header)).setPortrait(user.getIcon(),false);
                holder.setText2(AppResources.IdRes.tv_prechild_title,user.getName());
                holder.setVisible(AppResources.IdRes.iv_prechild_paidfalg,item.vip);
                holder.setOnClickListener2(AppResources.IdRes.group, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventLogger.logEvent("WANGCAITUIJIAN",PredictionChildFragment.this.getActivity());
                        // Passes lotteryKey, the user's id and the recommendation reason, with an
                        // empty string as the last argument.
                        AppUtil.openExpertPredictionDetails(PredictionChildFragment.this.getActivity(),lotteryKey,user.getId(),reason,"");
                    }
                });
            }
        }
    }


}
