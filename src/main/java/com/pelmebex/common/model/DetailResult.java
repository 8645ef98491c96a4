package com.pelmebex.common.model;

/**
 * Comment info of a post: count, post id, id of the last comment loaded, and whether commenting is
 * closed.
 */
public class DetailResult {
    private int commentCount;
    private String msgId;
    private String lastCommentId;
    private boolean commentsClosed;

    public int getCommentCount() {
        return commentCount;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getLastCommentId() {
        return lastCommentId;
    }

    public boolean isCommentsClosed() {
        return commentsClosed;
    }

    public DetailResult(int commentCount, String msgId, String lastCommentId, boolean commentsClosed) {
        this.commentCount = commentCount;
        this.msgId = msgId;
        this.lastCommentId = lastCommentId;
        this.commentsClosed = commentsClosed;
    }
}
