package com.pelmebex.common.model;

/**
 * Sign-in result: id = status, rank = points, name/score = next award text and days, info = the day award, extra = attend status.
 */
public class Ranking {
    private int id;
    private int rank;
    private String name;
    private int score;
    private Badge info;
    private Wager extra;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public Badge getInfo() {
        return info;
    }

    public void setInfo(Badge info) {
        this.info = info;
    }

    public Wager getExtra() {
        return extra;
    }

    public void setExtra(Wager extra) {
        this.extra = extra;
    }

    /**
     * The award of the day: text = content, code = days (read back as the award type).
     */
    public static class Badge {
        private String text;
        private int code;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public int getType() {
            return code;
        }
    }
}
