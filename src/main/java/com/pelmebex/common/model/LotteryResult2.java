package com.pelmebex.common.model;

/**
 * One message-centre entry: sender is the act_user, post the message and comment the comment it
 * is about.
 */
public class LotteryResult2 {
    private int id;
    private String content;
    private String title;
    private String type;
    private int state;
    private String url;
    private long createTime;
    private int isRead;
    private ResultTip sender;
    private ResultBonus post;
    private ResultPeriod comment;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getIsRead() {
        return isRead;
    }

    public ResultTip getSender() {
        return sender;
    }

    public void setSender(ResultTip sender) {
        this.sender = sender;
    }

    public ResultBonus getPost() {
        return post;
    }

    public void setPost(ResultBonus post) {
        this.post = post;
    }

    public ResultPeriod getComment() {
        return comment;
    }

    public void setComment(ResultPeriod comment) {
        this.comment = comment;
    }

    /**
     * The post a message is about.
     */
    public static class ResultBonus {
        private int state;
        private int commentCount;
        private int sort;
        private int upTime;
        private long publishTime;
        private int thumbUpCount;
        private String content;
        private int msgId;
        private ResultTip user;

        public void setState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public void setSort(int sort) {
            this.sort = sort;
        }

        public void setUpTime(int upTime) {
            this.upTime = upTime;
        }

        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        public void setThumbUpCount(int thumbUpCount) {
            this.thumbUpCount = thumbUpCount;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public void setMsgId(int msgId) {
            this.msgId = msgId;
        }

        public int getMsgId() {
            return msgId;
        }

        public void setUser(ResultTip user) {
            this.user = user;
        }

        public ResultTip getUser() {
            return user;
        }
    }

    /**
     * The comment a message is about: user is the commenter, replyTo the comment replied to.
     */
    public static class ResultPeriod {
        private int id;
        private String content;
        private int messageId;
        private long publishTime;
        private int replyToCommentId;
        private ResultTip user;
        private PeriodDetail replyTo;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setMessageId(int messageId) {
            this.messageId = messageId;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(long publishTime) {
            this.publishTime = publishTime;
        }

        public void setReplyToCommentId(int replyToCommentId) {
            this.replyToCommentId = replyToCommentId;
        }

        public ResultTip getUser() {
            return user;
        }

        public void setUser(ResultTip user) {
            this.user = user;
        }

        public PeriodDetail getReplyTo() {
            return replyTo;
        }

        public void setReplyTo(PeriodDetail replyTo) {
            this.replyTo = replyTo;
        }

        /**
         * The comment replied to: user is its author.
         */
        public static class PeriodDetail {
            private int id;
            private String content;
            private int messageId;
            private long publishTime;
            private int replyToCommentId;
            private ResultTip user;

            public void setId(int id) {
                this.id = id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getContent() {
                return content;
            }

            public void setMessageId(int messageId) {
                this.messageId = messageId;
            }

            public void setPublishTime(long publishTime) {
                this.publishTime = publishTime;
            }

            public void setReplyToCommentId(int replyToCommentId) {
                this.replyToCommentId = replyToCommentId;
            }

            public void setUser(ResultTip user) {
                this.user = user;
            }

            public ResultTip getUser() {
                return user;
            }
        }
    }

    /**
     * A user: vTag 1 means verified.
     */
    public static class ResultTip {
        private long createTime;
        private String icon;
        private int id;
        private String name;
        private int vTag;

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getVTag() {
            return vTag;
        }

        public void setVTag(int vTag) {
            this.vTag = vTag;
        }
    }
}
