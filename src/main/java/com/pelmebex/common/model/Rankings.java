package com.pelmebex.common.model;

import java.util.ArrayList;

/**
 * Miss values grouped by ball kind; total holds the response status.
 */
public class Rankings {
    private int total;
    private ArrayList<RankGroup> groups;

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<RankGroup> getGroups() {
        return groups;
    }

    public void setGroups(ArrayList<RankGroup> groups) {
        this.groups = groups;
    }

    /**
     * One group ("红球", "蓝球", ...) with its rows.
     */
    public static class RankGroup {
        private String name;
        private ArrayList<RankRow> entries;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ArrayList<RankRow> getEntries() {
            return entries;
        }

        public void setEntries(ArrayList<RankRow> entries) {
            this.entries = entries;
        }

        /**
         * One issue row: title = issue, subtitle = result, values = miss counts.
         */
        public static class RankRow {
            private String title;
            private String subtitle;
            private int[] values;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
            }

            public int[] getValues() {
                return values;
            }

            public void setValues(int[] values) {
                this.values = values;
            }
        }
    }
}
