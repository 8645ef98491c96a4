package com.pelmebex.advertisement;

import com.pelmebex.common.ads.AdItem;

import java.util.ArrayList;

/**
 * 广告位的广告来源码：取该广告位最后一条配置的 type（10000 无广告，10001 自有广告，10005 广点通原生广告），没有配置时为 0
 */
public class AdManager {

    public static int getAdType(AdOnlineSettings.ADTypeEnum typeEnum) {
        ArrayList<AdItem> items = AdOnlineSettings.getInstance().getAdsByType(typeEnum, null);
        if (items == null || items.isEmpty()) {
            return 0;
        }
        String type = items.get(items.size() - 1).type;
        return type != null && type.matches("\\d+") ? Integer.parseInt(type) : 0;
    }
}
