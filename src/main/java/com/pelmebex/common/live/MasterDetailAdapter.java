/*
 * Shows a master's per-lottery achievement records as clickable rows, and fetches them itself as
 * soon as it is constructed. Control runs from the constructor to loadData, then to ApiRequester,
 * and back through onSuccess or onError. Those callbacks dismiss the loading dialog, append to the
 * shared list and switch between the list and the empty text. bindViews attaches the list and
 * empty view; until it is called, showEmptyText does nothing. Clicking a row opens
 * PredictDetailFragment with a key chosen by the row's type name plus the master id, lottery key,
 * issue and hit streak given to the constructor.
 */
package com.pelmebex.common.live;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.fragment.PredictDetailFragment;
import com.pelmebex.common.util.LoadingDialogHelper;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.LotteryNumber;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;

public class MasterDetailAdapter extends SimpleRecyclerAdapter<Object> implements ResponseListener {
    private XRecyclerView recyclerView;
    private TextView emptyView;
    private ArrayList<Object> dataList;
    private Dialog loadingDialog;
    /**
     * Starts true and turns false after the first successful response; only refresh reads it.
     */
    private boolean hasMore = true;
    private boolean showLoading = true;
    private Context context;
    private String issue, masterId, lotteryKey;
    /**
     * Passed unchanged to every launch, whatever row is clicked; the row's own streak goes into
     * the subtitle text instead.
     */
    private int hitStreak;

    public MasterDetailAdapter(Context context, ArrayList<Object> dataList, String masterId, String lotteryKey, String issue, int hitStreak) {
        super(context, dataList);
        this.context = context;
        this.masterId = masterId;
        this.lotteryKey = lotteryKey;
        this.issue = issue;
        this.hitStreak = hitStreak;
        this.dataList = dataList;
        // The request starts here, before a caller can run bindViews, so a fast response can
        // arrive before the views are attached.
        loadData();
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.master_detail_home_item;
    }

