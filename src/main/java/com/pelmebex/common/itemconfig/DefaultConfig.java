package com.pelmebex.common.itemconfig;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

/**
 * Rows of every other lottery: pick and trend.
 */
public class DefaultConfig extends BaseItemConfig {

    @Override
    public ArrayList<ItemConfig> getItems() {
        return listOf(pick(), trend());
    }
}
