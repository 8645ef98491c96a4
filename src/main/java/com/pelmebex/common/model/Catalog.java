package com.pelmebex.common.model;

import java.util.ArrayList;

/**
 * One game of the built-in bet config: its lottery key ("name") and its play styles.
 */
public class Catalog {
    private String lotteryKey;
    private ArrayList<CatalogItem> items;

    public String getLotteryKey() {
        return lotteryKey;
    }

    public void setLotteryKey(String lotteryKey) {
        this.lotteryKey = lotteryKey;
    }

    public ArrayList<CatalogItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<CatalogItem> items) {
        this.items = items;
    }

    /**
     * A play style: description is read from "title" and drawWeekdays from "amount"; children = its
     * number columns.
     */
    public static class CatalogItem {
        private String name;
        private String style;
        private String description;
        private String drawWeekdays;
        private ArrayList<CatalogEntry> children;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDrawWeekdays() {
            return drawWeekdays;
        }

        public void setDrawWeekdays(String drawWeekdays) {
            this.drawWeekdays = drawWeekdays;
        }

        public ArrayList<CatalogEntry> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<CatalogEntry> children) {
            this.children = children;
        }

        /**
         * A number column, with each field read from the key of the same name.
         */
        public static class CatalogEntry {
            private String name;
            private String range;
            private String limit;
            private String ball;
            private String error;
            private String tips;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getRange() {
                return range;
            }

            public void setRange(String range) {
                this.range = range;
            }

            public String getLimit() {
                return limit;
            }

            public void setLimit(String limit) {
                this.limit = limit;
            }

            public String getBall() {
                return ball;
            }

            public void setBall(String ball) {
                this.ball = ball;
            }

            public String getError() {
                return error;
            }

            public void setError(String error) {
                this.error = error;
            }

            public String getTips() {
                return tips;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }
        }
    }
}