    public void bindViews(XRecyclerView recyclerView, TextView emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    @Override
    public void bindItem(BaseViewHolder viewHolder, int index, final Object dataItem) {
        // Reads dataList directly, not the dataItem argument, so every element must be a
        // LotteryNumber or the cast throws.
        final LotteryNumber item = (LotteryNumber) dataList.get(index);
        // Four type names each get their own icon, border and key string. Any other name,
        // including null, falls into the last branch.
        if ("双色球".equals(item.getTypeName())) {
            viewHolder.setImageRes(R.id.icon, R.drawable.icon_master_detail_ssq)
                    .setBackgroundRes(R.id.icon_border, R.drawable.icon_master_border_ssq)
                    .setViewOnClickListener(viewHolder.getRootView(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The branches differ only in the key string passed here. The subtitle
                            // has four leading spaces and this row's streak.
                            PredictDetailFragment.launch(PredictDetailFragment.class,
                                    context,
                                    "shuangseqiu",
                                    "",
                                    masterId,
                                    true,
                                    lotteryKey,
                                    "",
                                    issue,
                                    String.valueOf(item.type),
                                    "    最近连中" + item.streak + "期",
                                    hitStreak);
                        }
                    });
        } else if ("大乐透".equals(item.getTypeName())) {
            viewHolder.setImageRes(R.id.icon, R.drawable.icon_master_detail_dlt)
                    .setBackgroundRes(R.id.icon_border, R.drawable.icon_master_border_dlt)
                    .setViewOnClickListener(viewHolder.getRootView(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PredictDetailFragment.launch(PredictDetailFragment.class,
                                    context,
                                    "daletou",
                                    "",
                                    masterId,
                                    true,
                                    lotteryKey,
                                    "",
                                    issue,
                                    String.valueOf(item.type),
                                    "    最近连中" + item.streak + "期",
                                    hitStreak);
                        }
                    });
        } else if ("排列3".equals(item.getTypeName())) {
            viewHolder.setImageRes(R.id.icon, R.drawable.icon_master_detail_pl3)
                    .setBackgroundRes(R.id.icon_border, R.drawable.icon_master_border_pl3)
                    .setViewOnClickListener(viewHolder.getRootView(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PredictDetailFragment.launch(PredictDetailFragment.class,
                                    context,
                                    "pailie3",
                                    "",
                                    masterId,
                                    true,
                                    lotteryKey,
                                    "",
                                    issue,
                                    String.valueOf(item.type),
                                    "    最近连中" + item.streak + "期",
                                    hitStreak);
                        }
                    });
        } else if ("七乐彩".equals(item.getTypeName())) {
            viewHolder.setImageRes(R.id.icon, R.drawable.icon_master_detail_qilecai)
                    .setBackgroundRes(R.id.icon_border, R.drawable.icon_master_border_qlc)
                    .setViewOnClickListener(viewHolder.getRootView(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PredictDetailFragment.launch(PredictDetailFragment.class,
                                    context,
                                    "qilecai",
                                    "",
                                    masterId,
                                    true,
                                    lotteryKey,
                                    "",
                                    issue,
                                    String.valueOf(item.type),
                                    "    最近连中" + item.streak + "期",
                                    hitStreak);
                        }
                    });
        } else {
            viewHolder.setImageRes(R.id.icon, R.drawable.icon_master_detail_f3d)
                    .setBackgroundRes(R.id.icon_border, R.drawable.icon_master_border_f3d)
                    .setViewOnClickListener(viewHolder.getRootView(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PredictDetailFragment.launch(PredictDetailFragment.class,
                                    context,
                                    "fucai3d",
                                    "",
                                    masterId,
                                    true,
                                    lotteryKey,
                                    "",
                                    issue,
                                    String.valueOf(item.type),
                                    "    最近连中" + item.streak + "期",
                                    hitStreak);
                        }
                    });
        }
        // Runs for every branch, after the click listener is set.
        bindSummary(viewHolder, item);
    }

    private void bindSummary(final BaseViewHolder viewHolder, final LotteryNumber item) {
        viewHolder.setText2(R.id.text_type, item.getTypeName());
        // hit is expected as two parts separated by "/"; other shapes leave score_name
        // unchanged, which a recycled row may still show from earlier data.
        String[] nameArr = item.hit.split("/");
        if (nameArr != null && nameArr.length == 2) {
            // Example: hit "05/10" becomes "5" and "10", so the text reads display name, two
            // spaces, "10中5". A lone "0" is kept because of the length check.
            if (nameArr[0].startsWith("0") && nameArr[0].length() > 1) {
                nameArr[0] = nameArr[0].substring(1);
            }
            viewHolder.setText2(R.id.score_name, item.getDisplayName() + "  " + nameArr[1] + "中" + nameArr[0]);
        }
        viewHolder.setText2(R.id.score_tag, "最近连中" + item.streak + "期");
    }

    /**
     * After one successful load this does nothing. After a failed or skipped load hasMore is still
     * true, so it repeats the request.
     */
    public void refresh() {
        if (hasMore) {
            loadData();
        }
    }

    @Override
    public void onSuccess(int tag, Object dataInfo, Object condition) {
        if (loadingDialog != null && loadingDialog.isShowing() && showLoading) {
            loadingDialog.dismiss();
        }
        // An unchecked cast: the achievement request must deliver an ArrayList, or this throws
        // ClassCastException.
        ArrayList<Object> list = (ArrayList<Object>) dataInfo;

        // v6/rank/achievement has no page parameter and returns every record at once, so the
        // first response ends paging; asking again would append the same records.
        hasMore = false;

        // No null check on recyclerView here, so bindViews must have run before a response arrives
        // whenever dataList is non-null. noMoreLoading stops the list from asking for more.
        if (dataList != null) {
            recyclerView.noMoreLoading();
            dataList.addAll(list);
        }
        notifyDataSetChanged();
        // The message only appears if the list is still empty after the append.
        showEmptyText("还没有预测哦!");
    }

    @Override
    public boolean onError(int tag, Object errorMessage, Object condition) {
        try{
            // The cast is reached only when the dialog is showing, so context must then be an
            // ActivityBase. The dialog of a finishing activity is left alone.
            if (loadingDialog != null && loadingDialog.isShowing() && showLoading && !((ActivityBase) context).isFinishing()) {
                loadingDialog.dismiss();
            }
            showEmptyText("还没有预测哦!");
        }catch(IllegalArgumentException ex){
            ex.printStackTrace();
        }
        return true;
    }

    public void loadData() {
        // The dialog is created once and reused by later loads.
        if (loadingDialog == null && showLoading) {
            loadingDialog = LoadingDialogHelper.getInstance()
                    .createLoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (AppUtil.isNetworkAvailable(context)) {
            // Shown only while the list is empty, so a reload over existing rows runs without a
            // blocking dialog.
            if (loadingDialog != null && !loadingDialog.isShowing()
                    && getItemCount() <= 0) {
                loadingDialog.show();
            }
            ApiRequester.getInstance().loadUserAchievement(0, this, masterId);
        } else {
            // With no network no request is made and no callback follows, so the empty text is not
            // updated and hasMore stays true.
            AppUtil.showNetworkErrorDialog(context);
        }
    }

    private void showEmptyText(final String message){
        if (recyclerView != null && emptyView != null) {
            // Posting to the main looper runs the view changes on the UI thread. getItemCount is
            // read when the runnable runs, not when it is posted.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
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
