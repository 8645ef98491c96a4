package com.pelmebex.common.itemconfig;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

/**
 * Fucai 3D rows: recommend, pick, trend and news.
 */
public class FuCai3DConfig extends BaseItemConfig {

    @Override
    public ArrayList<ItemConfig> getItems() {
        return listOf(recommend(), pick(), trend(), news());
    }
}
