/*
 * Provides the "more" settings screen for this app variant. Its entry list extends the base
 * class's entries, and time on the page is measured between onResume and onPause and reported as a
 * statistics event.
 */
package com.pelmebex.app.shuangseqiu;

import android.text.TextUtils;

import com.pelmebex.common.fragment.AboutFragment;
import com.pelmebex.common.fragment.LogoutItem;
import com.pelmebex.common.fragment.SubscriptionFragment;
import com.pelmebex.common.fragment.more.FragmentEntry;
import com.pelmebex.common.fragment.more.MoreEntry;
import com.pelmebex.common.fragment.more.MoreFragmentActivityBase;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

public class MoreFragmentActivitySsq extends MoreFragmentActivityBase {
    /**
     * Timestamp in milliseconds from the last onResume; it is reset to 0 after each report.
     */
    private long resumeTime = 0L;

    @Override
    protected String getPageName() {
        return "more";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getPageName())) {
            resumeTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageName())) {
            // Reports the elapsed time in milliseconds as a string; e.g. resuming at 10000 and
            // pausing at 13500 gives "3500".
            StaticsReportAgent.getInstance().report(getPageName()
                    , "stay"
                    , "none"
                    , "stay_time", String.valueOf(System.currentTimeMillis() - resumeTime));
            resumeTime = 0L;
        }
    }

    @Override
    public ArrayList<MoreEntry> buildEntries() {
        ArrayList<MoreEntry> entries = new ArrayList<MoreEntry>();

        // Base entries come first, then the version-check item, then the push-settings entry
        // (added only when SysInfo reports lotteries enabled), with About last.
        entries.addAll(super.buildEntries());
        entries.add(new LogoutItem("检查版本更新", AppResources.DrawableRes.opinion));
        if (SysInfo.isLotteryEnabled()) {
            entries.add(new FragmentEntry("消息推送设置", null, AppResources.DrawableRes.learn, new FragmentSpec(SubscriptionFragment.class)));
        }
        entries.add(new FragmentEntry("关于", null, AppResources.DrawableRes.about, new FragmentSpec(AboutFragment.class)));

        return entries;
    }
}
