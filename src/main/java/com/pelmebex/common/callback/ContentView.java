package com.pelmebex.common.callback;

import android.content.Context;

import com.pelmebex.common.fragment.upload.OrderView;
import com.pelmebex.common.model.LiveVideo;
import com.pelmebex.presenter.Presenter;

/**
 * Presenter bound to an OrderView that shows messages, items and ranges and reports option
 * selections.
 */
public interface ContentView extends Presenter<OrderView> {
    public void showMessage(String message);

    public void showItem(LiveVideo typeItem, Context context);

    public void showRange(String range, int min, int max);

    public void onSelected(String tagStr, String optval);
}
