/*
 * Declares the hook that maps a calendar day number to the state drawn for it.
 */
package com.pelmebex.common.adapter;

import com.pelmebex.core.view.SignCalendarView;

/**
 * 日历状态绘制支持类，通过该类返回状态与签到的某天对应，决定日历的状态
 */
public abstract class CalendarStyleProvider {

    public abstract SignCalendarView.DayState getStyle(int day);
}
