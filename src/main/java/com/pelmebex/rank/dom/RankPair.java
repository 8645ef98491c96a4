package com.pelmebex.rank.dom;

/**
 * Two ranked lists plus an overall count.
 */
public class RankPair {
    public RankedList winners;
    public RankedList losers;
    public int total;
}
