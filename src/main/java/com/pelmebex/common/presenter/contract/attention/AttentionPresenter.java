package com.pelmebex.common.presenter.contract.attention;

import com.pelmebex.common.fragment.attention.view.AttentionView;
import com.pelmebex.common.model.master.MasterInfo;

/**
 * Loads followed or recommended masters and follows/unfollows one.
 */
public interface AttentionPresenter {

    void attachView(AttentionView view);

    void loadRecommendMasters();

    /**
     * Page 1 starts over; a later page continues after the last master loaded.
     */
    void loadAttentionMasters(int page);

    /**
     * Flips the follow state of the master; the view hears the result through onAttentionChanged.
     */
    void changeAttention(MasterInfo masterInfo);
}
