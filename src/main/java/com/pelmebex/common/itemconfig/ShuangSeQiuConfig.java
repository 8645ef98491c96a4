package com.pelmebex.common.itemconfig;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

/**
 * Double colour ball rows: recommend, pick, trend, news and tools.
 */
public class ShuangSeQiuConfig extends BaseItemConfig {

    @Override
    public ArrayList<ItemConfig> getItems() {
        return listOf(recommend(), pick(), trend(), news(), tools());
    }
}
