package com.pelmebex.advertisement.inserter;

import com.pelmebex.common.ads.AdManager;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯流插入广点通原生广告：每页在中间插入一条，依次轮换已加载的广告
 */
public class AdInsertHelperB {

    private static final AdInsertHelperB instance = new AdInsertHelperB();

    private int next;

    public static AdInsertHelperB getInstance() {
        return instance;
    }

    /**
     * count 为刚加到 items 末尾的一页的条数
     */
    @SuppressWarnings("unchecked")
    public void insertAds(ArrayList items, int count) {
        List<NativeMediaADData> ads = AdManager.getInstance().getNativeAds();
        if (ads.isEmpty() || count <= 0) {
            return;
        }
        int pageStart = items.size() - count;
        items.add(pageStart + count / 2, ads.get(next++ % ads.size()));
    }
}
