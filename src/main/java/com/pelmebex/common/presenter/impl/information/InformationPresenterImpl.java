package com.pelmebex.common.presenter.impl.information;

import com.pelmebex.common.fragment.contract.information.InformationView;
import com.pelmebex.common.presenter.contract.information.InformationPresenter;

/**
 * The tabs of the information screen are fixed and each tab loads its own list, so there is
 * nothing to load on start.
 */
public class InformationPresenterImpl implements InformationPresenter {
    private InformationView view;

    @Override
    public void attachView(InformationView view) {
        this.view = view;
    }

    @Override
    public void start() {
    }
}
