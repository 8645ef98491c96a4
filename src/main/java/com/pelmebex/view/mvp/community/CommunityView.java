package com.pelmebex.view.mvp.community;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The community screen as its presenter sees it.
 */
public interface CommunityView {

    FragmentActivity getActivity();

    Context getViewContext();

    void reportStayTime();

    void startStayTime();

    void onRequestSuccess(int tag, Object child_obj, Object group_obj);

    void onRequestFailure(int tag, Object child_obj, Object group_obj);

    /**
     * Opens the prediction publishing page for the lottery chosen in the bundle.
     */
    void openPredictionPage(Bundle bundle);
}
