package com.pelmebex.mynums;

/**
 * Plain value holder; enabled is always false after construction.
 */
public class NumsItem {
    public String text = "";
    public String hint = "";
    public int count = 0;
    public boolean enabled = false;

    public NumsItem(String text, String hint, int count) {
        this.text = text;
        this.hint = hint;
        this.count = count;
    }
}
