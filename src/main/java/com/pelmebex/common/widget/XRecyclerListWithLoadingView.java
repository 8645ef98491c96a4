/*
 * Combines a tip-capable recycler list and a status layout inside a scroll view, and switches
 * between them from one load result. updateView shows the list when the result has rows, or the
 * scroll view with the status layout when it is empty. It then picks an empty message, a retry
 * screen or a tip banner from the error flag and the network state.
 */
package com.pelmebex.common.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.view.ViewStatusManager;

import java.util.List;

public class XRecyclerListWithLoadingView extends FrameLayout {

    private CommonViewStatusLayout statusLayout;
    private XRecyclerViewWithTips recyclerViewWithTips;
    private NestedScrollView scrollView;

    public XRecyclerListWithLoadingView(@NonNull Context context) {
        this(context, null);
    }
    public XRecyclerListWithLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public XRecyclerListWithLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context){
        // The ids looked up below must exist in this inflated layout; a missing one leaves its
        // field null.
        inflate(context, AppResources.LayoutResource.loading_status_view, this);
        recyclerViewWithTips = (XRecyclerViewWithTips) findViewById(AppResources.IdResource.loading_status_view_xlist);
        statusLayout = (CommonViewStatusLayout) findViewById(AppResources.IdResource.loading_status_view_common_layout);
        scrollView=(NestedScrollView)findViewById(AppResources.IdResource.scroll_view);
    }

    public void showRecyclerList(){
        recyclerViewWithTips.setVisibility(VISIBLE);
        // Only switches visibility; no status message is changed here.
        scrollView.setVisibility(GONE);
    }

    public CommonViewStatusLayout getStatusLayout() {
        return statusLayout;
    }

    public XRecyclerViewWithTips getRecyclerViewWithTips() {
        return recyclerViewWithTips;
    }

    public void updateView(@NonNull List finalResult, boolean hasNoError, String retryError,Object retryParam,

                           ViewStatusManager.OnRetryListener onRetryListener){
        if(recyclerViewWithTips==null||statusLayout==null)
            return;
        // Example: an empty list hides the recycler and shows the scroll view; a list of five rows
        // does the reverse.
        recyclerViewWithTips.setVisibility(finalResult.size() <= 0 ? View.GONE : View.VISIBLE);
        scrollView.setVisibility(finalResult.size() <= 0 ? View.VISIBLE : View.GONE);
        if (finalResult.size() <= 0) {
            if (hasNoError) {            // 搜索无结果（服务器返回正常，但是列表为空）
                // An empty but successful result shows retryError as the empty text; when there is
                // none, an empty string is passed on to the manager's showEmpty.
                statusLayout.showEmpty(TextUtils.isEmpty(retryError)?"":retryError);
            } else { // 网络出错
                statusLayout.getViewStatusManager()
                        .showRetry(retryParam, onRetryListener);
            }
        } else {
            // With rows present, a lost network takes priority over hasNoError: the banner gets
            // retryError or, when that is empty, the tip view's own no-network text.
            if(!CommonUtil.isNetworkAvailable(DoubleBallApplication.getInstance())){
                recyclerViewWithTips.showTip(ErrorPageEnum.WIFI_ERROR,(TextUtils.isEmpty(retryError) ? "" : retryError));
            }else{
                // On success the NONE status still flashes a banner, whose default text reports
                // the list as updated.
                recyclerViewWithTips.showTip(hasNoError ? ErrorPageEnum.NONE : ErrorPageEnum.SERVER_ERROR,"");
            }
        }
    }
}
