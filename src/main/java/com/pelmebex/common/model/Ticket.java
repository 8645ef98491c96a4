package com.pelmebex.common.model;

import com.pelmebex.core.domain.UserInfo;

/**
 * One comment: price 0 = hot, 1 = ordinary; kind = comment id, rank = post id, count = replied comment id, bonus = like count, owner = author, detail = the comment replied to.
 */
public class Ticket {
    private int price;
    private String title;
    private int kind;
    private int rank;
    private long endTime;
    private int count;
    private int bonus;
    private UserInfo owner;
    private TicketDetail detail;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getBonus() {
        return bonus;
    }

    public UserInfo getOwner() {
        return owner;
    }

    public void setOwner(UserInfo owner) {
        this.owner = owner;
    }

    public TicketDetail getDetail() {
        return detail;
    }

    public void setDetail(TicketDetail detail) {
        this.detail = detail;
    }

    /**
     * The comment replied to: status = its id (0 = deleted), remark = content, owner = its author.
     */
    public static class TicketDetail {
        private int status;
        private String remark;
        private int level;
        private long startTime;
        private int id;
        private int rank;
        private int score;
        private UserInfo owner;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getContent() {
            return remark;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public void setOwner(UserInfo owner) {
            this.owner = owner;
        }

        public UserInfo getUser() {
            return owner;
        }
    }
}
