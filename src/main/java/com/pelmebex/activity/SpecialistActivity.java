/*
 * Shows one user's profile page: a collapsing header with portrait, name, description and fan and
 * follow counts, a follow-or-edit button, and three tabbed lists. onCreate reads the Bundle stored
 * under the "config" extra, which createConfig builds, and falls back to the logged-in user's id.
 * It then builds the views and tabs and requests the profile through LoginManager with request
 * type 0. Replies arrive in onSuccess and onError: type 0 fills the header, and type 1 is the
 * result of a follow toggle sent from onClick. mIsMe and mIsLiked decide the header button's text
 * and action, and onResume and onPause time each visit for a stats report.
 */
package com.pelmebex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.fragment.FansFollowFragment;
import com.pelmebex.common.fragment.UserInfoFragment;
import com.pelmebex.common.util.LoadingDialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.ActivityFragmentUtil;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.domain.UserProfile;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.login.LoginManager;
import com.pelmebex.scoremall.CreditActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

/**
 *
 * 某一个专家的信息界面
 */
public class SpecialistActivity extends ActivityBase implements View.OnClickListener, ResponseListener {

    /**
     * Keys inside the config Bundle; createConfig writes them and initConfig reads them back.
     */
    public static final String IK_USERID = "ik_userid";
    public static final String IK_USER_NAME = "ik_user_name";
    public static final String IK_USER_IOCN = "ik_user_icon";
    public static final String IK_TAB_INDEX = "ik_tab_index";
    // 预测记录
    public static final int SPECIALIST_TYPE_PREDICTION = 101;
    // 专家动态
    public static final int SPECIALIST_TYPE_DYNAMIC = 102;
    public static final int SPECIALIST_TYPE_AWARD = 103;
    // 我的发布
    public static final int SPECIALIST_TYPE_POST = 104;
    /**
     * The pager adds tabs only for 101, 102 and 105, and SpecialExtraListFragment branches on
     * those same three values.
     */
    public static final int SPECIALIST_TYPE_REWARD = 105;

    /**
     * Request code for the profile editor; onActivityResult refreshes the portrait only for this
     * code together with RESULT_OK.
     */
    private static final int USER_ICON_RESULT = 3001;
    /**
     * Seeded from the profile reply, then moved up or down by one on each successful follow
     * toggle.
     */
    private int curFans = 0;//当前粉丝数
    private HeadPortraitView icon;
    private TextView tvDesc, tvFans, tvPraise;
    private TabLayout tabLayout;
    /**
     * Set to true only by the profile reply; after that, the follow reply flips it on success.
     */
    private boolean mIsLiked;//是否喜欢（关注）此人
    /**
     * Computed once in initConfig; it switches the header button between edit and follow.
     */
    private boolean mIsMe;//是不是自己
    private Dialog mLoadingDialog;
    private Toolbar mToolbar;
    private CollapsingToolbarLayout mCollapsingToolBar;
    private TextView pageHeaderPraise;
    private ImageView mIvBack;
    private AppBarLayout mAppBarLayout;
    private ActivityFragmentUtil mBaseActivityFragmentUtil;
    private int mTabIndex;
    private String mUserName, mUserIcon, mUserID;
    /**
     * Start of the current visit in milliseconds, taken in onResume and zeroed in onPause after
     * reporting.
     */
    private long mStaticsRecordTime = 0;
    /**
     * Name of the private TabLayout field that setIndicator reads by reflection.
     */
    private String mStringTabStrip = "mTabStrip";

