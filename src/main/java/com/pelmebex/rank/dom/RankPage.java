/*
 * Holds a rank page's title, ad image URLs, info tiles, ranked lists and a left and a right
 * section, all non-null from the start.
 */
package com.pelmebex.rank.dom;

import java.util.ArrayList;

public class RankPage {
    public String title = "";
    public ArrayList<String> adImages = new ArrayList<String>(3);
    public ArrayList<RankInfo> infos = new ArrayList<RankInfo>();
    public ArrayList<RankedList> lists = new ArrayList<RankedList>(20);
    public RankSection left = new RankSection();
    public RankSection right = new RankSection();
}
