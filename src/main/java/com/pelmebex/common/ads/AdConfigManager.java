package com.pelmebex.common.ads;

import android.text.TextUtils;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.listener.SimpleCallback;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 在线广告配置（v7/config/ad），按广告位保存 AdItem 列表，缓存在 ad_online_config_cache
 */
public class AdConfigManager {

    public static long lastRequestTime;

    private static AdConfigManager instance;

    // 配置 config.version-blacklist.android：不展示广告的版本
    public String currentUrl = "";
    public HashMap<String, ArrayList<AdItem>> adItemMap = new HashMap<String, ArrayList<AdItem>>();

    private ArrayList<SimpleCallback> listeners = new ArrayList<SimpleCallback>();

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    private AdConfigManager() {
    }

    /**
     * 从缓存的配置串恢复广告表；缓存为空或解析失败时保持原样
     */
    public void loadConfigCache() {
        String json = PreferenceHelper.getInstance().getString("ad_online_config_cache");
        if (!TextUtils.isEmpty(json)) {
            try {
                adItemMap = DataParser.parseAds(new JSONObject(json));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求广告配置；测试页打开 AD_INTERFACE_KEY 时走 adtest 接口。结果先交给监听广告变化的页面，再交给 l
     */
    public void requestAds(final ResponseListener l, long lastTime) {
        boolean test = CacheUtil.getBoolean2(DoubleBallApplication.getInstance().getApplicationContext(), "AD_INTERFACE_KEY");
        ApiRequester.getInstance().loadAdConfig(0, new ResponseListener() {
            @Override
            public void onSuccess(int requestCode, Object result, Object bypass) throws UnsupportedEncodingException, InterruptedException, JSONException {
                // result 为 null 表示广告没有变化
                if (result != null) {
                    for (SimpleCallback callback : new ArrayList<SimpleCallback>(listeners)) {
                        callback.onFinished();
                    }
                    AdOnlineSettings.getInstance().onSuccess(requestCode, result, bypass);
                }
                if (l != null) {
                    l.onSuccess(requestCode, result, bypass);
                }
            }

            @Override
            public boolean onError(int requestCode, Object result, Object bypass) {
                return l != null && l.onError(requestCode, result, bypass);
            }
        }, test, lastTime);
        lastRequestTime = System.currentTimeMillis();
    }

    public HashMap<String, ArrayList<AdItem>> getAdItemMap() {
        return adItemMap;
    }

    public void setAdItemMap(HashMap<String, ArrayList<AdItem>> adItemMap) {
        this.adItemMap = adItemMap;
        // 另一版本的广告表（AdOnlineSettings）用同一份配置
        AdOnlineSettings.getInstance().setAdMap(adItemMap);
    }

    /**
     * 当前版本不在黑名单里时为 true，即可以展示广告
     */
    public boolean isUrlMismatch() {
        return TextUtils.isEmpty(currentUrl) || !currentUrl.contains(SysInfo.versionName);
    }

    public void addListener(SimpleCallback callback) {
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeListener(SimpleCallback callback) {
        listeners.remove(callback);
    }
}
