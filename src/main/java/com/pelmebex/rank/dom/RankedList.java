/*
 * A ranked list of entries, together with the coded sort it uses.
 */
package com.pelmebex.rank.dom;

import java.util.ArrayList;

public class RankedList {
    public CodedEntry sort;
    public ArrayList<RankEntry> entries;
}
