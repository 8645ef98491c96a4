/*
 * Extends the base settings menu. The inherited entries come first, then an update-check item,
 * then a push-settings page shown only when SysInfo.isLotteryEnabled() is true, and last an about
 * page.
 */
package com.renronia.predict;

import com.pelmebex.common.fragment.AboutFragment;
import com.pelmebex.common.fragment.LogoutItem;
import com.pelmebex.common.fragment.SubscriptionFragment;
import com.pelmebex.common.fragment.more.FragmentEntry;
import com.pelmebex.common.fragment.more.MoreEntry;
import com.pelmebex.common.fragment.more.MoreFragmentActivityBase;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

public class MoreFragmentActivityYCKX extends MoreFragmentActivityBase {

    @Override
    public ArrayList<MoreEntry> buildEntries() {
        ArrayList<MoreEntry> entries = new ArrayList<MoreEntry>();
        entries.addAll(super.buildEntries());
        entries.add(new LogoutItem("检查版本更新", R.drawable.opinion));
        // Checked each time buildEntries runs, so the push-settings entry follows the current flag
        // value.
        if (SysInfo.isLotteryEnabled())
            entries.add(new FragmentEntry("消息推送设置", null, R.drawable.learn, new FragmentSpec(SubscriptionFragment.class)));
        entries.add(new FragmentEntry("关于", null, R.drawable.about, new FragmentSpec(AboutFragment.class)));
        return entries;
    }
}
