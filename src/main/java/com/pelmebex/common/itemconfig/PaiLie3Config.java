package com.pelmebex.common.itemconfig;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

/**
 * Pailie 3 rows: recommend, pick and trend.
 */
public class PaiLie3Config extends BaseItemConfig {

    @Override
    public ArrayList<ItemConfig> getItems() {
        return listOf(recommend(), pick(), trend());
    }
}
