package com.pelmebex.rank.dom;

/**
 * One expert shown in a rank landing section: name, avatar and a short line (recommendation or
 * upload age).
 */
public class RankSectionItem {
    public String name;
    public String icon;
    public String message;
}
