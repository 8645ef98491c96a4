/*
 * Activity that shows the more page as a list. onCreate sets the page layout, reads the isFeedBack
 * intent extra, wires the header back button to finish, and builds the entries. The entry list is
 * made once and handed to an EntryAdapter that serves both as the ListView adapter and as its item
 * click listener. Adding a row therefore only needs a new MoreEntry in buildEntries.
 */
package com.pelmebex.common.fragment.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.fragment.SysInfoFragment;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.SysInfo;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

public class MoreFragmentActivityBase
        extends ActivityBase {
    protected ListView listView;
    protected EntryAdapter adapter;
    private boolean feedBack = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.list_page_1);
        // Must be read before buildEntries runs, since it decides whether the feedback row is
        // added.
        this.feedBack = getIntent().getBooleanExtra("isFeedBack", false);
        this.listView = ((ListView) findViewById(AppResources.IdRes.list));
        ((TextView) findViewById(AppResources.IdRes.page_header_title)).setText("更多");
        findViewById(AppResources.IdRes.page_header_back_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MoreFragmentActivityBase.this.finish();
            }
        });
        this.adapter = new EntryAdapter(buildEntries());
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.adapter);
    }

    /**
     * Rows are added in display order, and several depend on config and build info. The test page
     * row appears only when the cached OPEN_TEST_KEY flag is set.
     */
    public ArrayList<MoreEntry> buildEntries() {
        AppConfig config = AppConfig.getInstance();
        ArrayList entries = new ArrayList();

        if (CacheUtil.getBoolean2(DoubleBallApplication.getInstance().getApplicationContext(), "OPEN_TEST_KEY")) {
            entries.add(new FragmentEntry("测试管理页面", null, AppResources.DrawableRes.icon, new FragmentSpec(SysInfoFragment.class.getName())));
        }
        // The rating row is left out for the com.wangcaiyuce package and for the huawei and xiaomi
        // channels.
        if ((!"com.wangcaiyuce".equals(SysInfo.packageName)) &&
                (!SysInfo.channel.equals("huawei")) &&
                (!SysInfo.channel.equals("xiaomi"))) {
            entries.add(new MarketEntry(config.supportText, config.rateMessage, AppResources.DrawableRes.jisuanqi));
        }
        if (this.feedBack) {
            // Uses the constructor that defaults isShow to true, so building this list also opens
            // the feedback screen at once.
            entries.add(new FeedBackEntry(getApplicationContext(), "意见反馈，问题投诉", AppResources.DrawableRes.opinion));
        }

        entries.add(new WeChatCopyItem(config.weixinAccountName, new StringBuilder().append(config.slogan).append("(").append(config.appName).append(")").toString(), config.appName, config.accountName, AppResources.DrawableRes.jiaoliu));
        // The QQ group row's description is shareText followed directly by the group number.
        if (config.featureEnabled) {
            entries.add(
                    new GroupEntry(config.communityGroupName,
                            new StringBuilder().append(config.shareText).append(config.qqGroup).toString(),
                            config.qqGroup,
                            config.secretKey, AppResources.DrawableRes.jiaoliu));
        }
        // Only com.pelmebex.doubleball shares fixed text through the dialog; every other package
        // shares a link ending in its own package name.
        if ("com.pelmebex.doubleball".equals(SysInfo.packageName)) {
            entries.add(new ShareEntry("分享给好友", AppResources.DrawableRes.share, "推荐一款双色球软件，中千万大奖就靠他了，来试试吧", false));
        } else {
            entries.add(new ShareEntry("分享给好友", AppResources.DrawableRes.share, new StringBuilder().append("推荐一款软件，中千万大奖就得靠他，你看看: http://a.app.qq.com/o/simple.jsp?pkgname=").append(SysInfo.packageName).toString(), true));
        }

        return entries;
    }
}