    /**
     * Produces the Bundle that initConfig expects under the "config" extra. tabIndex picks the
     * first shown tab in pager order: 0 prediction, 1 dynamic, 2 reward.
     */
    public static Bundle createConfig(String userId, String userIcon, String userName, int tabIndex) {
        Bundle config = new Bundle();
        config.putString(IK_USERID, userId);
        config.putString(IK_USER_NAME, userName);
        config.putString(IK_USER_IOCN, userIcon);
        config.putInt(IK_TAB_INDEX, tabIndex);
        return config;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_specialist);
        // The non-cancelable loading dialog stays up until the profile reply or an error hides it.
        mLoadingDialog =
                LoadingDialogHelper.getInstance().createLoadingDialog(SpecialistActivity.this);
        mLoadingDialog.show();
        mLoadingDialog.setCancelable(false);
        // initConfig must run before initView, because the header and each tab's arguments copy
        // mUserID, mUserName and mUserIcon at build time.
        initConfig();
        initView();
        initData();
    }

    private void initData() {
        // Request type 0; the reply comes back to onSuccess or onError with that same type.
        LoginManager.getInstance().getUserInfo(0, this, mUserID);
    }

    @Override
    public String getPageName() {
        return "my_profile";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted to the UI thread's queue, so the tab margins are applied on a later pass rather
        // than inside onStart itself.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(tabLayout);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With getPageName returning "my_profile", the visit timer starts on every resume.
        if (!TextUtils.isEmpty(getPageName())) {
            mStaticsRecordTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageName())) {
            // Stay time is now minus the onResume timestamp. For example, resuming at 10,000 ms
            // and pausing at 25,500 ms reports "15500".
            StaticsReportAgent.getInstance().report(getPageName(), "stay", "none", "stay_time", String.valueOf(System.currentTimeMillis() - mStaticsRecordTime));
            mStaticsRecordTime = 0;
        }
    }

    private void initConfig() {
        // The "config" extra is required, because its values are read without a null check.
        Bundle config = getIntent().getBundleExtra("config");
        mUserID = config.getString(IK_USERID);
        mUserName = config.getString(IK_USER_NAME);
        mUserIcon = config.getString(IK_USER_IOCN);
        mTabIndex = config.getInt(IK_TAB_INDEX);
        // Also stores the requested tab index in shared preferences under the same key.
        PreferenceHelper.getInstance().putInt(SpecialistActivity.IK_TAB_INDEX, mTabIndex);
        // An empty id opens the logged-in user's own page; with nobody logged in, it stays empty.
        if (TextUtils.isEmpty(mUserID) && User.isLoggedIn()) {
            mUserID = User.getCurrent().id;
        }
        // False when nobody is logged in or when the ids differ.
        mIsMe = User.getCurrent() != null && User.getCurrent().id.equals(mUserID);
    }

    private void initView() {
        findViews();
        // The portrait is first drawn with false as its second argument. The profile reply redraws
        // it with getVTag() == 1, but only when it supplies a missing icon.
        icon.setPortrait(mUserIcon, false);
        if (!TextUtils.isEmpty(mUserName)) {
            mCollapsingToolBar.setTitle(mUserName);
        }
        ViewPager viewPager = (ViewPager) findViewById(AppResources.IdRes.viewpager);
        // With a limit of 3, all three tab pages stay created while switching between them.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(AppResources.IdRes.tabs);
        // The adapter is already set, so the tabs are created from its getPageTitle values.
        tabLayout.setupWithViewPager(viewPager);
        setListener();
    }

    private void setListener() {
        tvFans.setOnClickListener(this);
        tvPraise.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        pageHeaderPraise.setOnClickListener(this);
    }

    private void findViews() {
        icon = (HeadPortraitView) findViewById(AppResources.IdRes.icon);
        tvDesc = (TextView) findViewById(AppResources.IdRes.tv_desc);
        tvFans = (TextView) findViewById(AppResources.IdRes.tv_fans_count);
        tvPraise = (TextView) findViewById(AppResources.IdRes.tv_praise_count);
        pageHeaderPraise = (TextView) findViewById(AppResources.IdRes.page_header_praise);
        mCollapsingToolBar = (CollapsingToolbarLayout) findViewById(AppResources.IdRes.collapsingToolbar);
        mToolbar = (Toolbar) findViewById(AppResources.IdRes.tool_bar);
        mIvBack = (ImageView) findViewById(AppResources.IdRes.iv_back);
        mAppBarLayout = (AppBarLayout) findViewById(AppResources.IdRes.appBarLayout);
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of these calls fixes what each IK_TAB_INDEX value means. Each tab receives its
        // type along with the user fields as they stand at this moment.
        adapter.addTab(new SpecialistFragment(), "预测", SPECIALIST_TYPE_PREDICTION);
        adapter.addTab(new SpecialistFragment(), "动态", SPECIALIST_TYPE_DYNAMIC);
        adapter.addTab(new SpecialistFragment(), "打赏", SPECIALIST_TYPE_REWARD);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(mTabIndex);
    }

    @Override
    public void onSuccess(int type, Object data, Object extra) {
        switch (type) {
            case 0:
                // Case 0 is the profile reply requested in initData, with the profile and user
                // objects read from its "data" object.
                mAppBarLayout.setExpanded(true);
                JSONObject jsonObject = (JSONObject) data;
                UserProfile userProfile = UserProfile.fromJson(jsonObject
                        .optJSONObject("data").optJSONObject("profile"));
                UserInfo userInfo = UserInfo.fromJson(jsonObject.optJSONObject("data").optJSONObject("user"));
                // Only a followed user changes mIsLiked; a not-followed reply leaves the earlier
                // value untouched.
                if (userInfo.isFollowed()) {
                    mIsLiked = true;
                }
                pageHeaderPraise.setVisibility(View.VISIBLE);
                // Other users get a follow button whose text, selected state and dimmed color show
                // whether they are followed. One's own page gets a white edit button instead.
                if (!mIsMe) {
                    pageHeaderPraise.setText(mIsLiked ? "已关注" : " + 关注 ");
                    pageHeaderPraise.setSelected(mIsLiked);
                    int white = getResources().getColor(AppResources.ColorRes.white);
                    int gray = getResources().getColor(AppResources.ColorRes.color_8cffffff);
                    pageHeaderPraise.setTextColor(mIsLiked ? gray : white);
                } else {
                    pageHeaderPraise.setText("编辑");
                    pageHeaderPraise.setTextColor(getResources().getColor(AppResources.ColorRes.white));
                }
                // Server values fill in only an icon or name the launch config left empty, so
                // passed values take precedence.
                if (TextUtils.isEmpty(mUserIcon) && !TextUtils.isEmpty(userInfo.getIcon())) {
                    mUserIcon = userInfo.getIcon();
                    icon.setPortrait(mUserIcon, userInfo.getVTag() == 1);
                }
                if (TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(userInfo.getName())) {
                    mUserName = userInfo.getName();
                    mCollapsingToolBar.setTitle(mUserName);
                }
                if (!TextUtils.isEmpty(userProfile.getDescription())) {
                    AppUtil.setVisibilityOf(tvDesc, View.VISIBLE);
                    tvDesc.setText(userProfile.getDescription());
                } else {
                    AppUtil.setVisibilityOf(tvDesc, View.GONE);
                }
                // curFans is seeded here, so later follow toggles can adjust the shown count
                // locally without a new request.
                tvFans.setText(String.valueOf(userProfile.getFansCount()));
                curFans = userProfile.getFansCount();
                tvPraise.setText(String.valueOf(userProfile.getFollowCount()));
                tvDesc.setVisibility(View.VISIBLE);
                // Re-enables the header button and hides the loading dialog shown in onCreate.
                pageHeaderPraise.setEnabled(true);
                mLoadingDialog.hide();
                break;
            case 1://点击关注
                pageHeaderPraise.setEnabled(true);
                // Case 1 answers a follow toggle, and a JSON status of 0 means it took effect.
                // Example: mIsLiked false and curFans 20 with status 0 gives mIsLiked true and
                // shows 21. Any other status, or null data, keeps both values and shows a failure
                // toast.
                boolean lastFollow = mIsLiked;
                boolean followStatus = lastFollow;
                JSONObject followJson = (JSONObject) data;
                if (followJson != null && followJson.optInt("status", -1) == 0) {
                    AppUtil.showToast(lastFollow ? "已取消关注" : "关注成功", this);
                    followStatus = !lastFollow;
                    mIsLiked = !lastFollow;
                    curFans = mIsLiked ? curFans + 1 : curFans - 1;
                    tvFans.setText("" + curFans);
                }else{
                    AppUtil.showToast(lastFollow ? "未取消关注" : "关注失败", this);
                }
                // followStatus equals the new state on success and the old state on failure, so
                // the button always shows the state that is now in effect.
                pageHeaderPraise.setText(followStatus ? " 已关注 " : " + 关注 ");
                pageHeaderPraise.setSelected(followStatus);
                int white = getResources().getColor(AppResources.ColorRes.white);
                int gray = getResources().getColor(AppResources.ColorRes.color_8cffffff);
                pageHeaderPraise.setTextColor(followStatus ? gray : white);
                break;
        }
    }

    @Override
    public boolean onError(int type, Object data, Object extra) {
        // Any error hides the loading dialog. A failed follow request also re-enables the button
        // that onClick disabled; true is returned to the caller.
        mLoadingDialog.hide();
        if (type == 1) {
            pageHeaderPraise.setEnabled(true);
        }
        return true;
    }

    /**
     * Creates one ActivityFragmentUtil on first use and reuses it on later calls.
     */
    private final ActivityFragmentUtil baseUtil() {
        if (mBaseActivityFragmentUtil == null) {
            mBaseActivityFragmentUtil = new ActivityFragmentUtil();
        }
        return mBaseActivityFragmentUtil;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == USER_ICON_RESULT && resultCode == RESULT_OK) {
            // After the profile editor returns, the portrait is reloaded from LoginManager's
            // current user.
            icon.setPortrait(LoginManager.getInstance().getUser().icon,false);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The header button opens the profile editor on one's own page, expecting USER_ICON_RESULT
        // back; on other pages it sends a follow or unfollow request of type 1.
        if (i == AppResources.IdRes.page_header_praise) {
            mAppBarLayout.setExpanded(true);
            if (mIsMe) {
                //修改资料 界面
                Bundle bundle = new Bundle();
                bundle.putParcelable("user", LoginManager.getInstance().getUser());
                TabHostActivity.startForFragmentResult(this, USER_ICON_RESULT, UserInfoFragment.class, bundle);
            } else {
                //关注
                pageHeaderPraise.setEnabled(false);
                // The button has just been disabled and only the type 1 reply or error enables it
                // again, so only one toggle is pending at a time. !mIsLiked asks for the opposite
                // of the current state.
                ApiRequester.getInstance().setFollowUser(1, this, mUserID, !mIsLiked);
            }

        } else if (i == AppResources.IdRes.tv_fans_count) {
            //粉丝
            FansFollowFragment.start(this, true, mUserID, mIsMe);

        } else if (i == AppResources.IdRes.tv_praise_count) {
            //关注
            FansFollowFragment.start(this, false, mUserID, mIsMe);

        } else if (i == AppResources.IdRes.iv_back) {
            finish();

        }
    }

    /**
     * Gives every tab equal width with 30 dp margins on both sides by reaching TabLayout's private
     * tab strip through reflection. Each tab gets width 0 and weight 1, so three tabs share the
     * remaining strip width equally. tabs.getClass() must be the class that declares the field. If
     * the field is missing or is not a LinearLayout, the exception is printed and the tabs keep
     * their layout.
     */
    public void setIndicator(TabLayout tabs) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField(mStringTabStrip);
            tabStrip.setAccessible(true);
            LinearLayout llTab = (LinearLayout) tabStrip.get(tabs);
            int left = CreditActivity.dip2px(getApplicationContext(), 30);
            int right = left;
            for (int i = 0; i < llTab.getChildCount(); i++) {
                View child = llTab.getChildAt(i);
                // Padding is cleared so that only the margins set below space the tabs.
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = left;
                params.rightMargin = right;
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps fragments and titles in parallel lists indexed by position. Every addTab call happens
     * before the adapter is handed to the ViewPager, so getCount is final by then.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Copies the activity's id, name and icon into the arguments at call time. Later
         * reassignments of mUserName or mUserIcon in onSuccess do not reach the tabs.
         */
        public void addTab(Fragment fragment, String title, int type) {
            fragments.add(fragment);
            titles.add(title);
            Bundle bundle = new Bundle();
            bundle.putInt("type_key", type);
            bundle.putString("id", mUserID);
            bundle.putString("name", mUserName);
            bundle.putString("icon", mUserIcon);
            fragment.setArguments(bundle);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

    }

}
