package com.pelmebex.common.fragment.upload;

import android.text.SpannableStringBuilder;

import com.pelmebex.common.trendv2.TrendRow2;

/**
 * Callbacks for the trend chart screen: the chart and the ball picker table below it, the next
 * issue, the selected numbers, and opening the filter with them.
 */
public interface DetailView {
    void setNumsBarVisibility(int visibility);

    void openFilterScreen(int numsType, String numbers, String issue, String issueFormat);

    void showRichText(SpannableStringBuilder text);

    void showTrendGraph(TrendRow2 graph);

    void showNextIssue(String issue);

    void applyHorizontalSetting(boolean supportHorizontal);

    void onTrendGraphLoaded();

    void showPickerTable(TrendRow2 table);
}
