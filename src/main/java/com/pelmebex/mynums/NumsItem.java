package com.pelmebex.mynums;

/**
 * Plain value holder; selected is always false after construction.
 */
public class NumsItem {
    public String text = "";
    public String issue = "";
    public int openStatus = 0;
    public boolean selected = false;

    public NumsItem(String text, String issue, int openStatus) {
        this.text = text;
        this.issue = issue;
        this.openStatus = openStatus;
    }
}
