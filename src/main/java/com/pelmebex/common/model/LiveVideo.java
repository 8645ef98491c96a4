/*
 * Mutable holder for one live-video record, filled field by field through setters by the loaders
 * that parse live-video responses; id and lottery have setters only, with no getter.
 */
package com.pelmebex.common.model;

public class LiveVideo {
    private int id;
    private String issue;
    private String lottery;
    private int openTime;
    private String url;
    /**
     * False by default; the single-video loader sets it only when the response has a "live" field.
     */
    private boolean live;

    public boolean getLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public void setLottery(String lottery) {
        this.lottery = lottery;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    public int getOpenTime() {
        return openTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
