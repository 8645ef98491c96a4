/*
 * Loads and shows a paged list of reward records for one user, and the adapter acts as its own
 * response listener. load sets the user and context and calls requestData, which asks the API for
 * the records that follow the id of the last loaded one. onSuccess appends each page, updates the
 * recycler view's load-more state and toggles the empty view, and loadMore and refresh both go
 * through requestData. bindViews must run before results arrive or refresh is called, because
 * those paths use recyclerView. In the signed-in user's own list, each row shows a control that
 * toggles that record's state through the API.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.MediaItem;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.LoadingDialog;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;

import java.util.ArrayList;
import java.util.List;

public class RewardRecordAdapter extends SimpleRecyclerAdapter<Object> implements
        ResponseListener {
    private Context context;
    private XRecyclerView recyclerView;
    private TextView emptyView;
    /**
     * userId starts empty, and load sets it before any request is made.
     */
    private String userId = "";
    /**
     * isSelf decides whether rows show the state controls and the state-based background.
     */
    private boolean isSelf = false;
    private boolean showLoading = true;
    /**
     * A page with fewer than pageSize records ends paging. With a value of 1, only an empty
     * response sets hasMore to false.
     */
    private int pageSize = 1;
    private boolean hasMore = true;
    private List<Object> items;
    private LoadingDialog loadingDialog;


    public RewardRecordAdapter(Context context, List<Object> items) {
        super(context, items);
        this.items = items;
    }

    public void load(Context context, String userId, boolean showLoading) {
        this.context = context;
        this.userId = userId;
        // User.getCurrent() is dereferenced directly, so load needs a signed-in user. isSelf is
        // true when the requested id equals that user's id.
        this.isSelf = userId.equals(User.getCurrent().id);
        this.showLoading = showLoading;
        requestData();
    }

    public void bindViews(XRecyclerView xRecyclerView,
                          TextView tvHistoryEmpty) {
        this.recyclerView = xRecyclerView;
        this.emptyView = tvHistoryEmpty;
        // Tapping the empty view reloads the list from the first page.
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
    }

    @Override
    public int getLayoutId(int viewType) {
        return AppResources.LayoutRes.list_entry_reward;
    }

    @Override
    public void convert(final BaseViewHolder holder, final int position, Object o) {
        // Every bound object is cast to MediaItem, so the list must hold only MediaItem instances.
        final MediaItem item = (MediaItem) o;
        ((HeadPortraitView) holder.findView(AppResources.IdRes.icon)).setPortrait(item.icon, false);
        holder.findView(AppResources.IdRes.state_opeartion).setOnClickListener(new
                                                                                       View.OnClickListener() {
                                                                                           @Override
                                                                                           public void onClick(View v) {
                                                                                               // The dialog is told whether the record's state is
                                                                                               // currently 1. Its confirm callback then sends the
                                                                                               // flipped state.
                                                                                               DialogHelper.showRewardShowHideDialog(context, item.state == 1, new View.OnClickListener() {
                                                                                                   @Override
                                                                                                   public void onClick(View v) {
                                                                                                       // The new state is 1 when the current state is 0,
                                                                                                       // and 0 for any other value. The local item and the
                                                                                                       // row background change only in onSuccess, and
                                                                                                       // onError returns false without changing anything.
                                                                                                       final int state = item.state == 0 ? 1 : 0;
                                                                                                       ApiRequester.getInstance().updateRewardState(0, new ResponseListener() {
                                                                                                           @Override
                                                                                                           public void onSuccess(final int requestType, final Object data, Object extraData) {
                                                                                                               item.state = state;
                                                                                                               holder.getRootView().setBackgroundColor(state == 0 ? Color.parseColor("") : Color.WHITE);
                                                                                                           }

                                                                                                           @Override
                                                                                                           public boolean onError(int requestType, Object error, Object extraData) {
                                                                                                               return false;
                                                                                                           }
                                                                                                       }, item.id + "", state + "");
                                                                                                   }
                                                                                               });
                                                                                           }
                                                                                       }
        );
        if (isSelf) {
            holder.findView(AppResources.IdRes.state_opeartion).setVisibility(View
                                                                                      .VISIBLE);
            holder.findView(AppResources.IdRes.icon_operation).setVisibility(View
                                                                                     .VISIBLE);
            // The background depends on state only in the user's own list. Rows of other users
            // keep whatever background the recycled view already had.
            holder.getRootView().setBackgroundColor(item.state == 0 ?
                                                            Color.parseColor("")
                                                            : Color.WHITE);
        } else {
            holder.findView(AppResources.IdRes.state_opeartion).setVisibility(View.GONE);
            holder.findView(AppResources.IdRes.icon_operation).setVisibility(View.GONE);
        }
        // createTime holds seconds and is multiplied by 1000 to get milliseconds before
        // formatting, so 60 becomes 60000.
        String time = DateUtil.formatFull((long) item
                                                  .createTime * 1000L);
        // The amount and the message are turned into strings by concatenating them with an empty
        // string.
        holder.setText2(AppResources.IdRes.create_time, time).setText2(AppResources.IdRes.username, item.name)
                .setText2(AppResources.IdRes.amount, item.amount + "").setText2(AppResources.IdRes.content, item.msg + "");
    }

    public void refresh() {
        // Clearing the list before the request makes requestData start again from cursor 0.
        hasMore = true;
        recyclerView.setNoMore(false);
        clearItems();
        requestData();
    }

    private void clearItems() {
        // The base adapter's datas list is emptied and the view notified. If datas is null,
        // nothing happens.
        if (datas != null) {
            datas.clear();
            notifyDataSetChanged();
        }
    }

    public void requestData() {

        // The dialog is created once, lazily, and only when showLoading is true. Later requests
        // reuse it.
        if (loadingDialog == null && showLoading) {
            loadingDialog = LoadingDialog.create(context);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        if (AppUtil.isNetworkAvailable(context)) {

            // The dialog appears only while the list is empty, so load-more requests run without
            // it.
            if (loadingDialog != null && !loadingDialog.isShowing() && getItemCount() <= 0) {
                loadingDialog.show();
            }
            // 以最后一条记录的id分页
            int rewardId = 0;
            // The cursor is the id of the last loaded record. If the last id is 57 the request
            // sends "57", and an empty list sends "0".
            if (getItemCount() > 0) {
                MediaItem item = (MediaItem) items.get(getItemCount() - 1);
                rewardId = item.id;
            }
            ApiRequester.getInstance().loadRewardList(0, this, userId, rewardId + "");
        } else {
            // When offline, no request is made. The retry message and a network error dialog are
            // shown instead.
            showEmptyMessage("正在加载数据...\n( 点击可重新加载 )");
            AppUtil.showNetworkErrorDialog(context);
        }
    }

    @Override
    public void onSuccess(int requestType, Object data, Object extraData) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The response is cast to ArrayList<MediaItem>. This local items hides the field of the
        // same name, which the code reaches through this.items.
        ArrayList<MediaItem> items = (ArrayList<MediaItem>) data;
        if (items.size() < pageSize) {
            hasMore = false;
        }
        // If the field list is null, the page is dropped but the view is still notified.
        if (this.items != null) {
            if (hasMore) {
                recyclerView.loadMoreComplete();
            } else {
                recyclerView.showNoMore();
            }
            this.items.addAll(items);
        }
        notifyDataSetChanged();
        // showEmptyMessage writes the text only when the list is empty, so once records exist the
        // message is never shown.
        showEmptyMessage("还没有打赏哦!");
    }

    @Override
    public boolean onError(int requestType, Object error, Object extraData) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        showEmptyMessage("正在加载数据...\n( 点击可重新加载 )");
        // Whether the error counts as handled is decided entirely by AppUtil.handleError.
        return AppUtil.handleError(context, error);
    }

    public void loadMore() {
        // Once a short page has set hasMore to false, further load-more calls are ignored until
        // refresh resets it.
        if (hasMore) {
            requestData();
        }
    }

    private void showEmptyMessage(final String message) {
        // Nothing happens until bindViews has supplied both views.
        if (recyclerView != null && emptyView != null) {
            // Posting to the main looper applies the visibility changes on the UI thread whatever
            // thread calls this method. The item count is read when the runnable runs, not when it
            // is posted.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    emptyView.setVisibility(getItemCount() > 0 ? View.GONE : View.VISIBLE);
                    recyclerView.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
                    if (getItemCount() <= 0) {
                        emptyView.setText(message);
                    }
                }
            });
        }
    }
}
