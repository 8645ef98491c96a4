package com.pelmebex.common.itemconfig;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

/**
 * The feature buttons one kind of lottery row shows on the home list. Types: 1 recommend,
 * 2 pick, 3 news, 4 tools, 5 trend.
 */
public abstract class BaseItemConfig {

    public abstract ArrayList<ItemConfig> getItems();

    protected static ItemConfig recommend() {
        return new ItemConfig(1, "号码推荐", AppResources.DrawableRes.icon_haomatuijian);
    }

    protected static ItemConfig pick() {
        return new ItemConfig(2, "选号", AppResources.DrawableRes.icon_xuanhaoguolv);
    }

    protected static ItemConfig news() {
        return new ItemConfig(3, "资讯技巧", AppResources.DrawableRes.icon_news);
    }

    protected static ItemConfig tools() {
        return new ItemConfig(4, "工具箱", AppResources.DrawableRes.icon_toolbox);
    }

    protected static ItemConfig trend() {
        return new ItemConfig(5, "走势图", AppResources.DrawableRes.icon_trend);
    }

    protected static ArrayList<ItemConfig> listOf(ItemConfig... items) {
        ArrayList<ItemConfig> list = new ArrayList<ItemConfig>();
        for (ItemConfig item : items) {
            list.add(item);
        }
        return list;
    }
}
