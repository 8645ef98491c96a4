/*
 * Callbacks for a screen listing pay channels: typed JSON results, a trade preview after login,
 * the loaded channels, and loading and empty states.
 */
package com.pelmebex.common.fragment.upload;

import com.pelmebex.common.model.PayChannel;
import com.pelmebex.login.api.TradePreview;

import java.util.List;

import org.json.JSONObject;

public interface ListView2 {
    void onDataLoaded(int type, JSONObject json);

    void onLoginResult(TradePreview preview);

    void onItemsLoaded(List<PayChannel> items);

    void onLoadStart();

    void hideLoading();

    void showEmpty();
}
