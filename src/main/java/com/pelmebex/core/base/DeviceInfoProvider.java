/*
 * Eager singleton that reports whole days since first use, based on a timestamp stored in the
 * default SharedPreferences the first time the elapsed time is requested. That first call stores
 * the current time and reports 0 days.
 */
package com.pelmebex.core.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DeviceInfoProvider {
    private static DeviceInfoProvider instance = new DeviceInfoProvider();

    private DeviceInfoProvider() {
    }

    public static DeviceInfoProvider getInstance() {
        return instance;
    }

    public int getDaysSinceFirstUse(Context context) {
        final int CAP_DEADLINE = 1000;
        final long MM_IN_DAY = 24 * 60 * 60 * 1000;

        int daysSinceFirstUse = 0;
        long elapsedSinceFirstUse = getElapsedSinceFirstUse(context);
        // Integer division truncates: 36 hours is 129,600,000 ms, and dividing by 86,400,000 gives
        // 1 day. The result is then clamped to 0..1000, so a clock set back before the stored time
        // reads 0.
        daysSinceFirstUse = (int)(elapsedSinceFirstUse / MM_IN_DAY);

        if (daysSinceFirstUse < 0){
            daysSinceFirstUse = 0;
        } else if (daysSinceFirstUse > CAP_DEADLINE){
            daysSinceFirstUse = CAP_DEADLINE;
        }

        return daysSinceFirstUse;
    }

    private static final String sFirstLaunchKey = "__umeng_first_use_time_87xd392__";
    private long getElapsedSinceFirstUse(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        long firstHetTimestamp = settings.getLong(sFirstLaunchKey, -1);
        long elapsedSinceFirstUse = 0;
        if (firstHetTimestamp == -1){
            settings.edit().putLong(sFirstLaunchKey, System.currentTimeMillis()).commit();
        } else {
            elapsedSinceFirstUse = System.currentTimeMillis() - firstHetTimestamp;
        }

        return elapsedSinceFirstUse;
    }
}
