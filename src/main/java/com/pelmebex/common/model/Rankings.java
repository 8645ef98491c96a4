package com.pelmebex.common.model;

import java.util.ArrayList;

/**
 * Miss values grouped by ball kind, with the response status.
 */
public class Rankings {
    private int status;
    private ArrayList<RankGroup> groups;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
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
         * One issue row: its issue, its result and its miss counts.
         */
        public static class RankRow {
            private String issue;
            private String result;
            private int[] values;

            public String getIssue() {
                return issue;
            }

            public void setIssue(String issue) {
                this.issue = issue;
            }

            public String getResult() {
                return result;
            }

            public void setResult(String result) {
                this.result = result;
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
