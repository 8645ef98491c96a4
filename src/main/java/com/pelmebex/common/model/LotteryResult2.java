package com.pelmebex.common.model;

/**
 * One message-centre entry: count = id, name = content, note = type, pages = state, subtitle = url, total = read flag; tip = sender, bonus = the post, period = the comment.
 */
public class LotteryResult2 {
    private int count;
    private String name;
    private String title;
    private String note;
    private int pages;
    private String subtitle;
    private long timestamp;
    private int total;
    private ResultTip tip;
    private ResultBonus bonus;
    private ResultPeriod period;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public int getPages() {
        return pages;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public ResultTip getTip() {
        return tip;
    }

    public void setTip(ResultTip tip) {
        this.tip = tip;
    }

    public ResultBonus getBonus() {
        return bonus;
    }

    public void setBonus(ResultBonus bonus) {
        this.bonus = bonus;
    }

    public ResultPeriod getPeriod() {
        return period;
    }

    public void setPeriod(ResultPeriod period) {
        this.period = period;
    }

    /**
     * The post a message is about: rate = state, sort = comment count, label = content, flags = post id.
     */
    public static class ResultBonus {
        private int rate;
        private int sort;
        private int minValue;
        private int maxValue;
        private long amount;
        private int ratio;
        private String label;
        private int flags;
        private ResultTip tip;

        public void setRate(int rate) {
            this.rate = rate;
        }

        public int getState() {
            return rate;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setMinValue(int minValue) {
            this.minValue = minValue;
        }

        public void setMaxValue(int maxValue) {
            this.maxValue = maxValue;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }

        public void setRatio(int ratio) {
            this.ratio = ratio;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getContent() {
            return label;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getMsgId() {
            return flags;
        }

        public void setTip(ResultTip tip) {
            this.tip = tip;
        }

        public ResultTip getTip() {
            return tip;
        }
    }

    /**
     * The comment a message is about: status = comment id, label = content, index = post id, id = replied comment id, tip = commenter, detail = the comment replied to.
     */
    public static class ResultPeriod {
        private int status;
        private String label;
        private int index;
        private long startTime;
        private int id;
        private ResultTip tip;
        private PeriodDetail detail;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public ResultTip getTip() {
            return tip;
        }

        public void setTip(ResultTip tip) {
            this.tip = tip;
        }

        public PeriodDetail getDetail() {
            return detail;
        }

        public void setDetail(PeriodDetail detail) {
            this.detail = detail;
        }

        /**
         * The comment replied to: label = content, tip = its author.
         */
        public static class PeriodDetail {
            private int level;
            private String label;
            private int count;
            private long time;
            private int code;
            private ResultTip tip;

            public void setLevel(int level) {
                this.level = level;
            }

            public void setLabel(String label) {
                this.label = label;
            }

            public String getContent() {
                return label;
            }

            public void setCount(int count) {
                this.count = count;
            }

            public void setTime(long time) {
                this.time = time;
            }

            public void setCode(int code) {
                this.code = code;
            }

            public void setTip(ResultTip tip) {
                this.tip = tip;
            }

            public ResultTip getAuthor() {
                return tip;
            }
        }
    }

    /**
     * A user: hint = icon, rank = user id, text = name, level = v tag (1 = verified), time = create time.
     */
    public static class ResultTip {
        private long time;
        private String hint;
        private int rank;
        private String text;
        private int level;

        public void setTime(long time) {
            this.time = time;
        }

        public String getHint() {
            return hint;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
