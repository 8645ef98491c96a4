package com.pelmebex.advertisement.inserter;

import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.common.ads.AdItem;

import java.util.ArrayList;

/**
 * 资讯流插入自有广告：按每条广告的 position 插入刚加载的一页中
 */
public class AdInsertHelperC {

    private static final AdInsertHelperC instance = new AdInsertHelperC();

    public static AdInsertHelperC getInstance() {
        return instance;
    }

    /**
     * count 为刚加到 items 末尾的一页的条数
     */
    @SuppressWarnings("unchecked")
    public void insertAds(ArrayList items, int count) {
        ArrayList<AdItem> ads = AdOnlineSettings.getInstance().getAdsByType(AdOnlineSettings.ADTypeEnum.INFORMATION_FLOW, null);
        if (ads == null) {
            return;
        }
        int pageStart = items.size() - count;
        for (AdItem ad : ads) {
            if (ad.position >= 0 && ad.position <= count) {
                items.add(pageStart + ad.position, ad);
            }
        }
    }
}
