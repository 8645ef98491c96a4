/*
 * Fragment version of the more page, built like MoreFragmentActivityBase but with a larger set of
 * entries. onCreateView inflates the list page, reads isFeedBack from the arguments, and makes the
 * back button finish the host activity. It hands the built entries to an EntryAdapter that is also
 * the item click listener. buildEntries decides which rows appear from SysInfo, AppConfig and the
 * feedback flag, in the order they are added.
 */
package com.pelmebex.common.fragment.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.fragment.AboutFragment;
import com.pelmebex.common.fragment.LogoutItem;
import com.pelmebex.common.fragment.SubscriptionFragment;
import com.pelmebex.common.fragment.SysInfoFragment;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

public class MoreFragmentN11x5 extends FragmentBase {

    protected ListView listView;
    protected EntryAdapter adapter;

    private boolean feedBack = false;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View result = inflater.inflate(AppResources.LayoutRes.list_page_1, container, false);
        // getArguments() returns null when no arguments were set, so this fragment must be created
        // with an arguments bundle.
        feedBack = getArguments().getBoolean("isFeedBack", false);
        listView = (ListView) result.findViewById(AppResources.IdRes.list);
        ((TextView) result.findViewById(AppResources.IdRes.page_header_title)).setText("更多");
        result.findViewById(AppResources.IdRes.page_header_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        // The entry list is built once, when the view is created.
        adapter = new EntryAdapter(buildEntries());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        return result;
    }


    public ArrayList<MoreEntry> buildEntries() {
        final AppConfig config = AppConfig.getInstance();
        final ArrayList<MoreEntry> entries = new ArrayList<MoreEntry>();
        // entry for test only
        if ("dev_channel".equals(SysInfo.channel) || SysInfo.debugMode) {
            entries.add(
                    new FragmentEntry("测试管理页面", null, AppResources.DrawableRes.icon, new FragmentSpec(SysInfoFragment.class.getName())));
        }
        // Same exclusions as in the activity: no rating row for com.wangcaiyuce, huawei or xiaomi.
        if (!("com.wangcaiyuce".equals(SysInfo.packageName)) && (!SysInfo.channel.equals("huawei")) && (!SysInfo.channel.equals("xiaomi"))) {
            entries.add(
                    new MarketEntry(
                            config.supportText,
                            config.rateMessage,
                            AppResources.DrawableRes.jisuanqi));
        }
        // feedback
        if (feedBack) {
            // Passes isShow false, so the feedback screen opens only when the row is tapped.
            entries.add(
                    new FeedBackEntry(
                            getActivity(),
                            "意见反馈，问题投诉",
                            AppResources.DrawableRes.opinion, false));
        }
        // The description reads as the slogan with the app name in parentheses.
        entries.add(
                new WeChatCopyItem(
                        config.weixinAccountName,
                        config.slogan + "(" + config.appName + ")",
                        config.appName,
                        config.accountName,
                        AppResources.DrawableRes.jiaoliu));
        // qq group
        if (config.featureEnabled) {
            entries.add(
                    new GroupEntry(
                            config.communityGroupName,
                            config.shareText + config.qqGroup,
                            config.qqGroup,
                            config.secretKey,
                            AppResources.DrawableRes.jiaoliu));
        }
        // share to others
        if ("com.pelmebex.doubleball".equals(SysInfo.packageName)) {
            entries.add(
                    new ShareEntry(
                            "分享给好友",
                            AppResources.DrawableRes.share,
                            "推荐一款双色球软件，中千万大奖就靠他了，来试试吧", false));
        } else {
            entries.add(
                    new ShareEntry(
                            "分享给好友",
                            AppResources.DrawableRes.share,
                            "推荐一款软件，中千万大奖就得靠他，你看看: http://a.app.qq.com/o/simple.jsp?pkgname="+ SysInfo.packageName, true));
        }
        // The version-check row is added in every case, right after the share row.
        entries.add(
                new LogoutItem(
                        "检查版本更新",
                        AppResources.DrawableRes.opinion));
        // The push settings row depends on SysInfo.isLotteryEnabled; the about row that follows
        // always ends the list.
        if (SysInfo.isLotteryEnabled()) {
            entries.add(
                    new FragmentEntry("消息推送设置", null, AppResources.DrawableRes.learn, new FragmentSpec(SubscriptionFragment.class)));
        }

        entries.add(
                new FragmentEntry("关于", null, AppResources.DrawableRes.about, new FragmentSpec(AboutFragment.class)));


        return entries;
    }
}
