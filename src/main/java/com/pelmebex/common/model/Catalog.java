package com.pelmebex.common.model;

import java.util.ArrayList;

/**
 * One game of the built-in bet config: title = game name, items = its play styles.
 */
public class Catalog {
    private String title;
    private ArrayList<CatalogItem> items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<CatalogItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<CatalogItem> items) {
        this.items = items;
    }

    /**
     * A play style: name, subtitle = style, code = title, image = amount; children = its number columns.
     */
    public static class CatalogItem {
        private String name;
        private String subtitle;
        private String code;
        private String image;
        private ArrayList<CatalogEntry> children;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public ArrayList<CatalogEntry> getChildren() {
            return children;
        }

        public void setChildren(ArrayList<CatalogEntry> children) {
            this.children = children;
        }

        /**
         * A number column: label = name, value = range, key = limit, hint = ball, extra = error, tip = tips.
         */
        public static class CatalogEntry {
            private String label;
            private String value;
            private String key;
            private String hint;
            private String extra;
            private String tip;

            public String getLabel() {
                return label;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getKey() {
                return key;
            }

            public void setKey(String key) {
                this.key = key;
            }

            public String getHint() {
                return hint;
            }

            public void setHint(String hint) {
                this.hint = hint;
            }

            public String getExtra() {
                return extra;
            }

            public void setExtra(String extra) {
                this.extra = extra;
            }

            public String getTip() {
                return tip;
            }

            public void setTip(String tip) {
                this.tip = tip;
            }
        }
    }
}
