package com.pelmebex.common.model;

import com.pelmebex.core.domain.UserInfo;

/**
 * One comment: section 0 = hot, 1 = ordinary; owner = author, replyTo = the comment replied to.
 */
public class Ticket {
    private int section;
    private String content;
    private int id;
    private int messageId;
    private long publishTime;
    private int replyToCommentId;
    private int likeCount;
    private UserInfo owner;
    private TicketDetail replyTo;

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public UserInfo getOwner() {
        return owner;
    }

    public void setOwner(UserInfo owner) {
        this.owner = owner;
    }

    public TicketDetail getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(TicketDetail replyTo) {
        this.replyTo = replyTo;
    }

    /**
     * The comment replied to: id 0 means deleted; owner = its author.
     */
    public static class TicketDetail {
        private int id;
        private String content;
        private int messageId;
        private long publishTime;
        private int replyToCommentId;
        private int thumbUpCount;
        private int state;
        private UserInfo owner;

        public int getId() {
            return id;
        }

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

        public void setThumbUpCount(int thumbUpCount) {
            this.thumbUpCount = thumbUpCount;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setOwner(UserInfo owner) {
            this.owner = owner;
        }

        public UserInfo getUser() {
            return owner;
        }
    }
}
