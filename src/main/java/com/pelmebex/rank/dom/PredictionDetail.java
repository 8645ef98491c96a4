/*
 * Gathers one prediction's tips, meta, toggle state, predicted entries and number groups; the list
 * fields start empty, not null.
 */
package com.pelmebex.rank.dom;

import java.util.ArrayList;

public class PredictionDetail {
    public ArrayList<ExpertTip> tips = new ArrayList<ExpertTip>(0);
    public PredictionMeta meta;
    public ToggleInfo toggleInfo;
    public ArrayList<PredictItem> entries = new ArrayList<PredictItem>(0);
    public ArrayList<NumberGroup> groups = new ArrayList<NumberGroup>(0);
}
