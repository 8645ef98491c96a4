/*
 * Loads a ranking list page by page from ApiRequester into the entries list and binds each entry
 * to a row with rank, avatar, name, views, recent result, streak text and rank trend. loadRankList
 * resets the offset and the more-data flag and stores the filters, then requestData sends a page
 * request with this adapter as the ResponseListener. onSuccess advances the offset and either
 * replaces the list for a pull-down refresh or appends to it for load-more, while onError stops
 * the indicators and defers to the supplied callback. setLoadState is the entry point for refresh
 * and load-more, and loadRankList must run first so that category is set.
 */
package com.pelmebex.common.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.fragment.PredictDetailFragment;
import com.pelmebex.common.util.DebugLog;
import com.pelmebex.common.util.LoadingDialogHelper;
import com.pelmebex.common.util.StringUtils;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.AppResources.DrawableRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.StringRes;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.rank.dom.CodedEntry;
import com.pelmebex.rank.dom.RankEntry;

import java.util.ArrayList;
import java.util.List;

public class SpecialistRankAdapter extends SimpleRecyclerAdapter<RankEntry>  implements ResponseListener {
    private Context context;
    private XRecyclerView recyclerView;
    private List<RankEntry> entries;
    private ResponseListener callback;
    
    private String filter;
    private String sourceId;
    private String rankType;
    private String period;
    private Dialog loadingDialog;
    
    
    /**
     * Count of entries received since the last reset, sent as the start of the next page request.
     */
    private int offset = 0;
    /**
     * A reply shorter than this size ends paging.
     */
    private int pageSize = 20;
    private boolean hasMoreData = true;
    /**
     * Together with refreshing, decides whether onSuccess replaces or appends and whether
     * requestData shows the dialog.
     */
    private boolean loadingMore;
    private boolean refreshing;
    private boolean sortFlag;
    
    private CodedEntry category;
    private LoadCallback dataListener;

    /**
     * The entries reference is kept and edited in place by appendEntries and clearEntries.
     */
    public SpecialistRankAdapter(Context context, List<RankEntry> entries, 
            ResponseListener callback, XRecyclerView recyclerView, 
            String sourceId, String rankType) {
        super(context, entries);
    
        this.context = context;
        this.entries = entries;
        this.callback = callback;
    
        this.sourceId = sourceId;
        this.rankType = rankType;
    
        this.recyclerView = recyclerView;
     
    }

    @Override
    public int getLayoutId(int viewType) {
        return AppResources.LayoutRes.list_entry_specialist;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position,RankEntry rankEntry) {
        // The row is bound from entries at position rather than from the rankEntry argument.
        final RankEntry entry = entries.get(position);
        holder.setViewOnClickListener(holder.getRootView(), new View.OnClickListener() {
    
            @Override
            public void onClick(View v) {
                // The list is read again at click time, so the entry used is the one at that
                // position when the row is tapped.
                if(entries != null && entries.size() > 0) {
                    RankEntry entry = entries.get(position);
                    String fromTabName = rankType;
                    // Entries with profit zero or below open the detail as free.
                    boolean free = entry.profit <=0;
                    Context context = SpecialistRankAdapter.this.context;
                    PredictDetailFragment.launch(PredictDetailFragment.class, 
                                    context, fromTabName, "", entry.user.id, 
                                    free, entry.user.name, entry.viewCount + "", 
                                    entry.user.icon, sourceId, StringUtils.concat(entry.recentResult,
                                        context.getString(StringRes.last_success_time),
                                            String.valueOf(entry.streak),
                                                 context.getString(StringRes.expect)),
                                                 entry.vTag);
                    // After the detail is launched, a view of this master is recorded with the
                    // source id.
                    ApiRequester.getInstance().recordMasterView(0, null, entry.user.id,
                                                        sourceId);
                }
            }
        });
        
        holder.setText2(IdRes.index,String.valueOf(entry.rank));
        HeadPortraitView icon= (HeadPortraitView) holder.findView(IdRes.icon);
        icon.setPortrait(entry.user.icon, entry.vTag==1);
        // The paid badge shows only when profit is positive and vTag is 0, so vTag-1 rows never
        // show it.
        holder.setVisible(IdRes.icon_paid,entry.profit>0 && entry.vTag==0);
        // When the name is empty the placeholder name string is shown instead.
        holder.setText2(IdRes.username, TextUtils.isEmpty(entry.user.name)
                ? context.getString(StringRes.no_name_master) :
                    entry.user.name);
        holder.setText2(IdRes.views, StringUtils.concat(String.valueOf(entry.viewCount),
                context.getString(StringRes.see)));
        holder.setText2(IdRes.result, entry.recentResult);
        
        TextView latest_right = holder.getTextView(IdRes.latest_right);
        // A streak above 1 shows the recent count in the e54b00 colour, exactly 1 shows the
        // single-success text, and 0 or below shows the not-success text in the bcbcbc colour;
        // colours are parsed from string resources.
        if(entry.streak > 1) {
            latest_right.setText(StringUtils.concat(context.getString(StringRes.recent_string), 
                    String.valueOf(entry.streak),context.getString(StringRes.expect)));
            latest_right.setTextColor(Color.parseColor(context.getString(StringRes.color_e54b00)));
        } else if(entry.streak == 1){
            latest_right.setText(StringRes.pre_success);
            latest_right.setTextColor(Color.parseColor(context.getString(StringRes.color_e54b00)));
        } else {
            latest_right.setText(StringRes.pre_not_success);
            latest_right.setTextColor(Color.parseColor(context.getString(StringRes.color_bcbcbc)));
        }
        Drawable drawable = context.getApplicationContext().getResources().
                getDrawable(DrawableRes.rank_trend_equal);
        
        // The sign of rankChange picks the arrow: positive up, negative down, zero keeps the equal
        // drawable.
        if(entry.rankChange > 0) {
            drawable = context.getApplicationContext().getResources().
                    getDrawable(DrawableRes.rank_trend_up);
        } else if(entry.rankChange < 0) {
            drawable = context.getApplicationContext().getResources().
                    getDrawable(DrawableRes.rank_trend_down);
        }
    
        TextView trend = holder.getTextView(IdRes.rank_float);
        // Negative changes are negated for display, so rankChange -4 shows the down text followed
        // by "4", not "-4".
        trend.setText(  entry.rankChange == 0 
                            ? context.getString(StringRes.equal_categry) 
                            :   new StringBuilder().append(context.getString(StringRes.category)).
                                append(entry.rankChange > 0 
                                            ? context.getString(StringRes.up)+ entry.rankChange 
                                            : context.getString(StringRes.down) + (-entry.rankChange)).toString());
        
        // The trend arrow is drawn to the right of the trend text.
        trend.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        
    }

