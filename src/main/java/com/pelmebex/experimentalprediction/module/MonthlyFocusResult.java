package com.pelmebex.experimentalprediction.module;

import java.util.List;

/**
 * A page of the week/month focus list: the notice lines above the list and the experts.
 */
public class MonthlyFocusResult {
    public List<String> noticeItems;
    public List<Master> masters;
}
