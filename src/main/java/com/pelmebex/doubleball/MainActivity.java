package com.pelmebex.doubleball;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmebex.common.ads.AdManager;
import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.fragment.CommunityFragment;
import com.pelmebex.common.fragment.LotteryHomeFragment;
import com.pelmebex.common.fragment.MyZoneFragment;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.FeedbackRateManager;
import com.pelmebex.core.AppResources.DrawableRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.OnlineSettings;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.TipNumber;
import com.pelmebex.login.LoginManager;
import com.pelmebex.push.PushCenter;
import com.pelmebex.rank.RankLandingFragment;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

/**
 * Home screen with four tabs. Index i ties together fragments, fragmentSpecs, fragmentLayoutIds,
 * tabTags, the i-th child of fragmentsLayout and the i-th child of tabLayout, so all of these must
 * keep the same order and size 4.
 */
public class MainActivity extends ActivityBase {

    private ImageView socialIntroView = null;

    private View rootView;
    private LinearLayout tabLayout;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private FrameLayout fragmentsLayout;

    private ArrayList<FragmentBase> fragments = new ArrayList<>(4);
    private ArrayList<FragmentSpec> fragmentSpecs = new ArrayList<>(4);

    private int currentTab = -1;
    private int[] fragmentLayoutIds = new int[4];
    private String[] tabTags = new String[4];

    private int backPressCount = 0;

    private Context context;

    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Clearing the bundle before super.onCreate means no saved fragment state is restored, so
        // every start builds the four tabs from scratch through selectTab.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }

        super.onCreate(savedInstanceState);

