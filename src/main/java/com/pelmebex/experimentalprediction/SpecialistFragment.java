/*
 * One fragment class serves several profile tabs, chosen by the "type_key" argument: 101 builds a
 * prediction list, 102 a user activity feed, 105 a reward list, and 106 leaves the root empty.
 * onCreateView inflates the layout for the type and binds its adapter, and lazyLoad starts the
 * first load once, the first time the page is visible. On the user's own profile the activity feed
 * also shows the latest live message and adds each LiveMsg posted on the bus. onDestroy disposes
 * that subscription and drops the list references.
 */
package com.pelmebex.experimentalprediction;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelmebex.common.adapter.RewardListAdapter;
import com.pelmebex.common.adapter.UserDynamicAdapter;
import com.pelmebex.common.live.LiveFeed;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.view.DividerItemDecoration;
import com.pelmebex.core.view.EditView;
import com.pelmebex.doubleball.LazyLoadingFragment;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.publish.PublishManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

public class SpecialistFragment  extends LazyLoadingFragment {

    protected FrameLayout rootLayout;
    private RewardListAdapter listAdapter;
    private ArrayList<Object> items;
    /**
     * Tab kind read from "type_key"; it selects the branch in onCreateView, lazyLoad and onResume.
     */
    private int tabType;
    /*预测*/
    private PredictionListAdapter extraListAdapter;
    private UserDynamicAdapter userListAdapter;
    /*直播*/
    private LiveFeed liveFeed;
    /**
     * Bus subscription for live messages; only set on the activity tab of the user's own profile.
     */
    private Disposable liveSubscription;
    /**
     * Guards lazyLoad so each created view loads its data only once.
     */
    private boolean loaded =false;

    /**
     * Does nothing when hidden or already loaded; a type other than 101, 102 or 105 never sets
     * loaded, so it stays unloaded.
     */
    @Override
    protected void lazyLoad(boolean visible) {
        if(loaded||!visible){
            return;
        }
        if(101==tabType){
            if(extraListAdapter !=null){
                extraListAdapter.loadData();
            }else if(liveFeed !=null){
                liveFeed.load();
            }
            loaded =true;
        }else if(102==tabType){
            userListAdapter.loadNextPage();
            loaded =true;
        } else if(105 ==tabType){
            listAdapter.loadData();
            loaded =true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootLayout = (FrameLayout) inflater.inflate(AppResources.LayoutResource.fragment_specialist, container, false);
        // Also stored as the inherited contentView.
        contentView =rootLayout;
        String id = this.getArguments().getString("id");
        String name =this.getArguments().getString("name");
        String icon =this.getArguments().getString("icon");
        int tag =this.getArguments().getInt("tag");
        tabType =this.getArguments().getInt("type_key");
        // Reset on each view creation, so a recreated view loads again on its next visible
        // lazyLoad.
        loaded =false;
        if(101==tabType){
             /*预测*/
            View includeView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutResource.fragment_special_extra_list_type , null);
            items = new ArrayList<>();
            ArrayList<com.pelmebex.common.model.PredictionItem> extraList =new ArrayList<>();
            XRecyclerView listView = (XRecyclerView) includeView.findViewById(AppResources.IdResource.list);
            CommonViewStatusLayout listEmptyDes = (CommonViewStatusLayout) includeView.findViewById(AppResources.IdResource.list_empty_des);
            listView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            extraListAdapter = new PredictionListAdapter(getActivity(), extraList, id);
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Pull-to-refresh and load-more are both off, so this list is filled only by loadData
            // in lazyLoad.
            listView.setLoadingMoreEnabled(false);
            listView.setPullRefreshEnabled(false);
            listView.setAdapter(extraListAdapter);
            extraListAdapter.bindViews(listView, listEmptyDes);
            rootLayout.addView(includeView);
        }else if(102==tabType){
            /*动态*/
            View includeView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutResource.user_recycler_list_layout, null);
            final XRecyclerViewWithTips lvImpart = (XRecyclerViewWithTips) includeView.findViewById(AppResources.IdResource.list);
            final XRecyclerView listView = lvImpart.getRecyclerView();
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            listView.setPullRefreshEnabled(false);
            listView.setLoadingMoreEnabled(true);
            listView.setHomeStyle(true);
            listView.setRefreshProgressStyle(-1);
            listView.setLoadingMoreProgressStyle(-1);
            // Zero animation durations and no change animations make feed updates appear at once.
            listView.getItemAnimator().setAddDuration(0);
            listView.getItemAnimator().setChangeDuration(0);
            listView.getItemAnimator().setMoveDuration(0);
            listView.getItemAnimator().setRemoveDuration(0);
            ((SimpleItemAnimator)listView.getItemAnimator()).setSupportsChangeAnimations(false);
            CommonViewStatusLayout  editEmptyDes = (CommonViewStatusLayout) includeView.findViewById(AppResources.IdResource.list_empty_des);
            EditView etSend = (EditView) includeView.findViewById(AppResources.IdResource.edit);
            userListAdapter =new UserDynamicAdapter(getActivity(),"user_list",id, true, false);
            userListAdapter.bindViews(listView,null,null,etSend,null, editEmptyDes);
            listView.setAdapter(userListAdapter);
            // Refresh and load-more both go to the adapter, and each sets its refreshing flag,
            // true for refresh and false for the next page.
            listView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    userListAdapter.refresh();
                    userListAdapter.setRefreshing(true);
                }

