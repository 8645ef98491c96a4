package com.pelmebex.common.presenter.contract.information;

import com.pelmebex.common.fragment.contract.information.ChildView;

/**
 * Loads one page of an information tab; the view hears the items or the error with the flag it passed.
 */
public interface ChildPresenter {

    void attachView(ChildView view);

    /**
     * from is the page number (type 106) or the cursor of the last item shown; 0 starts over.
     */
    void loadData(int type, String tag, int pageSize, long from, String flag, String userId);
}
