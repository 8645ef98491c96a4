package com.pelmebex.common.presenter.contract.information;

import com.pelmebex.common.fragment.contract.information.InformationView;

/**
 * Presenter of the tabbed information screen.
 */
public interface InformationPresenter {

    void attachView(InformationView view);

    void start();
}
