package com.pelmebex.common.ads;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.pelmebex.common.fragment.more.AdListener;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.util.AppUtil;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方广告（广点通闪屏/原生、百度闪屏）的 id，社区信息流里的广告（广点通原生广告或自有广告）和首页弹窗广告
 */
public class AdManager implements NativeMediaAD.NativeMediaADListener {

    private static final int NATIVE_AD_COUNT = 5;

    private static AdManager instance;

    private NativeMediaAD nativeMediaAD;
    private RecyclerView recyclerView;
    private AdListener adListener;
    // 信息流插入广点通原生广告
    private boolean loading;
    // 信息流插入自有广告
    private boolean enabled;
    private List<NativeMediaADData> nativeAds = new ArrayList<NativeMediaADData>();
    private int nextNativeAd;
    private ArrayList<AdItem> feedAds = new ArrayList<AdItem>();

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    private AdManager() {
    }

    public static String getSplashAppKey(Context context) {
        return AppUtil.getMetaDataString(context, "GDT_APP_ID", "");
    }

    public static String getSplashPosId(Context context) {
        return AppUtil.getMetaDataString(context, "GDT_SPLASH_POS_ID", "");
    }

    public static String getBaiduPlaceId(Context context) {
        return AppUtil.getMetaDataString(context, "BAIDU_SPLASH_PLACE_ID", "");
    }

    private static String getNativePosId(Context context) {
        return AppUtil.getMetaDataString(context, "GDT_NATIVE_POS_ID", "");
    }

    public static boolean hasSplashAppKey(Context context) {
        return !TextUtils.isEmpty(getSplashAppKey(context)) && !TextUtils.isEmpty(getSplashPosId(context));
    }

    public static boolean hasBaiduPlaceId(Context context) {
        return !TextUtils.isEmpty(getBaiduPlaceId(context));
    }

    public static boolean hasSocialAds(Context context) {
        return !TextUtils.isEmpty(getSplashAppKey(context)) && !TextUtils.isEmpty(getNativePosId(context));
    }

    /**
     * 用这个页面创建广点通原生广告的加载器
     */
    public void setContext(Context context) {
        nativeMediaAD = new NativeMediaAD(context, getSplashAppKey(context), getNativePosId(context), this);
    }

    public void refreshAds() {
        if (nativeMediaAD != null) {
            nativeMediaAD.loadAD(NATIVE_AD_COUNT);
        }
    }

    /**
     * 取广告配置里信息流（information_flow）的自有广告
     */
    public void requestAdConfig() {
        feedAds.clear();
        ArrayList<AdItem> items = AdConfigManager.getInstance().getAdItemMap().get("information_flow");
        if (items != null) {
            feedAds.addAll(items);
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<NativeMediaADData> getNativeAds() {
        return nativeAds;
    }

    public void clearNativeAds() {
        nativeAds.clear();
        nextNativeAd = 0;
    }

    public void clearFeedAds() {
        feedAds.clear();
    }

    /**
     * 每页在信息流广告位配置的位置插入一条原生广告，依次轮换已加载的广告
     */
    @SuppressWarnings("unchecked")
    public void insertNativeAds(ArrayList<LiveMsg> list) {
        if (nativeAds.isEmpty()) {
            return;
        }
        int position = getFeedPosition();
        if (position >= 0 && position <= list.size()) {
            ((List) list).add(position, nativeAds.get(nextNativeAd++ % nativeAds.size()));
        }
    }

    /**
     * 按各条自有广告的 position 插入信息流
     */
    @SuppressWarnings("unchecked")
    public void insertFeedAds(ArrayList<LiveMsg> list) {
        for (AdItem item : feedAds) {
            if (item.position >= 0 && item.position <= list.size()) {
                ((List) list).add(item.position, item);
            }
        }
    }

    private int getFeedPosition() {
        ArrayList<AdItem> items = AdConfigManager.getInstance().getAdItemMap().get("information_flow");
        return items != null && items.size() > 0 ? items.get(items.size() - 1).position : -1;
    }

    /**
     * 首页弹窗广告（pop_ads），取最后一条
     */
    public void showPopAd(Activity activity) {
        ArrayList<AdItem> items = AdConfigManager.getInstance().getAdItemMap().get("pop_ads");
        if (items != null && items.size() > 0 && AdConfigManager.getInstance().isUrlMismatch()) {
            DialogHelper.showAdDialog(activity, items.get(items.size() - 1));
        }
    }

    @Override
    public void onADLoaded(List<NativeMediaADData> list) {
        nativeAds.clear();
        nextNativeAd = 0;
        if (list != null) {
            nativeAds.addAll(list);
            for (NativeMediaADData ad : list) {
                if (adListener != null) {
                    adListener.onAdLoaded(ad);
                }
            }
        }
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onNoAD(AdError adError) {
    }
}
