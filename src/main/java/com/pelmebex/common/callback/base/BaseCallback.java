package com.pelmebex.common.callback.base;

import com.pelmebex.presenter.Presenter;

/**
 * Base callback
 * 
 * @see Presenter
 */
public interface BaseCallback extends Presenter {
}
