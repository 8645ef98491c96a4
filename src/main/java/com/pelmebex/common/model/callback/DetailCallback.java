/*
 * Declares three requests, each answering through its own nested callback with an onStart hook and
 * one result method that delivers a TradePreview, PayChannels or JSONObject; callers supply the
 * string, count and map arguments.
 */
package com.pelmebex.common.model.callback;

import com.pelmebex.common.model.PayChannels;
import com.pelmebex.login.api.TradePreview;

import java.util.HashMap;

import org.json.JSONObject;

public interface DetailCallback {
    interface LoginCallback {
        void onStart() ;
        void onLogin(final TradePreview preview) ;
    }

    interface UserCallback {
        void onStart() ;
        void onUser(final PayChannels channels) ;
    }

    interface JsonCallback {
        void onStart();
        void onJson(final JSONObject jsonObject);
    }

    void onFailure(UserCallback callback, String string);
    void onSubmit(LoginCallback callback, HashMap<String, String> map);
    void onLoaded(JsonCallback callback, int n, HashMap<String, String> map);


}
