/*
 * Keeps one shared, in-memory map from ad slot key to ad items, and serves it only when the
 * channel allows ads and the network is up. The map can be filled from a cached JSON string in
 * preferences through loadCache, or replaced through setAdMap. setAdMap also raises a flag so that
 * the next onSuccess tells every registered listener once and then clears the flag. requestAds
 * starts a fetch through DataHandler and uses this object as the callback unless another one is
 * passed.
 */
package com.pelmebex.advertisement;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.listener.OnAdSettingsListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * <br/>广告管理器，内部自己管理的广告，从线上获取
 */
public class AdOnlineSettings implements DataCallback {
    /**
     * Lazily creates the single instance, checking it again inside the class lock so that two
     * threads racing past the first check still build only one.
     */
    public static AdOnlineSettings getInstance() {
        if (instance == null) {
            synchronized (AdOnlineSettings.class) {
                if (instance == null) {
                    instance = new AdOnlineSettings();
                }
            }
        }
        return instance;
    }

    public void loadCache() {
        String jsons = PreferenceHelper.getInstance().getString("ad_online_config_cache");
        // An empty or missing cache leaves the current map unchanged, and a parse failure is only
        // printed, so the earlier map stays in place.
        if (!TextUtils.isEmpty(jsons))
            try {
                JSONObject json = new JSONObject(jsons);
                adsByType = DataParser.parseAds(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public boolean isSwitchOn() {
        return PreferenceHelper.getInstance().getBoolean(SysInfo.AD_SWITCH_KEY);
    }

    @Nullable
    public HashMap<String, ArrayList<AdItem>> getAds() {
        // Returns null, not an empty map, when the channel is blocked or there is no network, so
        // callers must handle null.
        if (isChannelAllowed()
                && AppUtil.isNetworkAvailable(DoubleBallApplication.getInstance()))
            return adsByType;
        return null;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isChannelAllowed() {
        // An empty channel allows ads; otherwise ads are blocked whenever the channel contains the
        // no-ad marker anywhere as a substring.
        return TextUtils.isEmpty(channel) || !channel.contains(SysInfo.NO_AD_CHANNEL);
    }


    public void requestAds(DataCallback dataCallback, final long delay) {
        boolean encode = CacheUtil.getBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "AD_INTERFACE_KEY");
        // When a caller supplies its own callback, this object's onSuccess is not the callback for
        // that request, so listeners are not notified by it.
        DataCallback callback = dataCallback != null ? dataCallback : this;
        DataHandler.getInstance().request(0, callback, encode, delay);
        // Records when the request was issued, not when it finished, and is shared through a
        // static field.
        lastRequestTime = System.currentTimeMillis();
    }

    public void setAdMap(HashMap<String, ArrayList<AdItem>> adMap) {
        // Marks the map as changed so that the next onSuccess notifies listeners.
        this.needsNotify = true;
        this.adsByType = adMap;
    }

    public boolean addListener(OnAdSettingsListener listener) {
        boolean added = false;
        // A null listener or one already registered is not added, and false is returned.
        if (listener == null)
            return added;
        if (!listeners.contains(listener)) {
            added = listeners.add(listener);
        }
        return added;
    }

    public boolean removeListener(OnAdSettingsListener listener) {
        return listeners.remove(listener);
    }

    private AdOnlineSettings() {
        listeners = new ArrayList<>();
        adsByType = new HashMap<>();
    }

    @Override
    public void onSuccess(int requestCode, Object data, Object extra) {
        // Listeners are notified only if setAdMap ran since the last notification; the flag is
        // cleared afterwards, so repeated successes do not notify twice.
        if (needsNotify) {
            for (OnAdSettingsListener l : listeners) {
                if (l != null)
                    l.onAdSettingsChanged();
            }
            needsNotify = false;
        }
    }

    @Override
    public boolean onError(int requestCode, Object error, Object extra) {
        return false;
    }

    @Nullable
    public ArrayList<AdItem> getAdsByType(ADTypeEnum typeEnum, @Nullable String additional) {
        if (adsByType != null && isChannelAllowed()
                && AppUtil.isNetworkAvailable(DoubleBallApplication.getInstance())) {
            String id = typeEnum.getType();
            // 这两类广告位的键带有附加后缀
            if (typeEnum == ADTypeEnum.LOTTERY_DETAIL_ || typeEnum == ADTypeEnum.RESULT_LIST_) {
                // For the two prefix slots the key is the prefix plus the suffix: LOTTERY_DETAIL_
                // with "abc" gives "lottery_detail_abc". A null suffix is joined as the text
                // "null".
                id = id + additional;
            }
            return adsByType.get(id);
        } else {
            return null;
        }
    }

    /**
     * Each constant holds the string key used to look up its slot in the ad map.
     */
    public enum ADTypeEnum {
        LOTTERY_DETAIL("lottery_detail"),
        RESULT_LIST("result_list"),// 开奖列表
        INFORMATION_FLOW("information_flow"),// 资讯流的广告
        PREDICTION_LIST("prediction_list"),
        PERSONAL_CENTER("personal_center"),// 个人中心广告
        POP_ADS("pop_ads"),//弹窗广告
        SPLASH("splash"),//闪屏广告
        LOTTERY_DETAIL_("lottery_detail_"),
        WANGCAI_WALLET("wangcai_wallet"),//旺彩钱包
        NUM_RECOMMEND("num_recommend"),//号码推荐
        ATTEND("attend"),
        NEWS_DETAIL("news_detail"),//新闻详情广告
        SOCIAL_BANNER("social_banner"),
        RESULT_DETAIL("result_detail"),//开奖页固定广告位
        RESULT_LIST_ITEM("result_list_item"),// 开奖列表，列表中的广告
        RESULT_LIST_("result_list_"),// 开奖列表
        RUN_CHART_BOTTOM("run_chart_bottom"),

        SOCIAL_COMMENT("social_comment"),// 社区评论广告位

        HISTORY_RESULT_BANNER("history_result_banner");//历史开奖页banner

        private String type;

        private ADTypeEnum(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    public static long lastRequestTime;
    public static String previousShowLotteryKey = "previous_show_lottery";

    private boolean needsNotify;
    /**
     * Starts empty, so ads are allowed until a channel is set.
     */
    private String channel = "";

    private ArrayList<OnAdSettingsListener> listeners;
    private static AdOnlineSettings instance;
    private HashMap<String, ArrayList<AdItem>> adsByType;

}
