/*
 * Wraps three payment requests behind callback interfaces: onSubmit runs a trade preview, onLoaded
 * submits a trade order, and onFailure loads the pay channels for a business key, with every error
 * path reporting through the callback's onStart. The channel load builds a PayChannels object: for
 * each known channel key present in data it builds a list through loadChannel, then copies the
 * sort order. The root, data and channelsByKey fields are shared between that listener and
 * loadChannel.
 */
package com.pelmebex.common.model.impl;

import com.pelmebex.common.model.PayChannel;
import com.pelmebex.common.model.PayChannels;
import com.pelmebex.common.model.callback.DetailCallback;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.RequestSpec;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.api.TradePreview;
import com.pelmebex.login.api.TradePreviewApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayChannelLoader implements DetailCallback {
    private Map<String, List<PayChannel>> channelsByKey;

    private JSONObject root;
    private JSONObject data;
    /**
     * Only these five keys are read from data; other keys are ignored. Their order only sets
     * loading order, since the result map is a HashMap; display order comes from the sort array.
     */
    private String[] channelKeys = {"alipay", "caibi", "payeco", "qq", "weixin"};

    @Override
    public void onSubmit(final LoginCallback callback, HashMap<String, String> params) {
        TradePreviewApi api = new TradePreviewApi(LoginManager.getInstance());
        api.preview(
                1, params,
                new ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object data, Object forward) {
                        TradePreview tradePreview = (TradePreview) data;
                        callback.onLogin(tradePreview);
                    }

                    @Override
                    public boolean onError(int HttpCode, Object sysCode, Object errorString) {
                        callback.onStart();
                        return false;
                    }
                }
        );
    }

    @Override
    public void onLoaded(final JsonCallback callback, int total, HashMap<String, String> params) {
        ApiRequester.getInstance().submitTradeOrder(
                total,
                params,
                new ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object data, Object forward) {
                        JSONObject jsonObject = (JSONObject) data;
                        // The order response is handed over as raw JSON without its status being
                        // inspected.
                        callback.onJson(jsonObject);
                    }

                    @Override
                    public boolean onError(int HttpCode, Object sysCode, Object errorString) {
                        callback.onStart();
                        return false;
                    }
                }
        );
    }

    @Override
    public void onFailure(final UserCallback callback, String key) {
        String baseUrl = UrlBuilder.getInstance().buildSecureUrl(
                new String[]{"v7/trade/paychannels?business=" + key});
        RequestSpec spec = new RequestSpec();
        spec.requestCode = 0;
        spec.url = baseUrl;
        spec.user = User.getCurrent();
        spec.responseListener = new ResponseListener() {
            @Override
            public void onSuccess(int requestCode, Object response, Object forward) throws JSONException {
                PayChannels payChannels = new PayChannels();
                // A new map per response, so channels from an earlier load never carry over.
                channelsByKey = new HashMap<>();
                root = (JSONObject) response;

                if (root.getString("status").equals("0")) {
                    data = root.getJSONObject("data");

                    // loadChannel reads data and writes channelsByKey, so both must already be set
                    // for this response. Example: data holding only alipay and weixin arrays gives
                    // a map of two entries.
                    for (int i = 0; i < channelKeys.length; i++) {
                        if (data.has(channelKeys[i])) {
                            loadChannel(channelKeys[i]);
                        }
                    }

                    List<String> newSort = new ArrayList<>();
                    // sort is required and each entry must be a string; nothing checks that its
                    // names match keys in the map.
                    JSONArray array = data.getJSONArray("sort");


                    for (int i = 0; i < array.length(); i++) {
                        newSort.add((String) array.get(i));

                    }
                    payChannels.setSort(newSort);
                    payChannels.setMap(channelsByKey);
                    callback.onUser(payChannels);
                } else {
                    callback.onStart();
                }
            }

            @Override
            public boolean onError(int HttpCode, Object sysCode, Object errorString) {
                callback.onStart();
                return false;
            }
        };

        ApiRequester.getInstance().dispatch(spec);
    }

    private void loadChannel(String keyChannel) throws JSONException {
        // Each entry must hold string icon, key and name fields; a missing one throws
        // JSONException out of onSuccess, so onUser is not reached.
        JSONArray array = data.getJSONArray(keyChannel);
        List<PayChannel> channelList = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            PayChannel payChannel = new PayChannel();
            JSONObject object = (JSONObject) array.get(i);
            String icon = object.getString("icon");
            String key = object.getString("key");
            String name = object.getString("name");
            payChannel.setIcon(icon);
            payChannel.setKey(key);
            payChannel.setName(name);
            channelList.add(payChannel);
        }

        channelsByKey.put(keyChannel, channelList);
    }
}
