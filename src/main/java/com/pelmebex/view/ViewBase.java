package com.pelmebex.view;

import android.content.Context;

/**
 * Base of the MVP view interfaces that a presenter attaches to: the host context, and the start
 * and end of each request the presenter makes for it.
 */
public interface ViewBase {

    Context getHostContext();

    void onStart(int code, Object data, Object extra);

    void onFinish(int code, Object data, Object extra);
}
