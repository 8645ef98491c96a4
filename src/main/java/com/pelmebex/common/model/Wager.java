/*
 * Plain holder for an attendance-style record: an attended flag, a timestamp, integer dates, award
 * items and instruction strings. The list setters keep the reference they are given and the
 * getters hand that same reference back, so a caller that changes a returned list changes this
 * object's list.
 */
package com.pelmebex.common.model;

import java.util.List;

public class Wager {
    private boolean attended;
    private long timestamp;
    /**
     * dates, items and instructions stay null until their setters run; no empty lists are created
     * by default.
     */
    private List<Integer> dates;
    private List<Item> items;
    private List<String> instructions;

    public boolean getAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public List<Integer> getDates() { return dates; }
    public void setDates(List<Integer> dates) { this.dates = dates; }

    public List<Item> getItems() { return items; }
    public void setItems(List<Item> items) { this.items = items; }

    public List<String> getInstructions() { return instructions; }
    public void setInstructions(List<String> instructions) { this.instructions = instructions; }

    /**
     * One entry of the award list; hasGot, days and award are set independently and nothing checks
     * them against each other.
     */
    public static class Item {
        private int hasGot;
        private int days;
        private String award;

        public int getHasGot() { return hasGot; }
        public void setHasGot(int hasGot) { this.hasGot = hasGot; }

        public int getDays() {return days;}
        public void setDays(int days) {this.days = days; }

        public String getAward() {return award;}
        public void setAward(String award) {this.award = award; }
    }
}
