/*
 * An expert's tip: who wrote it, its date and its text.
 */
package com.pelmebex.rank.dom;

public class ExpertTip {
    public String name;
    public String date;
    public String content;
}
