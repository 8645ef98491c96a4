package com.pelmebex.common.fragment.attention.view;

import com.pelmebex.common.model.master.MasterInfo;

import java.util.List;

/**
 * Callbacks for the followed/recommended masters screen: a loaded page of masters, a changed
 * follow state, and the errors of both requests.
 */
public interface AttentionView {
    void showMasters(List<MasterInfo> masters);

    void onLoadError(int requestID, Object data, Object extra);

    void onAttentionChanged(MasterInfo masterInfo);

    void onAttentionError(int requestID, Object data, Object extra);
}
