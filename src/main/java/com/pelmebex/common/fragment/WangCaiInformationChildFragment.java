/*
 * Shows one tab's list of information items and pages through them with a ChildPresenter, which
 * echoes back the flag "refresh_data" or "load_data" to onDataResult or onLoadError. A refresh
 * asks for page 1 or cursor 0. When the title is "关注" or type is 106, load-more sends the page
 * counter; otherwise it sends lastItemId, the cursor of the last item received. A refresh started
 * by the "on_home_click" event does not replace the list: after 500 ms it compares first items and
 * may show a tip, and tapping the tip refreshes for real. The "关注" tab also switches between its
 * list and a login prompt.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.advertisement.AdManager;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.advertisement.inserter.AdInsertHelperB;
import com.pelmebex.advertisement.inserter.AdInsertHelperC;
import com.pelmebex.common.adapter.InformationAdapter;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.presenter.impl.information.ChildPresenterImpl;
import com.pelmebex.common.presenter.contract.information.ChildPresenter;
import com.pelmebex.common.fragment.contract.information.ChildView;
import com.pelmebex.common.fragment.information.MasterAttentionFragment;
import com.pelmebex.common.model.InformationItem;
import com.pelmebex.common.util.CollectionUtil;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.ActivityFragmentUtil;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.EventTracker;
import com.pelmebex.login.LoginActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import mango.common.navigation.ActivityRouter;

public class WangCaiInformationChildFragment extends Fragment implements ChildView {

    private XRecyclerView recyclerView;
    private InformationAdapter adapter;
    private XRecyclerViewWithTips recyclerViewWithTips;
    /**
     * Backing list shared with the adapter; appendItems also inserts ads into it, so it can hold
     * more than the fetched items.
     */
    private ArrayList items;
    private View rootView;
    private ChildPresenter presenter;
    private String title;
    /**
     * Cursor of the last item of the most recent non-empty batch, sent as the load-more position
     * in cursor mode.
     */
    private long lastItemId;
    private int type;
    private TextView tipText;
    private RelativeLayout headView;
    /**
     * Set only by the home-click event; it makes the next "refresh_data" result go to
     * checkNewItems instead of showList.
     */
    private boolean homeClicked;
    /**
     * Set by onRefresh so that showList stops the pull-down header; the retry path clears it.
     */
    private boolean pullRefreshing;
    /**
     * Set by the tab-click event just before recyclerView.refresh(), so onRefresh tracks that
     * refresh as a tab refresh and not a pull-down.
     */
    private boolean tabClickRefreshing;
    private Button loginButton;
    private LinearLayout loginLayout;
    /**
     * loadIfVisible does nothing until this is true, because setUserVisibleHint can arrive before
     * the views and presenter exist.
     */
    protected boolean created = false;
    protected boolean dataLoaded = false;
    private LinearLayout attentionLayout;
    private Disposable subscription;
    private CommonViewStatusLayout statusLayout;
    private String tag;
    private String userId;
    private int pageSize = 20;
    private int page=1;

    /**
     * The list is created here, so the adapter built in initViews and the size check in
     * loadIfEmpty always see a non-null list.
     */
    public WangCaiInformationChildFragment() {
        items=new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResource.fragment_wangcai_information_child, container, false);
        created=true;
        // getArguments() must be non-null; newInstance supplies the bundle with tag, title,
        // user_id and type.
        tag = getArguments().getString("tag");
        title = getArguments().getString("title");
        userId=getArguments().getString("user_id");
        type=getArguments().getInt("type");
        presenter=new ChildPresenterImpl();
        // The presenter is attached before initViews and loadIfVisible, because both the loading
        // listeners and the first load call it.
        presenter.attachView(this);
        initViews();
        loadIfVisible();
        subscribeEvents();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the "关注" tab, a logged-in user gets a fresh refresh on every resume.
        updateLoginState();
    }

    private void subscribeEvents(){
        // Any earlier subscription is dropped first, so recreating the view does not deliver each
        // bus event twice.
        if(subscription!=null && !subscription.isDisposed()){
            subscription.dispose();
        }
        subscription=RxBus.getInstance().toObservable(Object.class).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object event) {
                try {
                    if(event instanceof String){
                        String evt= (String) event;
                        if("on_home_click".equals(evt)){
                            // Only the page the user is looking at reacts to the home event.
                            if(getUserVisibleHint()){
                                homeClicked=true;
                                refreshData();
                            }
                        }else if(("on_tab_click"+title).equals(evt)){
                            // A new refresh starts only when the header reports state 3 or 0, so a
                            // refresh already in progress is not restarted.
                            if(recyclerView.getmRefreshHeader().getState()==3
                                    || recyclerView.getmRefreshHeader().getState()==0) {
                                EventTracker.Companion.track("", "资讯技巧刷新", new String[]{"刷新方式", "TAB标题刷新"});
                                tabClickRefreshing=true;
                                recyclerView.refresh();
                            }
                        }else if("login_success".equals(evt) || "login_out".equals(evt)){
                            updateLoginState();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews(){
        tipText = (TextView) rootView.findViewById(AppResources.IdResource.tip_recycler_view_layout_txt);
        LinearLayout zimi = (LinearLayout) rootView.findViewById(AppResources.IdResource.ziMI);
        LinearLayout tuMin = (LinearLayout) rootView.findViewById(AppResources.IdResource.tuMI);
        loginLayout = (LinearLayout) rootView.findViewById(AppResources.IdResource.ll_go_login);
        attentionLayout = (LinearLayout) rootView.findViewById(AppResources.IdResource.ll_to_attention);
        headView = (RelativeLayout) rootView.findViewById(AppResources.IdResource.rl_head_view);
        recyclerViewWithTips = (XRecyclerViewWithTips) rootView.findViewById(AppResources.IdResource.recyclerview_withloaddingview);
        recyclerView = recyclerViewWithTips.getRecyclerView();
        statusLayout = (CommonViewStatusLayout) rootView.findViewById(AppResources.IdResource.empty_view);
        // Login and attention buttons exist only on the "关注" tab.
        if("关注".equals(title)){
            initLoginViews();
        }
        rootView.findViewById(AppResources.IdResource.miContainer).setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Type 106 lists cannot be pulled down to refresh; only load-more stays on.
        if(type==106){
            recyclerView.setPullRefreshEnabled(false);
        }else {
            recyclerView.setPullRefreshEnabled(true);
        }
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh started by a tab click has already been tracked, so the flag is
                // consumed here instead of tracking it again as a pull-down.
                if(tabClickRefreshing){
                    tabClickRefreshing=false;
                }else {
                    EventTracker.Companion.track("", "资讯技巧刷新", new String[]{"刷新方式", "下拉刷新"});
                }
                pullRefreshing=true;
                refreshData();
            }

            @Override
            public void onLoadMore() {
                // Page mode covers the "关注" tab and type 106; every other list pages by cursor.
                if ("关注".equals(title) || type==106) {
                    presenter.loadData(type,tag,pageSize, page, "load_data",userId);
                } else {
                    presenter.loadData(type,tag,pageSize, lastItemId, "load_data",userId);
                }
            }
        });
        adapter=new InformationAdapter(getActivity(),items,title,type);
        recyclerView.setAdapter(adapter);
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the new-items tip hides it and runs a normal refresh, whose result goes
                // through showList and replaces the list.
                tipText.setVisibility(View.GONE);
                recyclerView.refresh();
            }
        });
    }

    private void initLoginViews(){
        loginButton = (Button) rootView.findViewById(AppResources.IdResource.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        Button toAttention= (Button) rootView.findViewById(AppResources.IdResource.btn_to_attention);
        toAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // true opens the attention page directly; a tap on the header passes false.
                openMasterAttention(true);
            }
        });
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMasterAttention(false);
            }
        });
    }

    void openMasterAttention(boolean jumpToAttentionPage){
        Bundle bundle=new Bundle();
        bundle.putBoolean("type",jumpToAttentionPage);
        ActivityRouter.open(getActivity(), MasterAttentionFragment.class,bundle);
    }

    public static Fragment newInstance(Bundle bundle){
        Fragment fragment=new WangCaiInformationChildFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.log("lsy","visibleHint");
        loadIfVisible();
    }



    /**
     * When logged out it hides the list, header and empty-attention layout and shows only the
     * login prompt; tabs other than "关注" are unaffected.
     */
    void updateLoginState(){
        if("关注".equals(title)) {
            if (User.isLoggedIn()) {
                headView.setVisibility(View.VISIBLE);
                recyclerViewWithTips.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
                refreshData();
            }else{
                headView.setVisibility(View.GONE);
                recyclerViewWithTips.setVisibility(View.GONE);
                attentionLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs both from onCreateView and from setUserVisibleHint, whichever happens last, so the
     * first visible page loads once its views exist.
     */
    private void loadIfVisible() {
        if (!created)
            return;

        if (getUserVisibleHint()) {
            loadIfNeeded();
            // Set even when loadIfNeeded fetched nothing, for example on "关注" while logged out.
            dataLoaded = true;
        } else if (dataLoaded) {
            onInvisible();
        }
    }

    private void loadIfNeeded(){
        // On "关注" nothing loads while logged out; updateLoginState refreshes after login.
        if("关注".equals(title)) {
            if(User.isLoggedIn()){
                loadIfEmpty();
            }
        }else{
            loadIfEmpty();
        }
    }

    private void loadIfEmpty(){
        // Loads only when nothing has been shown yet, so swiping back to a tab keeps its list.
        if(items.size()==0){
            refreshData();
        }
    }

    private void refreshData(){
        // Starting position: page 1 in page mode, cursor 0 in cursor mode.
        if("关注".equals(title) || type==106){
            presenter.loadData(type,tag,pageSize, 1L, "refresh_data",userId);
        }else{
            presenter.loadData(type,tag,pageSize, 0L, "refresh_data",userId);
        }
    }

    private void onInvisible() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(subscription!=null && !subscription.isDisposed()){
            subscription.dispose();
        }
        dataLoaded=false;
        created=false;
    }

    @Override
    public void onDataResult(final ArrayList data, String flag) {
        switch (flag){
            case "load_data":
                // An empty page marks the end of the list; otherwise the new items are appended
                // after the current ones.
                if(data.size()<=0){
                    //没有新数据，显示“没有更多”
                    recyclerView.showNoMore();
                }else{
                    recyclerView.loadMoreComplete();
                    appendItems(data);
                }
                // The page counter advances even on an empty result.
                page++;
                break;
            case "refresh_data":
                // A home-click refresh leaves the current list alone; after 500 ms it only checks
                // whether the first item changed.
                if(homeClicked){
                    try {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkNewItems(data);
                            }
                        },500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    homeClicked=false;
                }else{
                    showList(data);
                }

                break;
        }
    }

    /**
     * Replaces the whole list with a refresh result, or shows the empty state when the result is
     * empty.
     */
    void showList(ArrayList data){
        if(data.size()==0){
            // An empty "关注" list shows the attention prompt instead of the generic "没有文章" empty
            // view.
            if("关注".equals(title)){
                attentionLayout.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.GONE);
            }else{
                statusLayout.setVisibility(View.VISIBLE);
                statusLayout.showEmpty("没有文章");
            }
            recyclerViewWithTips.setVisibility(View.GONE);
        }else{
            if(pullRefreshing){
                pullRefreshing=false;
                recyclerView.refreshComplete();
                recyclerViewWithTips.showTip(ErrorPageEnum.NONE,"");
            }
            attentionLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            recyclerViewWithTips.setVisibility(View.VISIBLE);
        }
        // The refresh just fetched page 1, so the counter ends at 2 and the next load-more asks
        // for page 2.
        page=1;
        page++;
        recyclerView.reset();
        // Cleared after the visibility switch, then refilled only with a non-empty result, so
        // lastItemId keeps its old value when the result is empty.
        items.clear();
        if(data.size()>0){
            appendItems(data);
        }
    }

    @Override
    public void onLoadError(int errorCode, Object data, Object originData, String flag) {
        if("关注".equals(title)) {
            // Only the "关注" tab passes errors to the shared handler.
            new ActivityFragmentUtil().handleError(errorCode, data, originData, getActivity());
        }

        switch (flag){
            case "load_data":
                recyclerView.loadMoreComplete();
                break;
            case "refresh_data":
                // Cleared so that the next successful refresh goes through showList again.
                homeClicked=false;
                recyclerView.refreshComplete();
                // With nothing on screen, a full-page error with a retry button is shown;
                // otherwise the old list stays and a server or Wi-Fi tip is shown above it.
                if (items.size() == 0) {
                    recyclerViewWithTips.setVisibility(View.GONE);
                    statusLayout.setVisibility(View.VISIBLE);
                    if(CommonUtil.isNetworkConnected(getActivity())){
                        statusLayout.showError("", true);
                    }else{
                        statusLayout.showNetworkError();
                    }
                    statusLayout.setOnClickToRetry(new OnRetryListener() {
                        @Override
                        public void onRetry() {
                            pullRefreshing=false;
                            refreshData();
                        }
                    });
                } else {
                    recyclerViewWithTips.setVisibility(View.VISIBLE);
                    if(CommonUtil.isNetworkConnected(getActivity())){
                        recyclerViewWithTips.showTip(ErrorPageEnum.SERVER_ERROR,"");
                    }else{
                        recyclerViewWithTips.showTip(ErrorPageEnum.WIFI_ERROR,"");
                    }
                }
                break;
        }
    }

    private void appendItems(ArrayList data){
        // Requires a non-empty batch (each caller checks the size first). The cursor comes from
        // data, not items, so ads inserted below never become the cursor.
        lastItemId=((InformationItem)data.get(data.size()-1)).getCursor();
        items.addAll(data);
        // The ad type is read once for each branch; 10005 and 10001 choose the inserter, and any
        // other value adds no ads. The inserter receives the batch size along with the whole list.
        if(10005==AdManager.getAdType(AdOnlineSettings.ADTypeEnum.INFORMATION_FLOW)) {
            AdInsertHelperB.getInstance().insertAds(items, data.size());
        }else if (10001==AdManager.getAdType(AdOnlineSettings.ADTypeEnum.INFORMATION_FLOW)){
            AdInsertHelperC.getInstance().insertAds(items, data.size());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * offsetPx is the vertical offset in pixels. For example, start=true with 18
     * slides from -18 to 0 while fading alpha from 0 to 0.9 over 600 ms.
     */
    private AnimationSet createAnimation(boolean start, int offsetPx){
        // With start false the motion reverses, from 0 to -offsetPx with alpha 0.9 to 0; fillAfter
        // keeps the translated end position after 600 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, start?-offsetPx:0, start?0:-offsetPx);
        translateAnimation.setDuration(600);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(start?0:0.9f, start?0.9f:0);
        alphaAnimation.setDuration(600);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }

    /**
     * Detects newer content by comparing the id of the first fetched item with the first shown
     * item. For example, ids 502 and 501 differ, so the tip slides in; if both are 501 nothing
     * happens. An empty list on either side returns early, and any exception, including a failed
     * cast, is printed and ignored.
     */
    private void checkNewItems(ArrayList data) {
        try {
            if(CollectionUtil.isEmpty(data))return;
            if(CollectionUtil.isEmpty(items))return;
            //比较第一条数据，判断有没有更新
            InformationItem newItem= (InformationItem) data.get(0);
            InformationItem oldItem= (InformationItem) items.get(0);
            if(newItem.getId()!=oldItem.getId()){
                tipText.startAnimation(createAnimation(true, 18));
                tipText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
