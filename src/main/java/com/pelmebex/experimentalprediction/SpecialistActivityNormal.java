/*
 * Shows a user's profile page: a collapsing header with avatar, name, description and fan and
 * praise counts, above a four-tab pager. onCreate reads the launch bundle, builds the views and
 * pager, then asks LoginManager for the profile; the reply arrives in onSuccess as request 0 and
 * fills the header. The header button either opens profile editing (own profile) or sends a follow
 * toggle (request 1), and its reply updates the button and the local fan count. A bus subscription
 * reloads the profile whenever the string "sign" is posted, and onPause reports how long the page
 * stayed visible.
 */
package com.pelmebex.experimentalprediction;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.activity.SpecialistFragment;
import com.pelmebex.common.fragment.FansFollowFragment;
import com.pelmebex.common.fragment.UserInfoFragment;
import com.pelmebex.common.fragment.WangCaiInformationChildFragment;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.domain.UserProfile;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.login.LoginManager;
import com.pelmebex.scoremall.CreditActivity;
import mango.common.navigation.ActivityRouter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialistActivityNormal extends ActivityBase implements View.OnClickListener, DataCallback {
    /**
     * Request code for the profile-editing screen; onActivityResult acts only on results carrying
     * it.
     */
    private static final int REQ_USER = 3001;

    private HeadPortraitView headPortraitView;
    private TextView descView;
    private TextView fansCountView;
    private TextView praiseCountView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private ImageView backButton;
    private TabLayout tabLayout;
    private TextView praiseButton;
    private String userId;
    private String userName;
    private String userIcon;
    private boolean followed;
    private LinearLayout praiseContainer;
    private LinearLayout fansContainer;
    private int tabIndex;
    /**
     * True only when a user is signed in and their id equals userId; it switches the header button
     * between edit and follow.
     */
    private boolean ownProfile;
    /**
     * Local copy of the fan count, so a successful follow or unfollow can step the shown number
     * without reloading the profile.
     */
    private int fansCount;
    /**
     * Bus subscription for "sign" events; kept so it can be disposed before resubscribing and in
     * onDestroy.
     */
    private io.reactivex.disposables.Disposable list;
    /**
     * Time of the last onResume, used by onPause to compute stay time.
     */
    private long resumeTimeMillis=0l;
    private String tabStripFieldName = "mTabStrip";

    /**
     * Builds the bundle that readArguments expects; the caller must place it in the intent under
     * the extra "config".
     */
    public static Bundle createArguments(String userId, String userIcon, String userName, int tabIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("ik_userid", userId);
        bundle.putString("ik_user_name", userName);
        bundle.putString("ik_user_icon", userIcon);
        bundle.putInt("ik_tab_index", tabIndex);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutResource.activity_specialist);
        // Arguments must be read before initViews, because the pager pages copy userId, userName
        // and userIcon when they are added.
        readArguments();
        initViews();
        // Runs after initViews because the reply handler writes straight into the header views.
        requestProfile();
        subscribeSignEvent();
    }

    private void subscribeSignEvent() {
        // Disposes any earlier subscription first, so one "sign" post never triggers two reloads.
        unsubscribeSignEvent();
        list = RxBus.getInstance().toObservable(String.class).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<String>() {
            @Override
            public void accept(String s) {
                if ("sign".equals(s)) {
                    // Any "sign" string on the bus reloads the whole header through onSuccess case
                    // 0.
                    requestProfile();
                }
            }
        });
    }

    private void unsubscribeSignEvent() {
        if(list  !=null &&!list.isDisposed()){
            list.dispose();
            list = null;
        }
    }

    /**
     * Request id 0 routes the reply to the profile branch of onSuccess.
     */
    private void requestProfile() {
        LoginManager.getInstance().getUserInfo(0, this, userId);
    }

    @Override
    public String getPageName() {
        return "my_profile";
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Posted so the tab strip is adjusted after layout, when the tab views exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustTabStripPadding(tabLayout);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(getPageName())){
            resumeTimeMillis = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!TextUtils.isEmpty(getPageName())){
            // Stay time is pause time minus resume time; resumed at 10,000 ms and paused at 25,000
            // ms, "15000" is reported.
            StaticsReportAgent.getInstance().report(getPageName(),"stay","none","stay_time",String.valueOf(System.currentTimeMillis() - resumeTimeMillis));
            resumeTimeMillis =0l;
        }
    }

    private void readArguments() {
        // Expects the launching intent to carry the createArguments bundle under the extra
        // "config".
        Bundle extras = getIntent().getBundleExtra("config");
        userId =extras.getString("ik_userid");
        userName =extras.getString("ik_user_name");
        userIcon =extras.getString("ik_user_icon");
        tabIndex =extras.getInt("ik_tab_index");
        // The chosen tab index is also written to shared preferences under the same key.
        com.pelmebex.core.util.PreferenceHelper.getInstance().putInt("ik_tab_index",tabIndex);
        // With no user id given, a signed-in user sees their own profile.
        if(TextUtils.isEmpty(userId)&& User.isLoggedIn()){
            userId = User.getCurrent().id;
        }
        if(User.getCurrent()!=null){
            ownProfile = User.getCurrent().id.equals(userId);
        }
    }

    private void initViews() {
        findViews();
        headPortraitView.setHeadPortrait(userIcon,false);
        if(!TextUtils.isEmpty(userName)) {
            collapsingToolbar.setTitle(userName);
        }
        ViewPager viewPager = (ViewPager) findViewById(AppResources.IdResource.viewpager);
        // A limit of 3 keeps all four pages alive, so switching tabs never recreates their lists.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(AppResources.IdResource.tabs);
        tabLayout.setupWithViewPager(viewPager);
        bindClickListeners();
    }

    private void bindClickListeners() {
        fansCountView.setOnClickListener(this);
        praiseCountView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        praiseContainer.setOnClickListener(this);
        fansContainer.setOnClickListener(this);
    }

    private void findViews() {
        headPortraitView= (HeadPortraitView) findViewById(AppResources.IdResource.icon);
        descView= (TextView) findViewById(AppResources.IdResource.tv_desc);
        fansCountView= (TextView) findViewById(AppResources.IdResource.tv_fans_count);
        praiseCountView= (TextView) findViewById(AppResources.IdResource.tv_praise_count);
        praiseButton= (TextView) findViewById(AppResources.IdResource.page_header_praise);
        collapsingToolbar= (CollapsingToolbarLayout) findViewById(AppResources.IdResource.collapsingToolbar);
        toolbar= (Toolbar) findViewById(AppResources.IdResource.tool_bar);
        backButton= (ImageView) findViewById(AppResources.IdResource.iv_back);
        appBarLayout= (AppBarLayout) findViewById(AppResources.IdResource.appBarLayout);
        praiseContainer= (LinearLayout) findViewById(AppResources.IdResource.ll_praise_count);
        fansContainer= (LinearLayout) findViewById(AppResources.IdResource.ll_fans_count);
    }

    /**
     * Pages are added in the order of the tab strip, so tabIndex 0 to 3 picks the page; type 106
     * gets the article fragment and arguments, the other types get SpecialistFragment arguments.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addPage(new SpecialistFragment(),"预测", 101);
        adapter.addPage(new SpecialistFragment(),"动态", 102);
        adapter.addPage(new WangCaiInformationChildFragment(),"文章", 106);
        adapter.addPage(new SpecialistFragment(), "打赏", 105);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void onSuccess(int requestId, Object data, Object param) {
        switch (requestId) {
            case 0:
                JSONObject json = (JSONObject) data;
                UserProfile profile = UserProfile.fromJson(json.optJSONObject("data").optJSONObject("profile"));
                UserInfo userInfo = UserInfo.fromJson(json.optJSONObject("data").optJSONObject("user"));
                // Only ever sets followed to true; the flag then drives the button label,
                // selection and text colour.
                if(userInfo.isFollowed())
                    followed = true;
                praiseButton.setVisibility(View.VISIBLE);
                if(!ownProfile) {
                    praiseButton.setText(followed? "已关注":" + 关注 ");
                    praiseButton.setSelected(followed);
                    int color_white = getResources().getColor(AppResources.ColorResource.white);
                    int color_85_white = getResources().getColor(AppResources.ColorResource.color_8cffffff);
                    praiseButton.setTextColor(followed? color_85_white: color_white);
                }else {
                    praiseButton.setText("编辑");
                    praiseButton.setTextColor(getResources().getColor(AppResources.ColorResource.white));
                }
                // Icon and name from the server are used only when the launcher did not supply
                // them.
                if (TextUtils.isEmpty(userIcon) && !TextUtils.isEmpty(userInfo.getIcon())) {
                    userIcon = userInfo.getIcon();
                    headPortraitView.setHeadPortrait(userIcon,(userInfo.getVTag() == 1));
                }
                if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userInfo.getName())) {
                    userName = userInfo.getName();
                    collapsingToolbar.setTitle(userName);
                }
                if(!TextUtils.isEmpty(profile.getDescription())){
                    CommonUtil.setVisibility(descView,View.VISIBLE);
                    descView.setText(profile.getDescription());
                }else {
                    CommonUtil.setVisibility(descView,View.GONE);
                }
                // The server's fan count also seeds fansCount for later follow and unfollow steps.
                fansCountView.setText(String.valueOf(profile.getFansCount()));
                fansCount = profile.getFansCount();
                praiseCountView.setText(String.valueOf(profile.getPraiseCount()));
                descView.setVisibility(View.VISIBLE);
                praiseButton.setEnabled(true);
                break;
            // Follow-toggle reply. Status 0 means success and flips followed; any other status or
            // a null body keeps the old state.
            case 1:
                praiseButton.setEnabled(true);
                boolean focused = followed;
                JSONObject result = (JSONObject) data;
                if (result != null && result.optInt("status", -1) == 0) {
                    // The toggle happens inside the toast expression, so the message reflects the
                    // new state.
                    CommonUtil.showToast((followed = !followed) ? "关注成功" : "已取消关注", this);
                    // Posts the followed user's id so other subscribers can react to the change.
                    RxBus.getInstance().post(userId);
                    // With 41 fans, a successful follow gives followed true and shows 42; a later
                    // unfollow shows 41 again.
                    fansCount = followed? fansCount + 1: fansCount - 1;
                    fansCountView.setText(fansCount + "");
                } else {
                    CommonUtil.showToast(focused? "未取消关注": "关注失败", this);
                    followed = focused;
                }
                praiseButton.setText(followed? " 已关注 ":" + 关注 ");
                praiseButton.setSelected(followed);
                int color_white = getResources().getColor(AppResources.ColorResource.white);
                int color_85_white = getResources().getColor(AppResources.ColorResource.color_8cffffff);
                praiseButton.setTextColor(followed? color_85_white: color_white);
                // Posted after success and failure alike, so listeners refresh either way.
                RxBus.getInstance().post("attention");
                break;
        }
    }

    @Override
    public boolean onError(int requestId, Object errorCode, Object param) {
        super.onError(requestId, errorCode, param);
        hideProgressDialog();
        // Re-enables the button that onClick disabled while the follow request was pending.
        if (requestId == 1) {
            praiseButton.setEnabled(true);
        }
        // Returning true marks the error as handled here.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        unsubscribeSignEvent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_USER) {
            // The name is refreshed from LoginManager whatever the result code; the avatar only on
            // RESULT_OK.
            if(ownProfile){
                userName = LoginManager.getInstance().getUser().name;
                collapsingToolbar.setTitle(userName);
            }
            if (resultCode == Activity.RESULT_OK) {
               headPortraitView.setHeadPortrait(LoginManager.getInstance().getUser().icon,false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The header button has two roles: on the own profile it opens UserInfoFragment for
        // editing, otherwise it asks for the opposite of the current follow state.
        if (id == AppResources.IdResource.page_header_praise) {
            if(ownProfile){
                Bundle bundle = new Bundle();
                bundle.putParcelable("user", LoginManager.getInstance().getUser());
                ActivityRouter.startFragmentForResult(this, REQ_USER, UserInfoFragment.class, bundle);
            }else {
                // Disabled until the follow reply arrives, so repeated taps send no duplicate
                // requests. onSuccess case 1 or onError enables it again.
                praiseButton.setEnabled(false);
                DataHandler.getInstance().follow(1, this, userId, !followed);
            }

        } else if (id == AppResources.IdResource.ll_fans_count) {
            // The boolean picks the list FansFollowFragment shows: true from the fans counter,
            // false from the praise counter.
            FansFollowFragment.start(this, true,userId,ownProfile);

        } else if (id == AppResources.IdResource.ll_praise_count) {
            FansFollowFragment.start(this, false,userId,ownProfile);
        } else if (id == AppResources.IdResource.iv_back) {
            finish();
        }
    }

    /**
     * Reads TabLayout's internal tab strip by reflection through the field named in
     * tabStripFieldName. Each tab gets zero padding, width 0 with weight 1 and 15dp side margins,
     * so the tabs share the strip width equally. Any failure, such as a missing field, is printed
     * and leaves the tabs unchanged.
     */
    public void adjustTabStripPadding(TabLayout tabLayout) {
        try {
            Field mTabStrip = tabLayout.getClass().getDeclaredField(tabStripFieldName);
            mTabStrip.setAccessible(true);
            LinearLayout tabStrip = (LinearLayout) mTabStrip.get(tabLayout);
            int dp15 = CreditActivity.dip2px(getApplicationContext(), 15);
            for (int k = 0; k < tabStrip.getChildCount(); k++) {
                View child = tabStrip.getChildAt(k);
                child.setPadding(0, 0, 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = dp15;
                params.rightMargin = dp15;
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i of each belongs to the same
     * page.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The arguments take userId, userName and userIcon as they are at this call, so names or
         * icons later filled by onSuccess do not reach the pages.
         */
        public void addPage(Fragment fragment, String title, int type) {
            fragments.add(fragment);
            titles.add(title);
            Bundle args = new Bundle();
            // Type 106 uses the article fragment's keys; every other type uses the keys
            // SpecialistFragment reads in onCreateView.
            if(type == 106){
                args.putInt("type",106);
                args.putString("user_id",userId);
                args.putString("title","旺彩百家");
            }else{
                args.putInt("type_key", type);
                args.putString("id", userId);
                args.putString("name", userName);
                args.putString("icon", userIcon);
            }
            fragment.setArguments(args);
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
