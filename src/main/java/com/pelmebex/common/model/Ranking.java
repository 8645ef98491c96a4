package com.pelmebex.common.model;

/**
 * Sign-in result: the status, the points (jifen), the next award text and days, the day award and
 * the attend status.
 */
public class Ranking {
    private int status;
    private int jifen;
    private String nextAwardContent;
    private int nextAwardDays;
    private Badge award;
    private Wager attendStatus;

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public int getJifen() {
        return jifen;
    }

    public void setJifen(int jifen) {
        this.jifen = jifen;
    }

    public String getNextAwardContent() {
        return nextAwardContent;
    }

    public void setNextAwardContent(String nextAwardContent) {
        this.nextAwardContent = nextAwardContent;
    }

    public int getNextAwardDays() {
        return nextAwardDays;
    }

    public void setNextAwardDays(int nextAwardDays) {
        this.nextAwardDays = nextAwardDays;
    }

    public Badge getAward() {
        return award;
    }

    public void setAward(Badge award) {
        this.award = award;
    }

    public Wager getAttendStatus() {
        return attendStatus;
    }

    public void setAttendStatus(Wager attendStatus) {
        this.attendStatus = attendStatus;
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
