/*
 * Two rank row types grouped as static nested classes: ScoreRecord with per-lottery counts and
 * points, and RankRecord with label and description.
 */
package com.pelmebex.rank.dom;

public class RankModels {
    public static class ScoreRecord implements Comparable {
        public String icon;
        public String name;
        public int userId;
        public int fucai3dCount;
        public int shuangseqiuCount;
        public int points;
        public int vTag;
        public int daletouCount;

        // Sorts by points, highest first
        @Override
        public int compareTo(Object o) {
            // Example: this record has 30 points and the other has 50; 50 - 30 = 20 is positive,
            // so this record sorts after the other.
            return ((ScoreRecord) o).points - this.points;
        }
    }

    public static class RankRecord implements Comparable {
        public String description;
        public String label;
        public String icon;
        public String name;
        public int vTag;
        public int id;

        @Override
        public int compareTo(Object o) {
            return 0;
        }
    }
}
