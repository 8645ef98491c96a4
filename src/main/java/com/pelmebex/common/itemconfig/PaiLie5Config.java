package com.pelmebex.common.itemconfig;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

/**
 * Pailie 5 rows: recommend, pick and trend.
 */
public class PaiLie5Config extends BaseItemConfig {

    @Override
    public ArrayList<ItemConfig> getItems() {
        return listOf(recommend(), pick(), trend());
    }
}
