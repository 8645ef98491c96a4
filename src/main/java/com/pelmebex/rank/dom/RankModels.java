package com.pelmebex.rank.dom;

public class RankModels {
    public static class ScoreRecord implements Comparable {
        public String tag;
        public String name;
        public int draws;
        public int losses;
        public int position;
        public int points;
        public int ranking;
        public int wins;

        // Sorts by points, highest first
        @Override
        public int compareTo(Object o) {
            // Subtraction-based compare: for example, points 90 against 70 gives -20, so 90 sorts
            // first. Extreme values near the int limits would overflow.
            return ((ScoreRecord) o).points - this.points;
        }
    }

    public static class RankRecord implements Comparable {
        public String id;
        public String time;
        public String nickName;
        public String avatar;
        public int score;
        public int rank;

        @Override
        public int compareTo(Object o) {
            // Every RankRecord compares as equal, so a sort keeps their existing order.
            return 0;
        }
    }
}
