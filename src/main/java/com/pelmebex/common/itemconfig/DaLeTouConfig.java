package com.pelmebex.common.itemconfig;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

/**
 * Daletou rows: recommend, pick, trend and news.
 */
public class DaLeTouConfig extends BaseItemConfig {

    @Override
    public ArrayList<ItemConfig> getItems() {
        return listOf(recommend(), pick(), trend(), news());
    }
}
