/*
 * A rank tab or link with title, target URL and image; fields default to empty strings, zero and
 * unselected, so each constructor sets only some of them.
 */
package com.pelmebex.rank.dom;

public class RankInfo {
    public String title = "";
    public String turnUrl = "";
    public String imageUrl = "";
    public int count = 0;
    public boolean selected = false;
    public String remark = "";

    public RankInfo() {
    }

    public RankInfo(String title, String turnUrl, String imageUrl) {
        this.title = title;
        this.turnUrl = turnUrl;
        this.imageUrl = imageUrl;
    }

    public RankInfo(String title, String turnUrl, String imageUrl, boolean selected) {
        this.title = title;
        this.turnUrl = turnUrl;
        this.imageUrl = imageUrl;
        this.selected = selected;
    }
}
