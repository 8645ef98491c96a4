package com.pelmebex.common.fragment.upload;

import android.text.SpannableStringBuilder;

import com.pelmebex.common.trendv2.TrendRow2;

/**
 * Callbacks for a detail screen; showItem and removeItem take the same TrendRow2 so a row can be
 * added and then dropped.
 */
public interface DetailView {
    void setStatus(int status);

    void showInfo(int type, String title, String content, String extra);

    void showRichText(SpannableStringBuilder text);

    void showItem(TrendRow2 row);

    void showText(String text);

    void setBusy(boolean busy);

    void onRefresh();

    void removeItem(TrendRow2 row);
}
