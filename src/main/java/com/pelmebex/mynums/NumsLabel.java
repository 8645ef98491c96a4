/*
 * Holds one text string; the constructor replaces the empty default.
 */
package com.pelmebex.mynums;

public class NumsLabel {
    public String text = "";

    public NumsLabel(String text) {
        this.text = text;
    }
}
