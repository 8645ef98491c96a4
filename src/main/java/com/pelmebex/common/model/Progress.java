package com.pelmebex.common.model;

/**
 * Coins and package state: current = coins, total = favourites, detail = the package.
 */
public class Progress {
    private int current;
    private int total;
    private ProgressDetail detail;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public ProgressDetail getDetail() {
        return detail;
    }

    public void setDetail(ProgressDetail detail) {
        this.detail = detail;
    }

    /**
     * note = minutes left, step = 1 when opened, title = lottery name.
     */
    public static class ProgressDetail {
        private String note;
        private int step;
        private String title;

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
