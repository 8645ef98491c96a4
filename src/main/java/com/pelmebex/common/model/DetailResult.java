package com.pelmebex.common.model;

/**
 * Comment info of a post: count, post id, id of the last comment loaded, and whether commenting is allowed.
 */
public class DetailResult {
    private int commentCount;
    private String msgId;
    private String lastCommentId;
    private boolean allLoaded;

    public int getCommentCount() {
        return commentCount;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getLastCommentId() {
        return lastCommentId;
    }

    public boolean isAllLoaded() {
        return allLoaded;
    }

    public DetailResult(int commentCount, String msgId, String lastCommentId, boolean allLoaded) {
        this.commentCount = commentCount;
        this.msgId = msgId;
        this.lastCommentId = lastCommentId;
        this.allLoaded = allLoaded;
    }
}
