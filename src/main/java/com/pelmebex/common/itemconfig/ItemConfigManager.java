package com.pelmebex.common.itemconfig;

import com.pelmebex.core.util.ItemConfig;

import java.util.ArrayList;

/**
 * Collects the buttons of the configs applied to it, in the order applied; a button type that is
 * already there is not added twice.
 */
public class ItemConfigManager {
    private final ArrayList<ItemConfig> items = new ArrayList<ItemConfig>();

    public void applyConfig(BaseItemConfig config) {
        for (ItemConfig item : config.getItems()) {
            if (indexOfType(item.type) == -1) {
                items.add(item);
            }
        }
    }

    /**
     * The buttons for the row of the lottery with this code; the configs applied decide them.
     */
    public ArrayList<ItemConfig> getConfigs(String code) {
        return new ArrayList<ItemConfig>(items);
    }

    private int indexOfType(int type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }
}
