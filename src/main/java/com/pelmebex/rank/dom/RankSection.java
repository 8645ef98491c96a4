/*
 * A titled section holding a list of section items.
 */
package com.pelmebex.rank.dom;

import java.util.ArrayList;

public class RankSection {
    public String title = "";
    public ArrayList<RankSectionItem> items = new ArrayList<RankSectionItem>();
}
