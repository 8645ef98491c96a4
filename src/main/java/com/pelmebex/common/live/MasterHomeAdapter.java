/*
 * Shows the lottery games a master covers, one row per LotteryGame. Each row has the game's name,
 * view count, whether the current issue has a prediction, its icon, and as many medal icons as fit
 * the row width. The adapter loads itself on construction, parses the JSONObject response with
 * LotteryGame.parseList and appends the result to the shared list. Clicking a row logs an event
 * and opens ExpertsPredictionDetailsFragment with the master id and game key. The width and column
 * count measured on the first row are kept in fields and reused by every later row.
 */
package com.pelmebex.common.live;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.LotteryGame;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LoadingDialogHelper;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.rank.ExpertsPredictionDetailsFragment;
import mango.common.navigation.TabHostActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class MasterHomeAdapter extends SimpleRecyclerAdapter<LotteryGame> implements ResponseListener {
    private XRecyclerView recyclerView;
    private TextView emptyView;
    private ArrayList<LotteryGame> dataList;
    private Dialog loadingDialog;
    private boolean showLoading = true;
    private Context context;
    /**
     * layoutWidth and columnCount are shared by all rows. Both stay 0 until the first addIconViews
     * runs, which happens after a row's first layout pass.
     */
    private int layoutWidth;
    private int iconSize;
    private int columnCount;
    private String masterId;

    public MasterHomeAdapter(Context context, ArrayList<LotteryGame> dataList, String masterId) {
        super(context, dataList);
        this.dataList = dataList;
        this.context = context;
        this.masterId = masterId;
        // Each medal slot is taken as 56dp wide, converted to pixels for the current density.
        iconSize = AppUtil.dpToPx(context, 56.0F);
        loadData();
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.master_extra_detail_home_item;
    }

    public void bindViews(XRecyclerView recyclerView, TextView emptyView) {
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
    }

    @Override
    public void bindItem(BaseViewHolder viewHolder, int index, final LotteryGame item) {
        String hasPredict;
        // 0 means no prediction yet for the current issue; any other value counts as issued.
        if (item.hasPredict == 0) {
            hasPredict = "当期未发号";
        } else {
            hasPredict = "当期已发号";
        }
        viewHolder.setText2(R.id.text_type, TrendUtil.getDisplayName(item.key))
                .setText2(R.id.score_name, "累计查看 " + item.reviewCount)
                .setText2(R.id.text_count, hasPredict)
                .setViewOnClickListener(viewHolder.getRootView(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventLogger.onEvent("ZHUANJIACAIZHONGXIANGQING", context);
                        Bundle bundle = new Bundle();
                        bundle.putString("master_id", masterId);
                        bundle.putString("lottery_key", item.key);
                        // An empty predict_id is sent.
                        bundle.putString("predict_id", "");
                        TabHostActivity.startWithFragment(view.getContext(), ExpertsPredictionDetailsFragment.class, bundle);
                    }
                });
        Glide.with(context).load(item.icon).into((ImageView) viewHolder.findView(R.id.icon));
        // medals must be non-null; an empty list hides the medal area.
        final int count = item.medals.size();
        if (count == 0) {
            viewHolder.setVisible(R.id.ll_detail_win, false);
        } else {
            viewHolder.setVisible(R.id.ll_detail_win, true);
        }
        final LinearLayout layout = (LinearLayout) viewHolder.findView(R.id.ll_detail_home);
        if (columnCount == 0) {
            // Column count depends on the measured width, so wait for the first layout pass
            layout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        public void onGlobalLayout() {
                            layoutWidth = layout.getWidth();
                            // The listener removes itself before adding icons, so it fires once
                            // per registration.
                            layout.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                            addIconViews(count, layout, item, viewHolder);
                        }
                    });
        } else {
            addIconViews(count, layout, item, viewHolder);
        }
    }

    private void addIconViews(int count, LinearLayout layout, LotteryGame item, BaseViewHolder viewHolder) {
        // Example: a width of 336px with a 168px icon gives 2 columns. With 5 medals, 2 icons are
        // drawn. If the width measured 0, columnCount stays 0 and the next bind waits for layout
        // again.
        columnCount = layoutWidth / iconSize;
        int pageNum = Math.min(columnCount, count);
        // Earlier icons are cleared first, so a recycled row that is bound again shows only
        // its own icons.
        layout.removeAllViews();
        for (int i = 0; i < pageNum; i++) {
            ImageView iconBorder = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_live_prediction_img, layout, false);
            Glide.with(context).load(item.medals.get(i).icon).into(iconBorder);
            layout.addView(iconBorder);
        }
        // The flag passed for the more indicator is true exactly when some medals were left out.
        viewHolder.setInvisible(R.id.ll_detail_more, pageNum != count);
    }

    @Override
    public void onSuccess(int tag, Object dataInfo, Object condition) {
        if (loadingDialog != null && loadingDialog.isShowing() && showLoading) {
            loadingDialog.dismiss();
        }
        // The response must be a JSONObject, or the cast throws.
        ArrayList<LotteryGame> list = LotteryGame.parseList((JSONObject)dataInfo);
        if (dataList != null) {
            // Each success appends and nothing is cleared, so calling loadData again adds a second
            // batch.
            dataList.addAll(list);
        }
        notifyDataSetChanged();
        showEmptyText("还没有预测哦!");
    }

    @Override
    public boolean onError(int tag, Object errorMessage, Object condition) {
        if (loadingDialog != null && loadingDialog.isShowing() && showLoading) {
            loadingDialog.dismiss();
        }
        showEmptyText("还没有预测哦!");
        return true;
    }

    public void loadData() {
        if (loadingDialog == null && showLoading) {
            loadingDialog = LoadingDialogHelper.getInstance()
                    .createLoadingDialog(context);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (AppUtil.isNetworkAvailable(context)) {
            if (loadingDialog != null && !loadingDialog.isShowing()
                    && getItemCount() <= 0) {
                loadingDialog.show();
            }
            // Unlike the detail adapter, there is no hasMore guard; every call sends a request.
            ApiRequester.getInstance().loadUserPredictForMaster(0, this, masterId);
        } else {
            AppUtil.showNetworkErrorDialog(context);
        }
    }

    private void showEmptyText(final String message){
        if (recyclerView != null && emptyView != null) {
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