    @Override
    public void onSuccess(int requestCode, Object value, Object requestTag) {
        // The dialog is dismissed first so it closes on every reply, whatever the page holds.
        hideLoading();
        ArrayList<RankEntry> list = (ArrayList<RankEntry>)value;
        // A short page ends paging: with pageSize 20, a page of 7 sets hasMoreData to false and
        // moves offset from 20 to 27.
        if(list.size() < pageSize) {
            hasMoreData = false;
        }
        offset += list.size();
    
        // A refresh without load-more replaces the list, and any other state appends.
        if(refreshing && !loadingMore) {
            replacePage(list);
        } else {
            appendPage(list);
        }
        DebugLog.logMessage("=============== Rank list request success"
                +"========size of data is =========="+list.size()+"=============");
        // dataListener is called without a null check, so setDataListener must come before any
        // reply.
        dataListener.onDataLoaded();
        notifyDataChanged();
    }

    @Override
    public boolean onError(int requestCode, Object errorMsg, Object requestTag) {
        // Both list indicators are stopped, because either a refresh or a load-more may have
        // started this request.
        hideLoading();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        
        DebugLog.logMessage("=============== Rank list request error==================");
        if(callback != null) {
            // The callback's return value is passed through, and false is returned when there is
            // no callback.
            return callback.onError(requestCode, errorMsg, requestTag);
        } else {
            return false;
        }
    }
    
    /**
     * 排行榜数据初始加载
     */
    public void loadRankList(CodedEntry cate, String filter, String period,boolean sortFlag) {
        this.category = cate;
        this.offset = 0;
        this.hasMoreData = true;
        this.filter = filter;
        this.period = period;
        this.sortFlag = sortFlag;
    
        requestData();
    }
    
    /**
     * 下拉刷新
     */
    public void refresh(boolean sortFlag) {
        // Marks a refresh so the reply replaces the list and no dialog is shown, then reloads with
        // the stored category, filter and period.
        this.refreshing = true;
        this.loadingMore = false;
        loadRankList(category, filter, period, sortFlag);
    }
    
    public void requestData() {
        // The dialog is shown only for a plain load, because refresh and load-more have the list's
        // own indicators.
        if(!loadingMore && !refreshing) {
            showLoading();
        }
        
        if (AppUtil.isNetworkAvailable(context)) {
            // The reply comes back to onSuccess or onError of this adapter with request code 0.
            ApiRequester.getInstance().loadRankPage(0, this, rankType, category.code,filter,
                                                period, offset, pageSize, this.sortFlag);
        } else {
            // Without network no request is made, so the dialog and indicators are stopped here.
            hideLoading();
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            AppUtil.showToast(context.getString(StringRes.no_network), context);
        }
    }
    
    private void appendEntries(List<RankEntry> entries) {
        if(this.entries != null) {
            this.entries.addAll(entries);
        }
    }
    
    private void clearEntries(){
        // Notifies even when the list was already empty, so the cleared list shows before the new
        // page is appended.
        if (this.entries != null&&this.entries.size() > 0) {
            this.entries.clear();
        }
        notifyDataChanged();
    }
    
    private void appendPage(List<RankEntry> page) {
        // onSuccess has already updated hasMoreData for this page, so the footer switches to
        // no-more right after a short page.
        if(hasMoreData) {
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.noMoreLoading();
        }
        appendEntries(page);
    }
    
    private void replacePage(List<RankEntry> newPage) {
        this.recyclerView.refreshComplete();
        this.recyclerView.loadMoreComplete();
        clearEntries();
        appendEntries(newPage);
    }
    
    /**
     * refrshing without loadingMore restarts from offset 0 and keeps the current sortFlag; any
     * other combination fetches the next page, and does nothing once hasMoreData is false.
     */
    public void setLoadState(boolean loadingMore, boolean refrshing) {
        this.loadingMore = loadingMore;
        this.refreshing = refrshing;
    
        if(refrshing && !loadingMore) {
            loadRankList(category, filter, period, this.sortFlag);
        } else {
            if(hasMoreData) {
                requestData();
            }
        }
    }

    public void setDataListener(LoadCallback dataListener) {
        this.dataListener = dataListener;
    }
    
    private void showLoading() {
        // A new dialog is requested only when none exists or the current one is not showing, so
        // repeated calls while one is showing request no other.
        if (loadingDialog == null||!loadingDialog.isShowing())
        {
            loadingDialog = LoadingDialogHelper.getInstance()
                    .createLoadingDialog(context);
        }
    }

    private void hideLoading() {
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
            // Cleared so the next showLoading requests a new dialog.
            loadingDialog = null;
        }
    }
    
    /**
     * Called after each successful page, before the adapter refreshes its rows.
     */
    public interface LoadCallback {
        void onDataLoaded();
    }
}
