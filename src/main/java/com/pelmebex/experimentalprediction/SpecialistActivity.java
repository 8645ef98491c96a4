/*
 * Shows one user's profile page: an avatar and name in a collapsing toolbar, a description, rows
 * with favourite and fan counts, and a pager holding a prediction tab. onCreate reads the target
 * user from the intent, builds the views, then starts two requests. LoginManager.getUserInfo
 * answers through onSuccess with type 0. DataHandler.fetchProfile is an Rx stream whose
 * subscription fills the count rows and is disposed in onDestroy. isSelf, which compares the shown
 * id with the logged-in user's id, decides whether the UserInfoFragment entry is shown and whether
 * the name is refreshed on return from it. Time on screen is measured from onResume to onPause and
 * reported.
 */
package com.pelmebex.experimentalprediction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.activity.SpecialistFragment;
import com.pelmebex.common.fragment.MyCollectionFragment;
import com.pelmebex.common.fragment.UserInfoFragment;
import com.pelmebex.core.R;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.domain.UserProfile;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.login.LoginManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.ActivityRouter;
import mango.common.navigation.FragmentSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialistActivity extends ActivityBase implements View.OnClickListener, DataCallback {
    private String userId;
    private String userName;
    private String userIcon;
    private int tabIndex;

    private boolean isSelf;

    private HeadPortraitView headPortrait;
    private TextView descText;
    private TextView praiseCountText;

    private View praiseLayout;
    private View fansLayout;
    private TextView fansCountText;

    private CollapsingToolbarLayout collapsingToolbar;

    private TextView praiseView;

    private boolean isFollowing;
    private int followCount;
    private long pageStartTime = 0;
    private Disposable requestDisposable;
    private ImageView backButton;

    /**
     * Packs the keys that readIntent reads back; readIntent takes them from the intent's "config"
     * bundle extra, so the caller must attach this bundle under that key.
     */
    public static Bundle buildArguments(String userid, String icon, String name, int tabIndex) {
        Bundle bundle = new Bundle();
        bundle.putString("ik_userid", userid);
        bundle.putString("ik_user_name", name);
        bundle.putString("ik_user_icon", icon);
        bundle.putInt("ik_tab_index", tabIndex);
        return bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specialist_dl);

        // Order matters: readIntent sets the userId, name, icon and isSelf that initViews and the
        // pager tab use, and loadProfile needs userId.
        readIntent();
        initViews();
        loadProfile();
    }

    private void loadProfile() {
        // The 0 is the request type that onSuccess switches on.
        LoginManager.getInstance().getUserInfo(0, this, userId);
        // Kept so onDestroy can dispose the subscription and stop callbacks once the activity is
        // gone.
        requestDisposable = DataHandler.getInstance().fetchProfile(userId).subscribe(
                 new Consumer<String>() {
                    @Override
                    public void accept(String profileStr) throws JSONException {
                        // The count rows become visible and clickable only when the profile
                        // arrives; on error both are hidden.
                        praiseLayout.setVisibility(View.VISIBLE);
                        praiseLayout.setOnClickListener(SpecialistActivity.this);
                        praiseCountText.setText(getFavsText(profileStr));

                        fansLayout.setVisibility(View.VISIBLE);
                        fansLayout.setOnClickListener(SpecialistActivity.this);
                        fansCountText.setText(getFansText(profileStr));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        praiseLayout.setVisibility(View.GONE);
                        fansLayout.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Reads data.favs_num, defaulting to 0 when the key is absent; for example,
     * {"data":{"favs_num":12}} gives "12". Text that is not JSON throws JSONException.
     */
    private String getFavsText(String str) throws JSONException {
        JSONObject obj = new JSONObject(str);
        int count = obj.optJSONObject("data").optInt("favs_num", 0);
        return count + "";
    }

    /**
     * Same shape as getFavsText, but reads data.fans_num.
     */
    private String getFansText(String str) throws JSONException {
        JSONObject obj = new JSONObject(str);
        int count = obj.optJSONObject("data").optInt("fans_num", 0);
        return count + "";
    }

    @Override
    public String getPageName() {
        return "my_profile";
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pageStartTime marks when the page became visible; onPause reports the difference, so a
        // page resumed at 10000 ms and paused at 13500 ms reports "3500".
        if (!TextUtils.isEmpty(getPageName())) {
            pageStartTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageName())) {
            StaticsReportAgent.getInstance().report(getPageName(), "stay", "none", "stay_time", String.valueOf(System.currentTimeMillis() - pageStartTime));
            // Reset after each report so a stale start time is not reused.
            pageStartTime = 0;
        }
    }

    private void readIntent() {
        Bundle bundle = getIntent().getBundleExtra("config");
        userId = bundle.getString("ik_userid");
        userName = bundle.getString("ik_user_name");
        userIcon = bundle.getString("ik_user_icon");

        tabIndex = bundle.getInt("ik_tab_index");
        // The tab index is also saved in preferences under the same key.
        PreferenceHelper.getInstance().putInt("ik_tab_index", tabIndex);
        // With no user id given and someone logged in, the page shows the logged-in user.
        if (TextUtils.isEmpty(userId) && User.isLoggedIn()) {
            userId = User.getCurrent().id;
        }
        // isSelf is true only when the shown id equals the current user's id.
        if (User.getCurrent().id.equals(userId)) {
            isSelf = true;
        } else {
            isSelf = false;
        }
    }

    private void initViews() {
        bindViews();
        // The avatar is first drawn from the intent's icon with false as the second argument;
        // onSuccess may redraw it when the intent gave no icon.
        headPortrait.setAvatar(userIcon, false);
        if (!TextUtils.isEmpty(userName)) {
            collapsingToolbar.setTitle(userName);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setOffscreenPageLimit(3);
        setupPager(pager);

        praiseView = (TextView) findViewById(R.id.page_header_praise);
        praiseView.setOnClickListener(this);
        praiseView.setVisibility(isSelf ? View.VISIBLE : View.GONE);

        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);

    }

    private void bindViews() {
        headPortrait = (HeadPortraitView) findViewById(R.id.icon);
        descText = (TextView) findViewById(R.id.tv_desc);
        praiseCountText = (TextView) findViewById(R.id.tv_praise_count);
        fansCountText = (TextView) findViewById(R.id.tv_fans_count);
        praiseLayout = findViewById(R.id.ll_praise);
        fansLayout = findViewById(R.id.ll_fans);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        backButton = (ImageView) findViewById(R.id.iv_back);

    }

    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Adds the only tab, with type 101; its arguments are copied from the fields as they are
        // now, before any profile response.
        adapter.addTab(new SpecialistFragment(), "预测", 101);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(tabIndex);
    }

    @Override
    public void onSuccess(int type, Object response, Object request) {
        // type 0 is the user-info response requested in loadProfile; type 1 is the result of a
        // follow toggle.
        switch (type) {
            case 0:
                final JSONObject jsonObject = (JSONObject) response;
                UserProfile profile = UserProfile.fromJson(jsonObject.optJSONObject("data").optJSONObject("profile"));
                UserInfo userInfo = UserInfo.fromJson(jsonObject.optJSONObject("data").optJSONObject("user"));

                if (userInfo.isFollowed()) {
                    isFollowing = true;
                }
                // The response's icon and name only fill in what the intent left empty, so values
                // passed by the caller take precedence.
                if (TextUtils.isEmpty(userIcon) && !TextUtils.isEmpty(userInfo.getIcon())) {
                    userIcon = userInfo.getIcon();
                    // A vTag of 1 is passed as true to setAvatar's second argument.
                    headPortrait.setAvatar(userIcon, userInfo.getVTag() == 1);
                }
                if (TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userInfo.getName())) {
                    userName = userInfo.getName();
                    collapsingToolbar.setTitle(userName);
                }

                if (!TextUtils.isEmpty(profile.getDescription())) {
                    CommonUtil.setVisibility(descText, View.VISIBLE);
                    descText.setText(profile.getDescription());
                } else {
                    CommonUtil.setVisibility(descText, View.GONE);
                }

                followCount = profile.getFollowCount();
                descText.setVisibility(View.VISIBLE);

                break;
            case 1:
                // The state before the request decides the message. On success isFollowing flips
                // and followCount moves by one, so 10 becomes 11 on a follow and 9 on an unfollow.
                // A failure leaves both unchanged.
                boolean tempFollow = isFollowing;
                final JSONObject jsonData = (JSONObject) response;
                if (jsonData != null && jsonData.optInt("status", -1) == 0) {
                    CommonUtil.showToast(tempFollow ? "已取消关注" : "关注成功", this);
                    isFollowing = !tempFollow;
                    followCount = isFollowing ? followCount + 1 : followCount - 1;
                } else {
                    CommonUtil.showToast(tempFollow ? "未取消关注" : "关注失败", this);
                }
                // Posted after every follow response, whether it succeeded or failed.
                RxBus.getInstance().post("attention");
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onError(int type, Object response, Object request) {
        // Returns true after the base handling and closing any progress dialog.
        super.onError(type, response, request);
        hideProgressDialog();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        // Disposing ends the fetchProfile subscription so its consumers do not touch views after
        // destroy.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 is the request code used when page_header_praise opens UserInfoFragment. On return
        // the user's own name is reloaded from LoginManager, and the avatar is reloaded only when
        // the result is RESULT_OK.
        if (requestCode == 3001) {
            if (isSelf) {
                userName = LoginManager.getInstance().getUser().name;
                collapsingToolbar.setTitle(userName);
            }
            if (resultCode == Activity.RESULT_OK) {
                headPortrait.setAvatar(LoginManager.getInstance().getUser().icon, false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_praise) {
            // Both count rows go through requireLogin, each opening its list fragment for this
            // userId.
            LoginManager.getInstance().requireLogin(this,
                    new FragmentSpec(MyCollectionFragment.class).putArgument("user_id", userId));
        } else if (id == R.id.ll_fans) {
            LoginManager.getInstance().requireLogin(this,
                    new FragmentSpec(PredictionFansFragment.class).putArgument("user_id", userId));
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.page_header_praise) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("user", LoginManager.getInstance().getUser());
            ActivityRouter.startForResult(this, 3001, UserInfoFragment.class, bundle);
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i in each belongs to the same
     * tab.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each fragment gets type_key, id, name and icon arguments copied from the activity's
         * fields at the moment addTab runs.
         */
        public void addTab(Fragment fragment, String title, int datetype) {
            fragments.add(fragment);
            titles.add(title);

            Bundle bundle = new Bundle();
            bundle.putInt("type_key", datetype);
            bundle.putString("id", userId);
            bundle.putString("name", userName);
            bundle.putString("icon", userIcon);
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
