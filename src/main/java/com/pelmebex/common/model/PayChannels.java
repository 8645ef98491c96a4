package com.pelmebex.common.model;

import java.util.List;
import java.util.Map;

/**
 * Payment channels by group key, and the order the groups are shown in.
 */
public class PayChannels {
    private Map<String, List<PayChannel>> map;
    private List<String> sort;

    public void setMap(Map<String, List<PayChannel>> map) {
        this.map = map;
    }

    public Map<String, List<PayChannel>> getChannelMap() {
        return map;
    }

    public void setSort(List<String> sort) {
        this.sort = sort;
    }

    public List<String> getGroupOrder() {
        return sort;
    }
}
