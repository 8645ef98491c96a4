/*
 * Presenter that passes view requests to PayChannelLoader and sends the results back to a
 * ListView2. attachView must run before any other call, because it sets both the view and the
 * loader. onMapLoaded submits a parameter map and reports a TradePreview. onDataLoaded loads JSON
 * for a numeric type. onMessage receives the pay channel groups and keeps, for each group in
 * getGroupOrder order, the first channel whose key is listed in payChannels.
 */
package com.pelmebex.common.presenter;

import com.pelmebex.common.fragment.upload.ListView2;
import com.pelmebex.common.model.PayChannel;
import com.pelmebex.common.model.PayChannels;
import com.pelmebex.common.model.callback.DetailCallback;
import com.pelmebex.common.model.impl.PayChannelLoader;
import com.pelmebex.common.callback.DataCallback;
import com.pelmebex.login.api.TradePreview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PayChannelPresenter implements DataCallback {

    private ListView2 view;
    private DetailCallback model;
    /**
     * Channel keys this screen accepts; a channel whose key is not listed is never shown.
     */
    private String[] payChannels = {"nowpay_weixin", "weifutong_weixin", "nowpay_qq", "payeco", "caibi", "caibi_lack", "alipay"};

    @Override
    public void attachView(ListView2 v) {
        view = v;
        model = new PayChannelLoader();
    }

    @Override
    public void detachView() {

    }

    @Override
    public void onMapLoaded(HashMap<String, String> map) {
        // onStart tells the view a load has begun, and the TradePreview result goes to
        // onLoginResult.
        model.onSubmit(new DetailCallback.LoginCallback() {
            @Override
            public void onLogin(TradePreview t) {
                view.onLoginResult(t);
            }

            @Override
            public void onStart() {
                view.onLoadStart();
            }
        }, map);
    }

    @Override
    public void onDataLoaded(final int type, HashMap<String, String> map) {
        // type is final so the callback can return it with the JSON; this callback's onStart hides
        // the loading indicator.
        model.onLoaded(new DetailCallback.JsonCallback() {
            @Override
            public void onJson(JSONObject o) {
                view.onDataLoaded(type, o);
            }

            @Override
            public void onStart() {
                view.hideLoading();
            }
        }, type, map);
    }

    @Override
    public void onMessage(String tip) {
        model.onFailure(new DetailCallback.UserCallback() {
            @Override
            public void onUser(PayChannels o) {
                List<List<PayChannel>> list = new ArrayList<>();
                List<PayChannel> store = new ArrayList<>();
                Map<String, List<PayChannel>> map = o.getChannelMap();
                List<String> order = o.getGroupOrder();
                // Groups are arranged in getGroupOrder order by scanning the whole map for each
                // key. An order key with no group adds nothing, and a group whose key is absent
                // from the order is dropped.
                for (int i = 0; i < order.size(); i++) {
                    String key = order.get(i);
                    for (Map.Entry<String, List<PayChannel>> entry : map.entrySet()) {
                        if (key.equals(entry.getKey())) {
                            list.add(entry.getValue());
                        }
                    }
                }
                // 每组只取第一个受支持的渠道
                for (int i = 0; i < list.size(); i++) {
                    List<PayChannel> inner = list.get(i);
                    // The labelled break leaves a group at its first match, so each group adds at
                    // most one channel. That channel is chosen by its position in the group, not
                    // by its position in payChannels.
                    items:
                    for (int j = 0; j < inner.size(); j++) {
                        PayChannel channel = inner.get(j);
                        for (String key : payChannels) {
                            if (channel.getKey().equals(key)) {
                                store.add(channel);
                                break items;
                            }
                        }
                    }
                }
                view.onItemsLoaded(store);
            }

            @Override
            public void onStart() {
                // This callback's onStart switches the view to its empty state.
                view.showEmpty();
            }
        }, tip);
    }
}
