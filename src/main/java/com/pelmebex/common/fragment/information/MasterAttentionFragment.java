/*
 * Shows a list of masters in one of two modes, chosen by the boolean "type" argument: the masters
 * the user follows, paged with load-more, or one list of recommended masters.
 * AttentionPresenterImpl loads the data and handles follow actions. It reports back through the
 * AttentionView callbacks, which add to the shared masters list and refresh the adapter built on
 * it. An RxBus string subscription links instances: a follow on the recommend page posts
 * "attention_success", and the followed page reloads from page 1 on that event or on
 * "login_success". The presenter must exist before the adapter is built, and the views must be
 * bound before the first load.
 */
package com.pelmebex.common.fragment.information;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelmebex.common.adapter.MasterAdapter;
import com.pelmebex.common.fragment.attention.view.AttentionView;
import com.pelmebex.common.model.master.MasterInfo;
import com.pelmebex.common.presenter.contract.attention.AttentionPresenter;
import com.pelmebex.common.presenter.impl.attention.AttentionPresenterImpl;
import com.pelmebex.common.widget.ToastUtil;
import com.pelmebex.common.widget.XRecyclerListWithLoadingView;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.view.ViewStatusManager.OnRetryListener;
import com.pelmebex.doubleball.RxBus;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.ActivityRouter;

public class MasterAttentionFragment extends FragmentBase implements AttentionView {

    /**
     * Backing list handed to the adapter; it is only cleared or appended in place, never replaced,
     * and notifyDataSetChanged follows each append.
     */
    private List<MasterInfo> masters = new ArrayList<>();
    private XRecyclerListWithLoadingView recyclerListView;
    private XRecyclerView recyclerView;
    private MasterAdapter adapter;
    private AttentionPresenter presenter;
    /**
     * Page number that load-more requests; it goes up by one after every showMasters call, empty
     * batches included, so after the first load it is 2.
     */
    private int page = 1;//第一页
    //false 已关注页面  true 推荐页面
    private boolean isRecommend;

    private Disposable subscription;
    private LinearLayout attentionTipLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the fragment stays in followed mode.
            isRecommend = getArguments().getBoolean("type");
        }
        presenter = new AttentionPresenterImpl();
        presenter.attachView(this);
        // The adapter takes the presenter and the mode, so both must be set before this call.
        initAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.master_attention_fragment, container, false);
        initViews(view);
        subscribeEvents();
        // The first load runs after initViews, because showMasters and onLoadError use the views
        // it binds.
        loadData();
        return view;
    }

    private void subscribeEvents() {
        subscription = RxBus.getInstance().toObservable(String.class).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                switch (s) {
                    case "login_success":  //登录成功
                        // The list is emptied and page reset so the reloaded first page is not
                        // appended after the old entries.
                        masters.clear();
                        page = 1;
                        loadData();
                        break;
                    case "attention_success": //推荐页面关注成功后刷新已关注页面
                        // The recommend instance that posts this event also receives it and skips
                        // it here.
                        if (!isRecommend) {
                            masters.clear();
                            page = 1;
                            loadData();
                        }
                        break;
                    // Any other string is treated as a master id; only the first master with that
                    // id is updated, since return ends the scan.
                    default:
                        for (MasterInfo masterInfo : masters) {
                            if (masterInfo.getId().equals(s)) {
                                adapter.updateItem(masterInfo);
                                return;
                            }

                        }
                        break;
                }
            }
        });
    }


    private void initAdapter() {
        adapter = new MasterAdapter(getContext(), masters, isRecommend, presenter);
    }


    private void loadData() {
        if (isRecommend) {
            presenter.loadRecommendMasters();
        } else {
            // A reload always asks for page 1; page is not reset here but by the event handlers
            // that clear the list before reloading.
            presenter.loadAttentionMasters(1);
        }
    }

    private void initViews(View view) {
        ActivityRouter router = (ActivityRouter) getActivity();
        // Views and the recycler are bound only when the host activity is present; otherwise
        // recyclerView stays null.
        if (router != null) {
            router.setTitleVisible();
            if (isRecommend) {
                router.setTitleText(getString(R.string.wangcai_tuijian));
            } else {
                router.setTitleText(getString(R.string.attention_specialist));
            }
            recyclerListView = (XRecyclerListWithLoadingView) view.findViewById(R.id.recyclerview_withloaddingview);
            attentionTipLayout = (LinearLayout) view.findViewById(R.id.ll_to_attention);
            Button btnToAttention = (Button) view.findViewById(R.id.btn_to_attention);
            btnToAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Opens another instance of this fragment in recommend mode.
                    bundle.putBoolean("type", true);
                    ActivityRouter.start(getActivity(), MasterAttentionFragment.class, bundle);
                }
            });
            setupRecyclerView();
        }
    }

    private void setupRecyclerView() {
        //设置recycleview
        recyclerView = recyclerListView.getRecyclerViewWithTips().getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setPullRefreshEnabled(false);
        // Only the followed list pages; the recommend list arrives in a single load.
        if (isRecommend) {
            recyclerView.setLoadingMoreEnabled(false);
        } else {
            recyclerView.setLoadingMoreEnabled(true);
        }
        //设置加载动画
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            } //刷新

            @Override
            public void onLoadMore() {   //加载更多
                // Requests the page counter as it stands, which showMasters has already moved past
                // the last page shown.
                presenter.loadAttentionMasters(page);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadError(int requestID, Object data, Object extra) {
        super.handleError(data);
        if (!isRecommend) {
            // Stops the load-more spinner and, if the empty-state prompt is showing, switches back
            // to the list so the error view inside it can be seen.
            recyclerView.loadMoreComplete();
            if (attentionTipLayout.getVisibility() == View.VISIBLE) {
                attentionTipLayout.setVisibility(View.GONE);
                recyclerListView.setVisibility(View.VISIBLE);
            }
        }
        // Retry reruns loadData, which asks the followed list for page 1 again.
        recyclerListView.updateView(masters, false, "", data, new OnRetryListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });

    }


    @Override
    public void showMasters(List<MasterInfo> datas) {
        //没有更多数据时停止加载更多
        if (datas.size() == 0) {
            recyclerView.setNoMore(true);
        } else {
            masters.addAll(datas);
        }
        page++;
        // The list is empty only when nothing has loaded at all: the recommend page shows the
        // list's empty view, and the followed page swaps the list for the prompt whose button
        // opens recommendations.
        if (masters.size() == 0) {
            if (isRecommend) { //推荐显示空白页
                recyclerListView.updateView(datas, true, "", null, null);
            } else {
                recyclerListView.setVisibility(View.GONE);
                attentionTipLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (!isRecommend) {
                recyclerListView.setVisibility(View.VISIBLE);
                attentionTipLayout.setVisibility(View.GONE);
            }
            recyclerListView.showRecyclerList();
        }
        // Ends the load-more state in every case before the adapter redraws.
        recyclerView.loadMoreComplete();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttentionChanged(MasterInfo masterInfo) {
        adapter.updateItem(masterInfo);
        CommonUtil.showToast(masterInfo.isAttention() ? "关注成功" : "已取消关注", getActivity());
        if (isRecommend) {
            RxBus.getInstance().post("attention_success"); //关注成功后发广播刷新关注页面
        }
    }


    @Override
    public void onAttentionError(int requestID, Object data, Object extra) {
        super.handleError(data);
        ToastUtil.show(getActivity(), "请求失败，请检查网络", Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends the RxBus subscription, so events stop reaching this fragment once it is
        // destroyed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