        setEnableGesture(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(LayoutRes.activity_home, null);
        setContentView(rootView);

        socialIntroView = (ImageView) rootView.findViewById(IdRes.social_introduce);
        socialIntroView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.getInstance().putBoolean("has_show_social_introduce", true);
                socialIntroView.setVisibility(View.GONE);
            }
        });

        context = rootView.getContext();

        fragmentLayoutIds[0] = IdRes.fragment_layout_0;
        fragmentLayoutIds[1] = IdRes.fragment_layout_1;
        fragmentLayoutIds[2] = IdRes.fragment_layout_2;
        fragmentLayoutIds[3] = IdRes.fragment_layout_3;

        tabTags[0] = "TAB_HOME";
        tabTags[1] = "TAB_WANGCAI_SOCAIL";
        tabTags[2] = "TAB_YUCE";
        tabTags[3] = "TAB_MAIN_GERENZHONGXIN";

        fragmentManager = getSupportFragmentManager();
        fragmentsLayout = (FrameLayout) rootView.findViewById(IdRes.fragments_layout);
        // Fills each list slot with null so that set(i, ...) works later, and adds one full-size
        // frame per tab whose visibility selectTab toggles. Fragments are created lazily on first
        // selection.
        for (int i = 0; i < 4; i++) {
            fragments.add(i, null);
            fragmentSpecs.add(i, null);
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            fragmentsLayout.addView(frameLayout);
        }

        FragmentSpec spec0 = new FragmentSpec()
                .setAddToBackStack(true)
                .setClassName(LotteryHomeFragment.class)
                .setSubtitle("主页")
                .setContainerId(DrawableRes.ic_tab_home_new)
                .setAnimated(false);
        fragmentSpecs.set(0, spec0);

        FragmentSpec spec1 = new FragmentSpec()
                .setAddToBackStack(true)
                .setClassName(CommunityFragment.class)
                .setSubtitle("讨论")
                .setContainerId(DrawableRes.ic_tab_social_new)
                .setAnimated(false);
        fragmentSpecs.set(1, spec1);

        FragmentSpec spec2 = new FragmentSpec()
                .setAddToBackStack(true)
                .setClassName(RankLandingFragment.class)
                .setSubtitle("预测")
                .setContainerId(DrawableRes.ic_tab_prediction_new)
                .setAnimated(false);
        fragmentSpecs.set(2, spec2);

        FragmentSpec spec3 = new FragmentSpec()
                .setAddToBackStack(true)
                .setClassName(MyZoneFragment.class)
                .setSubtitle("我的")
                .setContainerId(DrawableRes.ic_tab_myzone_new)
                .setAnimated(false);
        fragmentSpecs.set(3, spec3);


        tabLayout = (LinearLayout) rootView.findViewById(IdRes.tab_layout);
        AppUtil.addTabItems(context, tabLayout, true, 0xffff0000, 0xffffffff, fragmentSpecs,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click handler reads the tab index from the view tag, so the tab
                        // items must carry an Integer tag that matches their position.
                        Integer selectedIndex = (Integer) v.getTag();
                        selectTab(selectedIndex);

                        // 隐藏提示小气泡
                        View view = v.findViewById(IdRes.tip_number);
                        AppUtil.setVisibilityOf(view, View.GONE);
                    }
                });

        // Select tab from intent
        selectTabFromIntent(getIntent());

        OnlineSettings.getInstance();

        OnlineSettings.refreshIfNeeded(this);

        checkVersionUpdate();

        messageListener = new EventCallback() {
            @Override
            public void onEvent(int eventID, Object... args) {
                refreshMessageTip();
            }
        };
        LoginManager.getInstance().addListener(messageListener);

        composeTip = (RelativeLayout) findViewById(IdRes.compile);
        awardTip = (RelativeLayout) findViewById(IdRes.award);
        findViewById(IdRes.compile_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                composeTip.setVisibility(View.GONE);
                ((CommunityFragment)fragments.get(1)).onCompileFlagSet();
            }
        });
        findViewById(IdRes.award_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                awardTip.setVisibility(View.GONE);
                ((CommunityFragment)fragments.get(1)).onAwardFlagSet();
            }
        });

        handleIntent(getIntent());

        FeedbackRateManager.getInstance().disable();
        AdManager.getInstance().showPopAd(this);
    }


    /**
     * Not calling super stores no fragment state, which pairs with the bundle being cleared in
     * onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is intentionally not saved.
    }


    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        selectTabFromIntent(intent);
        handleIntent(intent);
        // The withdraw flag forces the community tab and its first inner tab. It runs after
        // selectTab(1), which creates the fragment, so the get(1) below is non-null.
        if (intent.getBooleanExtra("withdraw_flag", false)) {
            selectTab(1);
            CommunityFragment communityFragment = (CommunityFragment)fragments.get(1);
            communityFragment.selectTab(0);
        }
    }


    private void handleIntent(final Intent intent) {
        PushCenter.handleIntent(this, intent);
        handleDeepLink(intent);
    }


    private void handleDeepLink(Intent intent) {
        if (intent == null) {
            return;
        }

        // For a matching host, a link whose last segment is "main_page" selects ?tab=N. A missing
        // or non-numeric tab makes parseInt throw, which is caught, and selectTab ignores values
        // outside 0..3.
        if (intent.getData() == null) {
            return;
        }

        Uri link = intent.getData();
        if (link == null) {
            return;
        }

        String host = link.getHost();
        if (TextUtils.isEmpty(host) || !host.equals(SysInfo.packageName)) {
            return;
        }

        String path = link.getLastPathSegment();
        if ("main_page".equals(path)) {
            String tab = link.getQueryParameter("tab");
            try {
                selectTab(Integer.parseInt(tab));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }


    public ImageView getSocialIntroView() {
        return socialIntroView;
    }


    public CommunityFragment getCommunityFragment() {
        return (CommunityFragment) fragments.get(1);
    }


    private void selectTabFromIntent(Intent intent) {
        String tabName = intent.getStringExtra("tab_name_to_select");
        // An absent or unknown tab name falls back to the home tab (0).
        int selectedIndex = 0;
        if ("social".equals(tabName)) {
            selectedIndex = 1;
        } else if ("rank".equals(tabName)) {
            selectedIndex = 2;
        } else if ("my".equals(tabName)) {
            selectedIndex = 3;
        } else if ("default".equals(tabName)) {
            selectedIndex = 0;
        }
        selectTab(selectedIndex);
    }


    /**
     * 升级后弹出更新窗口
     * 通过保存在首选项中的版本号来判断是否需要弹窗
     */
    private void checkVersionUpdate() {
        SharedPreferences prefs = PreferenceHelper.getInstance().getPreferences();
        int lastVersionCode = prefs.getInt("current_version_code", 0);
        // A stored value of 0 means no version has been recorded yet, so a fresh install only
        // records the version and shows no dialog. Any later change of versionCode, including a
        // downgrade, shows it once.
        if (lastVersionCode == 0) { // 安装全新版本时记录版本号
            PreferenceHelper.getInstance().getEditor().putInt("current_version_code", SysInfo.versionCode).commit();
            return;
        }
        if (SysInfo.versionCode != lastVersionCode) { //安装新版本时弹窗
            PreferenceHelper.getInstance().getEditor().putInt("current_version_code", SysInfo.versionCode).commit();
            DialogHelper.showUpdateDialog(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        refreshMessageTip();
        FeedbackRateManager.getInstance().show(this);
    }


    private void refreshMessageTip() {
        if (User.isLoggedIn()) {
            ApiRequester.getInstance().loadMessageQueueLength(
                    0, new ResponseListener() {
                @Override
                public void onSuccess(int typeId, Object result, Object extra) {
                    // The tip state is read back from preferences instead of using data directly,
                    // so the badge matches the stored "key_msg_tip" value. The login is checked
                    // again because it may have ended while the request was in flight.
                    JSONObject json = (JSONObject) result;
                    int data = json.optInt("data", 0);
                    PreferenceHelper.getInstance().putInt("key_msg_tip", data);

                    // Child 3 of tabLayout is the "我的" tab, which holds the message badge.
                    View view = tabLayout.getChildAt(3);
                    TipNumber tip = (TipNumber) view.findViewById(IdRes.tip_number);

                    if (!User.isLoggedIn()) {
                        tip.setVisibility(View.GONE);
                    } else {
                        try {
                            int count = PreferenceHelper.getInstance().getInt("key_msg_tip");
                            if (count <= 0) {
                                tip.setVisibility(View.GONE);
                            } else {
                                tip.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public boolean onError(int typeId, Object errorResult, Object extra) {
                    // Returning false leaves the error to the default handling, and the badge
                    // stays as it was.
                    return false;
                }
            }, "all");
        }
    }


    private void selectTab(int index) {
        // Out-of-range indices are ignored, so callers may pass unchecked intent values.
        if (index < 0 || index > 3) {
            return;
        }
        if (currentTab != -1) {
            FragmentBase fragment = fragments.get(currentTab);
            boolean sameTab = index == currentTab;
            // The fragment being left gets onLoadData. Reselecting the current tab does not call
            // it.
            if (!sameTab) {
                fragment.onLoadData();
            }
        }
        // Tapping the community tab while it is already shown rebinds its inner fragments and
        // skips the rest, so no visibility change and no event report happen.
        if (index == 1 && currentTab == index) {
            FragmentBase base = fragments.get(index);
            if (base instanceof CommunityFragment) {
                CommunityFragment communityFragmentFragment = (CommunityFragment)base;
                communityFragmentFragment.bindFragments();
                return;
            }
        }
        currentTab = index;
        try {
            for (int i = 0; i < 4; i++) {
                if (i == index) {
                    tabLayout.getChildAt(i).setSelected(true);
                    FrameLayout mContent = (FrameLayout) fragmentsLayout.getChildAt(i);
                    // A fragment is added only when its frame is empty and no fragment is stored.
                    // commitAllowingStateLoss lets this run after state would normally be saved.
                    if (mContent.getChildCount() > 0 || fragments.get(i) != null) {
                        continue;
                    } else {
                        FragmentBase fragment = AppUtil.createFragment(fragmentSpecs, i);
                        fragments.set(i, fragment);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.add(fragmentLayoutIds[i], fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }

                } else {
                    tabLayout.getChildAt(i).setSelected(false);
                    fragmentsLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // This runs outside the loop, so the selected frame becomes visible even if a transaction
        // threw IllegalStateException above.
        fragmentsLayout.getChildAt(index).setVisibility(View.VISIBLE);
        FragmentBase fragment = fragments.get(index);
        if (fragment != null) {
            if (fragment.pendingResume) {
                fragment.resumeIfPending();
            }
            fragment.onReleaseData();
        }

        // Community tab selections are not reported under tabTags[1].
        if(index != 1)
            CommonBase.reportEvent(tabTags[index], context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 1500 ms exit. Each press also schedules its own reset, so an
            // earlier press's reset can zero the count between presses. The time of the exit is
            // stored under "exit".
            backPressCount++;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 1500L);

            if (backPressCount >= 2) {
                CacheUtil.putLong(this, "exit", System.currentTimeMillis());
                onBackPressed();
                return false;
            }

            AppUtil.showToast("再按一次退出", context);

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }


    public View getTabLayout() {
        return tabLayout;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the tab that is currently shown. If no fragment exists
        // yet, nothing is forwarded.
        if (fragments != null && currentTab >= 0) {
            FragmentBase fragment = fragments.get(currentTab);
            if (fragment != null) {
                fragment.dispatchActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StaticsReportAgent.getInstance().reportNow();
        LoginManager.getInstance().removeListener(messageListener);
        handler.removeCallbacksAndMessages(null);
    }

    private EventCallback messageListener;




    private RelativeLayout composeTip;
    private RelativeLayout awardTip;


    public void showAwardTip() {
        awardTip.setVisibility(View.VISIBLE);
    }

}
