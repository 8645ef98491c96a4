/*
 * One home-page row pairing ranked lists, with a total count and a view type.
 */
package com.pelmebex.rank.dom;

public class RankPair {
    public RankedList winners;
    public RankedList losers;
    public int total;
    // 排行首页一行：viewType 0 为左右两个分类，1 为横幅
    public int viewType;
    public RankedList left;
    public RankedList right;
}
