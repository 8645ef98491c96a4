/*
 * Pairs a draw summary with a draw count as a plain mutable holder. Nothing here parses, validates
 * or serializes the values, so callers fill it through setters.
 */
package com.pelmebex.common.model;

public class LotteryDrawResult {

    /**
     * Null until setSummary is called, so getSummary returns null on a fresh instance.
     */
    private DrawSummary summary;
    private int         drawCount;

    public DrawSummary getSummary() {
        return summary;
    }

    public void setSummary(DrawSummary summary) {
        this.summary = summary;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public void setDrawCount(int drawCount) {
        this.drawCount = drawCount;
    }

    /**
     * Summary of one draw: date, total, issue, prize, remark and winning number. total is an int
     * and the rest are strings; every field starts null or 0.
     */
    public static class DrawSummary {
        private String date;
        private int    total;
        private String issue;
        private String prize;
        private String remark;
        private String winNumber;

        public String getWinNumber() {
            return winNumber;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getIssue() {
            return issue;
        }

        public void setIssue(String issue) {
            this.issue = issue;
        }

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setWinNumber(String winNumber) {
            this.winNumber = winNumber;
        }
    }
}
