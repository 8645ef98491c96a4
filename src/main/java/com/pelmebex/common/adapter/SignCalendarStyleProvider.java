/*
 * Supplies the sign-in calendar with day states read from a list of counters, one counter per day.
 */
package com.pelmebex.common.adapter;

import com.pelmebex.common.model.Counter;
import com.pelmebex.core.view.SignCalendarView;

import java.util.List;

/**
 * 签到日历状态绘制支持类，通过该类返回状态与签到的某天对应，决定日历的状态
 */
public class SignCalendarStyleProvider extends CalendarStyleProvider {

    private List<Counter> days;

    public SignCalendarStyleProvider(List<Counter> days) {
        this.days = days;
    }

    @Override
    public SignCalendarView.DayState getStyle(int day) {
        // Day is 1-based, so day 1 reads index 0; a day above the list size throws.
        return SignCalendarView.DayState.fromValue(days.get(day - 1).getValue());
    }
}
