package com.pelmebex.common.model;

import java.util.List;

/**
 * Plain bean with no validation; the list setters store the caller's list reference, so changes
 * the caller makes later show through the getters.
 */
public class Wager {
    private boolean enabled;
    private long timestamp;
    private List<Integer> ids;
    private List<Item> items;
    private List<String> tags;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public List<Integer> getIds() { return ids; }
    public void setIds(List<Integer> ids) { this.ids = ids; }

    public List<Item> getItems() { return items; }
    public void setItems(List<Item> items) { this.items = items; }

    public List<String> getTags() { return tags; }
    public void setTags(List<String> tags) { this.tags = tags; }

    /**
     * One entry of the wager; id, amount and name are set independently and nothing checks them
     * against each other.
     */
    public static class Item {
        private int id;
        private int amount;
        private String name;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }

        public int getAmount() {return amount;}
        public void setAmount(int amount) {this.amount = amount; }

        public String getName() {return name;}
        public void setName(String name) {this.name = name; }
    }
}
