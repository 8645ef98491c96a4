/*
 * Wraps a full-screen PopupMenu that holds an XRecyclerView showing whatever SimpleRecyclerAdapter
 * the caller passes in. show builds the popup and binds the adapter but does not display it;
 * showAt then drops it below an anchor view. showAt and dismissPopup use the popupMenu field that
 * show creates, so show must be called first.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.view.DividerItemDecoration;
import com.pelmebex.core.view.PopupMenu;

/**
 * 预测列表的PopupMenu
 * */
public class PredictioPopup<T>  {
    private Context context;
    private PopupMenu popupMenu;

    public PredictioPopup(Context context) {
        this.context = context;
    }

    public void show(SimpleRecyclerAdapter<T> adapter){
        createPopup(adapter);
    }

    private void createPopup(SimpleRecyclerAdapter<T> adapter) {
        final View popupView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.prediction_popup, null, false);
        // Translucent black backdrop; a tap on it outside the list dismisses the popup.
        popupView.setBackgroundColor(Color.argb(0x66, 0x00, 0x00, 0x00));
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupMenu is assigned just below, before the popup can be shown, so it is set by
                // the time this runs.
                popupMenu.dismiss();
            }
        });

        popupMenu = PopupMenu.createFromView(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        XRecyclerView mRecyclerView = (XRecyclerView) popupView.findViewById(AppResources.IdRes.list);
        mRecyclerView.setBackgroundColor(Color.WHITE);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, AppResources.DrawableRes.pre_diver));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Paging and pull-to-refresh are both off, so the list shows exactly the adapter's items.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setAdapter(adapter);

    }

    public void showAt(View view) {
        popupMenu.showAsDropDown(view);
    }


    public void dismissPopup() {
        popupMenu.dismiss();
    }
}
