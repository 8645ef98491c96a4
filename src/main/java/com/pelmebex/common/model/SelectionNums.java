/*
 * Serializable model of a number game's selection layout: a game name, readme and issue, plus a
 * list of TypeBean play types, each holding ColumnBean columns.
 * NumberLibraryManager.convertSelection finds a game by its name and a type by its style. It then
 * reads each column's ball and tuo values to split a selection string and group its numbers.
 */
package com.pelmebex.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 选号视图--》对应接口返回的数据解析
 */
public class SelectionNums implements Serializable {

    /**
     * Compared with the play name in NumberLibraryManager.convertSelection to find the game.
     */
    private String name;
    private String readme;
    private String issue;
    /**
     * Play types in config order; convertSelection also reads the entry at index 1 to decide
     * whether the groups get brackets.
     */
    private List<TypeBean> type;

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReadme() {
        return readme;
    }

    public void setReadme(String readme) {
        this.readme = readme;
    }

    public List<TypeBean> getType() {
        return type;
    }

    public void setType(List<TypeBean> type) {
        this.type = type;
    }

    /**
     * Alias of getType; both getter and setter pairs read and write the same type field.
     */
    public List<TypeBean> getTypes() {
        return type;
    }

    public void setTypes(List<TypeBean> types) {
        this.type = types;
    }

    @Override
    public String toString() {
        return "SelectionNums{" +
                "name='" + name + '\'' +
                ", readme='" + readme + '\'' +
                ", issue='" + issue + '\'' +
                ", type=" + type +
                '}';
    }

    public static class TypeBean implements Serializable {

        private String name;
        /**
         * Compared with playStyle in convertSelection to pick this type.
         */
        private String style;
        private String count;
        private String defaultCount;
        private String shake;
        /**
         * One entry per number group; splitNumbers checks its first split against this list's size
         * and, on a mismatch, splits down to single numbers instead.
         */
        private List<ColumnBean> column;
        private List<Object> subSelectBean;
        private String select_type;
        private String select_sub_type;
        private String play_mode;
        private String desc_name;
        private String desc_money;
        private String method;
        private boolean isSelected; // default false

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

        public void setCount(String count) {
            this.count = count;
        }

        public void setDefaultCount(String defaultCount) {
            this.defaultCount = defaultCount;
        }

        public List<ColumnBean> getColumn() {
            return column;
        }

        public void setColumn(List<ColumnBean> column) {
            this.column = column;
        }

        /**
         * Alias of getColumn over the same column field.
         */
        public List<ColumnBean> getColumns() {
            return column;
        }

        public void setColumns(List<ColumnBean> columns) {
            this.column = columns;
        }

        public String getShake() {
            return shake;
        }

        public void setShake(String shake) {
            this.shake = shake;
        }

        @Override
        public String toString() {
            // Prints only the first six fields, from name through column.
            return "TypeBean{" +
                    "name='" + name + '\'' +
                    ", style='" + style + '\'' +
                    ", count='" + count + '\'' +
                    ", defaultCount='" + defaultCount + '\'' +
                    ", shake='" + shake + '\'' +
                    ", column=" + column +
                    '}';
        }

        public static class ColumnBean implements Serializable {

            private String name;
            private String range;
            private String limit;
            /**
             * A value of "blue" ends the front zone in countFrontColumns; that column and every
             * later one count as back-zone columns.
             */
            private String ball;
            private String error;
            private String tips;
            private String dan;
            /**
             * When non-empty, convertSelection joins this column's numbers onto the previous
             * column's with a comma, and countFrontColumns does not count this column.
             */
            private String tuo;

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

            public void setError(String error) {
                this.error = error;
            }

            public String getTips() {
                return tips;
            }

            public void setTips(String tips) {
                this.tips = tips;
            }

            public String getDan() {
                return dan;
            }

            public void setDan(String dan) {
                this.dan = dan;
            }

            public String getTuo() {
                return tuo;
            }

            public void setTuo(String tuo) {
                this.tuo = tuo;
            }
        }
    }
}