                @Override
                public void onLoadMore() {
                    userListAdapter.loadNextPage();
                    userListAdapter.setRefreshing(false);
                }
            });
            userListAdapter.setStatusLayout((CommonViewStatusLayout) includeView.findViewById(AppResources.IdResource.list_empty_des));
            userListAdapter.setTipsView(lvImpart);
            rootLayout.addView(includeView);
            // Live messages are wired up only when the feed belongs to the signed-in user.
            if (User.getCurrent() != null && (id !=null&&id.equals(User.getCurrent().id) )) {//获取直播列表中，用来显示动态首页

                // Seeds the feed with the latest live message PublishManager holds, when there is
                // one.
                LiveMsg data = PublishManager.getInstance().getLatestLiveMsg();
                if (data != null) {
                    userListAdapter.addLiveMsg(data);
                }
                // An earlier subscription is disposed first, so a recreated view does not receive
                // each LiveMsg twice.
                if(liveSubscription !=null&&!liveSubscription.isDisposed()){
                    liveSubscription.dispose();
                }
                liveSubscription = RxBus.getInstance().toObservable(LiveMsg.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LiveMsg>() {
                    @Override
                    public void accept(LiveMsg liveMsg) {
                        if (liveMsg != null) {
                            // Each LiveMsg posted on the bus goes through CommonUtil.addLiveMsg
                            // into the feed adapter on the main thread.
                            CommonUtil.addLiveMsg(userListAdapter, liveMsg);
                        }
                    }
                });
            }
        }else if(105==tabType){
             /*打赏*/
              View includeView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutResource.fragment_special_list_type ,null);
            items = new ArrayList<>();
            XRecyclerViewWithTips xListView =(XRecyclerViewWithTips) includeView.findViewById(AppResources.IdResource.list);
            XRecyclerView listView = xListView.getRecyclerView();
            CommonViewStatusLayout listEmptyDes = (CommonViewStatusLayout) includeView.findViewById(AppResources.IdResource.view_status);
            listView.setLayoutManager(new LinearLayoutManager(getActivity()));
            listView.setLoadingMoreEnabled(true);
            listView.setPullRefreshEnabled(false);
            listView.setHomeStyle(true);
            listView.setRefreshProgressStyle(-1);
            listView.setLoadingMoreProgressStyle(-1);
            listView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            // The adapter receives the fragment's items list, so items refers to the same list the
            // adapter was given.
            listAdapter = new RewardListAdapter(getContext(), items);
            listAdapter.bindViews(listView, listEmptyDes);
            // The false flag goes to RewardListAdapter.setup along with the activity and profile
            // id.
            listAdapter.setup(this.getActivity(), id, false);
            listView.setAdapter(listAdapter);
            listView.setLoadingListener(new XRecyclerView.LoadingListener() {
                @Override
                public void onRefresh() {
                    // Refresh reloads the list and load-more appends, each setting the adapter's
                    // refreshing field to match.
                    listAdapter.refresh();
                    listAdapter.refreshing =true;
                }

                @Override
                public void onLoadMore() {
                    listAdapter.loadMore();
                    listAdapter.refreshing =false;
                }
            });
            listAdapter.setTipsView(xListView);
            rootLayout.addView(includeView);

        }else if(106==tabType){
            /*文章列表*/

        }
        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the activity feed forwards onResume to its adapter.
        if(102==tabType){
            if(userListAdapter !=null){
                userListAdapter.onResume();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(items !=null){
            items = null;
        }
        // Disposing stops live messages from reaching the adapter after the fragment is destroyed.
        if(liveSubscription !=null&&!liveSubscription.isDisposed()){
            liveSubscription.dispose();
        }
        if(userListAdapter !=null){
            userListAdapter = null;
        }

    }

}
