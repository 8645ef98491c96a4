/*
 * Turns epoch milliseconds into Chinese-labelled date, clock, weekday, duration and relative-time
 * strings, and checks an elapsed interval stored in SharedPreferences. Each formatter call builds
 * its own SimpleDateFormat in the default time zone, so no formatter is shared between calls.
 * getWeekdayName is the exception: it pins its Calendar to GMT+8. formatRelative combines the
 * year, month, day and clock helpers to choose one output shape. isTimeExpired and saveCurrentTime
 * work as a pair on one preference key.
 */
package com.pelmebex.core.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    // 毫秒时间常量
    public static long ONE_SECOND = 1000;
    /**
     * Derived from ONE_SECOND: 60,000 ms per minute, 3,600,000 per hour and 86,400,000 per day.
     * The duration helpers divide by these values.
     */
    public static long ONE_MINUTE = 60 * ONE_SECOND;
    public static long ONE_HOUR = 60 * ONE_MINUTE;
    public static long ONE_DAY = 24 * ONE_HOUR;

    public static String formatFull(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // DateFormat.format(Object) accepts a boxed Number and reads it as epoch milliseconds,
        // which is how every long argument in this class gets formatted.
        return simpleDateFormat.format(millis);
    }

    public static int getDayOfMonth(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            String timeStr = format.format(new Long(millis));
            date = format.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getDate();
    }

    public static Calendar toCalendar(long millis) {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatting to whole seconds and parsing back truncates the instant, so the returned
            // Calendar always has MILLISECOND 0.
            String timeStr = format.format(new Long(millis));
            date = format.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String formatMinute(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(millis);
    }

    public static String nowMinute() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static String formatDate(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(millis);
    }

    public static String formatClock(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(millis);
    }

    public static String formatMonthDayCn(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日");
        return simpleDateFormat.format(millis);
    }

    public static String formatMonthCn(long millis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月");
        return simpleDateFormat.format(millis);
    }

    public static String getWeekdayName(long millis) {
        return getWeekdayName(millis, "周");
    }

    public static String getWeekdayName(long millis, String prefix) {
        prefix = prefix == null ? "" : prefix;
        String[] weekDays = {"六", "日", "一", "二", "三", "四", "五", "六", "日"};
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // 设置一个星期的第一天
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        cal.setTimeInMillis(millis);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so only indices 1 to 7 of the
        // table are read. A Monday gives 2, which is "一", or "周一" with the default prefix. The
        // first day of the week set above does not change this value.
        return prefix + weekDays[cal.get(Calendar.DAY_OF_WEEK)];
    }

    public static String currentMillisText() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Splits a positive span into days, hours and minutes and appends each one only when it is
     * nonzero. Seconds are added only when all three are zero. Example: 90,061,000 ms is "1天1时1分",
     * and the leftover second is dropped. 45,000 ms is "45秒". Zero, negative or sub-second input
     * gives "不久".
     */
    public static String formatDuration(long diff) {
        String text = "";
        if (diff <= 0) {
            text = "不久";
        } else {
            int days = (int) (diff / ONE_DAY);
            if (days > 0) {
                text += days + "天";
            }
            diff = diff - days * ONE_DAY;
            int hour = (int) (diff / ONE_HOUR);
            if (hour > 0) {
                text += hour + "时";
            }
            diff = diff - hour * ONE_HOUR;
            int min = (int) (diff / ONE_MINUTE);
            if (min > 0) {
                text += min + "分";
            }
            diff = diff - min * ONE_MINUTE;

            // Every term is non-negative here, so the sum is zero only when days, hours and
            // minutes are all zero.
            if ((days + hour + min + min) <= 0) {// 大于1s且设有其它
                int sec = (int) (diff / ONE_SECOND);
                if (sec > 0) {
                    text += sec + "秒";
                }
            }

            if (TextUtils.isEmpty(text.trim())) {
                text = "不久";
            }
            text = text.trim();
        }
        return text;
    }

    /**
     * Shows days plus at most one smaller unit: hours if any remain, otherwise minutes. Example:
     * 93,600,000 ms gives "1天2小时" and 150,000 ms gives "2分钟". 86,430,000 ms gives "1天", because
     * the 30 s left over adds nothing. 30,000 ms falls to the last branch and becomes "不久".
     */
    public static String formatDurationShort(long diff) {
        String text = "";
        if (diff <= 0) {
            text = "不久";
        } else {
            if (diff / ONE_DAY > 0) {
                int days = (int) (diff / ONE_DAY);
                text += days + "天";
                diff = diff - days * ONE_DAY;
            }
            if (diff / ONE_HOUR > 0) {
                int hour = (int) (diff / ONE_HOUR);
                text += hour + "小时";
            } else if (diff / ONE_MINUTE > 0) {
                // Inside this branch diff is under one hour, so the subtraction removes nothing
                // and min is simply diff / ONE_MINUTE.
                int min = (int) ((diff - (diff / ONE_HOUR) * ONE_HOUR) / ONE_MINUTE);
                text += min + "分钟";
            } else {
                if (TextUtils.isEmpty(text.trim())) {
                    text = "不久";
                }
                text = text.trim();
            }
        }
        return text;
    }

    private static String formatYear(long millis) {
        return new SimpleDateFormat("yyyy").format(millis);
    }

    public static String getGreeting() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 6 to 11 get the morning greeting and 12 to 17 the afternoon one. Every other hour,
        // including 0 to 5, gets the evening one.
        if (hour >= 06 && hour < 12) {
            return "上午好";
        } else if (hour >= 12 && hour < 18) {
            return "下午好";
        } else {
            return "晚上好";
        }
    }

    public static int getDayOfMonthNum(long millis) {
        return Integer.parseInt(new SimpleDateFormat("dd").format(millis));
    }

    public static int getMonthNum(long millis) { // month 01,02 ...12
        return Integer.parseInt(new SimpleDateFormat("MM").format(millis));
    }

    public static String formatChineseDateTime(long millis) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(millis);
    }

    public static String formatMonthDayTime(long millis) {
        return new SimpleDateFormat("MM月dd日 HH:mm").format(millis);
    }

    /**
     * A different year gives "yyyy年MM月dd日 HH:mm". The same year but another month gives "MM月dd日
     * HH:mm". In the same month, one or two days earlier gives "昨天" or "前天" plus the clock; any
     * other day difference gives month-day-time. On the same day, under 60 s (including future
     * times) gives "1分钟以内", otherwise minutes or hours ago. Example: now 10:30, message 09:00,
     * which is 5,400 s, then 90 min, then "1小时前".
     */
    public static String formatRelative(long millis) {
        Calendar calendar = Calendar.getInstance();
        String thisYear = String.valueOf(calendar.get(Calendar.YEAR));
        String messageYear = formatYear(millis);
        if (thisYear.equals(messageYear)) {
            int messageMonth = getMonthNum(millis);
            // Calendar.MONTH is zero-based, while getMonthNum parses "MM" as 1 to 12, hence the
            // +1.
            int currentMonth = calendar.get(Calendar.MONTH) + 1;

            if (currentMonth != messageMonth) {
                return formatMonthDayTime(millis);
            } else {
                int messageDay = getDayOfMonthNum(millis);
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                // The difference compares day numbers within one month. A message from the last
                // day of the previous month is therefore sent to month-day-time by the month check
                // above, never to "昨天".
                long diffDay = currentDay - messageDay;

                if (diffDay != 0) {
                    if (diffDay == 1) {
                        return "昨天 " + formatClock(millis);
                    } else if (diffDay == 2) {
                        return "前天 " + formatClock(millis);
                    } else {
                        return formatMonthDayTime(millis);
                    }
                } else {
                    long currMillis = calendar.getTimeInMillis();
                    long diff = (currMillis - millis) / 1000;
                    if (diff < 60) {
                        return "1分钟以内";
                    }
                    long mis = diff / 60;
                    if (mis < 60) {
                        return mis + "分钟前";
                    }
                    long hour = mis / 60;
                    if (hour < 24) {
                        return hour + "小时前";
                    }

                }
            }
        }
        return formatChineseDateTime(millis);
    }

    public static boolean isTimeExpired(SharedPreferences prefs, String keyLastSyncTime, long interval) {
        long time = System.currentTimeMillis();
        long lastSync = prefs.getLong(keyLastSyncTime, 0);

        // The absolute difference counts a stored time in the future as expired too once it is
        // more than interval away. A missing key reads as 0, so it is expired for any interval
        // shorter than the current epoch time.
        return (Math.abs(lastSync - time) > interval);
    }

    public static void saveCurrentTime(SharedPreferences prefs, String keyLastSyncTime) {
        long time = System.currentTimeMillis();
        prefs.edit().putLong(keyLastSyncTime, time).commit();
    }

    /**
     * The divisors are ONE_DAY / ONE_MINUTE = 1440 and ONE_HOUR / ONE_MINUTE = 60, and the last
     * branch prints the value itself, so the input is counted in minutes. Examples: 90 gives
     * "1小时", 3000 gives "2天" and 45 gives "45分钟". Only the largest nonzero unit is shown, and zero
     * or negative input returns "".
     */
    public static String formatElapsed(long seconds) {
        String text = "";
        int days = (int) (seconds / (ONE_DAY / ONE_MINUTE));

        if (days > 0) {
            text += days + "天";
        } else {
            int hours = (int) (seconds / (ONE_HOUR / ONE_MINUTE));
            if (hours > 0) {
                text += hours + "小时";
            } else {
                int mins = (int) (seconds);
                if (mins > 0) {
                    text += mins + "分钟";
                }
            }
        }
        return text;
    }

}
