package com.pelmebex.view;

import android.content.Context;

/**
 * A page fed by a presenter: request results arrive with the operation they answer.
 */
public interface BaseView<T> {

    Context getViewContext();

    void onRequestSuccess(int operate, Object data, Object any);

    void onRequestFailed(int operate, Object data, Object any);
}
