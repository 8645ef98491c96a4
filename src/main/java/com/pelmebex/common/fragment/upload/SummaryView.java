package com.pelmebex.common.fragment.upload;

import com.pelmebex.core.domain.KeyValueBean;

import java.util.List;

/**
 * Callbacks for a summary screen showing an amount, a count and key-value records.
 */
public interface SummaryView {
    void showSummary(double amount, int count);

    void showRecords(List<KeyValueBean> records);

    void onLoadStart();
}
