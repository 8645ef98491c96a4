/*
 * Holds a named list of counted items, where each CountItem pairs a name with an integer count,
 * and renders both for logging through toString.
 */
package com.pelmebex.core.domain;

import java.util.List;

public class LotteryCountInfo {

    /**
     * Written only through setName; nothing here reads it except toString.
     */
    private String name;

    private List<CountItem> items;

    public void setName(String name) {
        this.name = name;
    }


    public List<CountItem> getItems() {
        return items;
    }

    public void setItems(List<CountItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "LotteryCountInfoBean{" +
                "name='" + name + '\'' +
                ", data=" + items +
                '}';
    }

    public static class CountItem {
        private int count;
        private String name;
        public int getCount() {
            return count;
        }
        public void setCount(int count) {
            this.count = count;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        @Override
        public String toString() {
            return "DataBean{" +
                    "data=" + count +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
