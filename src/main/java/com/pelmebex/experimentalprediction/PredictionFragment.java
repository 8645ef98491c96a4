/*
 * Hosts the prediction home screen: a header with a popup menu, an ad banner, and a tabbed
 * ViewPager with one RecommendMasterFragment per lottery type. The list of lottery types and its
 * order depend on SysInfo.channel. onCreateView builds the views, registers for ad-setting changes
 * and subscribes to sticky tab events, and subscribeBus adds an RxBus subscription; both
 * subscriptions can move the pager. currentPosition tracks the selected tab. It is restored from
 * CacheUtil when the pager is built, saved back in onDestroy, and used by the plan button to pick
 * the lottery key for a server request. Skill data loads once, on the first visible hint after the
 * view exists.
 */
package com.pelmebex.experimentalprediction;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.pelmebex.activity.WebViewForPayActivity;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.banner.Banner;
import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.GlideImageLoader;
import com.pelmebex.common.fragment.BuyRecordsFragment;
import com.pelmebex.common.fragment.SearchFragment;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.listener.OnAdSettingsListener;
import com.pelmebex.core.datahandler.ApiUrlManager;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.PopupMenu;
import com.pelmebex.core.view.PredictionLeadPageDialog;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.module.PredictionResponse;
import com.pelmebex.experimentalprediction.net.ApiClient;
import com.pelmebex.experimentalprediction.screen.FilterPredictionActivity;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import mango.common.navigation.FragmentSpec;

public class PredictionFragment extends FragmentBase implements View.OnClickListener, BannerListener, OnAdSettingsListener {

    private View rootView;

    /**
     * The tab list is chosen once, at construction, from the channel. Order matters: the tab
     * index, the cached position, selectPage and the RxBus handler all index into this list. The
     * two named channels get six entries and the default gets five, which decides whether the tab
     * strip scrolls in initViews.
     */
    private ArrayList<LotteryType> lotteryTypes = new ArrayList<LotteryType>() {{
        switch (SysInfo.channel) {
            case "pailiefive.main":
                add(new LotteryType("排列五", "pailie5", ""));
                add(new LotteryType("七星彩", "n7xingcai", ""));
                add(new LotteryType("双色球", "shuangseqiu", "shuangseqiu_price"));
                add(new LotteryType("大乐透", "daletou", "daletou_price"));
                add(new LotteryType("福彩3D", "fucai3d", "fucai3d_price"));
                add(new LotteryType("排列三", "pailie3", "pailie3_price"));
                break;
            case "com.pelmebex.kaijiangqixingcai":
                add(new LotteryType("七星彩", "n7xingcai", ""));
                add(new LotteryType("排列五", "pailie5", ""));
                add(new LotteryType("双色球", "shuangseqiu", "shuangseqiu_price"));
                add(new LotteryType("大乐透", "daletou", "daletou_price"));
                add(new LotteryType("福彩3D", "fucai3d", "fucai3d_price"));
                add(new LotteryType("排列三", "pailie3", "pailie3_price"));
                break;
            default:
                add(new LotteryType("双色球", "shuangseqiu", "shuangseqiu_price"));
                add(new LotteryType("大乐透", "daletou", "daletou_price"));
                add(new LotteryType("福彩3D", "fucai3d", "fucai3d_price"));
                add(new LotteryType("排列三", "pailie3", "pailie3_price"));
                add(new LotteryType("七乐彩", "qilecai", "qilecai_price"));
                break;
        }
    }};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResource.fragment_home_prediction, container, false);
        initViews(rootView);

        // Paired with removeListener in onDestroy. A settings change only marks the banner dirty,
        // and the rebuild waits for onResume.
        AdOnlineSettings.getInstance().addListener(this);

        rootView.findViewById(AppResources.IdResource.go_plan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pagerAdapter != null) {
                    openPlan();
                }
            }
        });

        // observe may return null; then no sticky tab request is handled and dataSubscription
        // stays null. When an event arrives, its position goes through selectPage, which ignores
        // out-of-range values. The entry keyed by this class is removed after handling.
        io.reactivex.Observable observable = StickyEvents.INSTANCE.observe(PredictionFragment.class, PredictionTabEvent.class);
        if (observable != null) {
            dataSubscription = observable.subscribe(new Consumer<PredictionTabEvent>() {
                @Override
                public void accept(PredictionTabEvent event) {
                    selectPage(event.position);
                    StickyEvents.INSTANCE.remove(PredictionFragment.class);
                }
            });
        }

        // The feedback button in the header is shown and wired only for the com.wangcai.prediction
        // channel. On other channels it is hidden and gets no listener.
        boolean isWangcai = SysInfo.channel.equals("com.wangcai.prediction");
        CommonUtil.setVisibility(
                rootView,
                AppResources.IdResource.page_header_feedback,
                isWangcai ? View.VISIBLE : View.GONE
        );

        if (isWangcai) {
            CommonUtil.setOnClickListener(
                    rootView,
                    AppResources.IdResource.page_header_feedback,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FeedbackAPI.openFeedbackActivity();
                        }
                    }
            );
        }

        return rootView;
    }

    /**
     * Makes loadSkillData run its body at most once per fragment instance.
     */
    private boolean initialized = false;

    /**
     * Called from setUserVisibleHint. The flag is set before the activity check, so a call made
     * while the activity is null still uses up the single attempt. The help dialog shows only
     * while the cached isnewPredictionPressed flag is false, and that flag is written right after,
     * so the dialog appears only until it is stored.
     */
    public void loadSkillData() {

        if (this.initialized) {
            return;
        }

        this.initialized = true;
        if (getActivity() == null) {
            return;
        }

        if (!CacheUtil.getBoolean(getActivity(), "isnewPredictionPressed")) {
            DialogHelper.showPredictionHelpDialog(getActivity());
            CacheUtil.putBoolean(getActivity(), "isnewPredictionPressed", true);
        }

        // The permission is checked against this app's own package. Skill data loads only when
        // this package holds the permission.
        boolean fileWritePermission =
                getActivity().getPackageManager()
                        .checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getActivity().getPackageName())
                        == PackageManager.PERMISSION_GRANTED;

        if (fileWritePermission) {
            // The callback stores the first varargs element as skillData and refreshes the popup
            // entry. skillData stays null until this runs, and param must hold at least one
            // element.
            SkillManager.getInstance().load(new SkillCallback<HashMap<Integer, String>>() {
                @Override
                public void onResult(int type, HashMap<Integer, String>... param) {
                    skillData = param[0];
                    updateSkillVisibility();
                }
            });
        }

    }

    /**
     * Repeats the visibility check done in initViews, because the skill load can finish after the
     * popup was created. It does nothing before the popup exists or once the activity is gone.
     */
    private void updateSkillVisibility() {
        if (getActivity() == null || popupMenu == null) {
            return;
        }

        CommonUtil.setVisibility(
                popupMenu.getContentView(),
                AppResources.IdResource.pp_prediction_skill,
                SkillManager.getInstance().hasSkill() ? View.VISIBLE : View.GONE
        );
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // hintShown makes the skill load fire on the first visible hint that arrives after
        // rootView exists. Hints that come before onCreateView, or while hidden, are ignored
        // without setting the flag.
        if (this.hintShown) {
            return;
        }

        if (this.rootView != null && isVisibleToUser) {
            loadSkillData();
            this.hintShown = true;
        }
    }

    /**
     * Builds the header, popup menu, banner and pager in a fixed order. The pager must have its
     * adapter before the TabLayout is bound to it, and subscribeBus comes last because its handler
     * uses viewPager.
     */
    private void initViews(View rootView) {
        CommonUtil.setText(rootView, AppResources.IdResource.page_header_title, "旺彩预测");
        CommonUtil.setOnClickListeners(rootView, this, new int[]{
                AppResources.IdResource.back_btn,
                AppResources.IdResource.introduction
        });
        CommonUtil.setIntroduction(getActivity(), rootView, AppResources.IdResource.introduction);

        // The popup fills the screen. Its skill entry starts hidden unless SkillManager already
        // has a skill, and updateSkillVisibility corrects it after loading. All five entries route
        // to this fragment's onClick.
        popupMenu = PopupMenu.create(getActivity(), AppResources.LayoutResource.popup_predictionfragment_dl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        CommonUtil.setVisibility(
                popupMenu.getContentView(),
                AppResources.IdResource.pp_prediction_skill,
                SkillManager.getInstance().hasSkill() ? View.VISIBLE : View.GONE
        );
        popupMenu.setClickListeners(
                this,
                AppResources.IdResource.pp_prediction_skill,
                AppResources.IdResource.pp_prediction_search,
                AppResources.IdResource.pp_prediction_desc,
                AppResources.IdResource.pp_prediction_order,
                AppResources.IdResource.pp_prediction_content
        );

        banner = (Banner) rootView.findViewById(AppResources.IdResource.rank_landing_banner);
        setupBanner();

        viewPager = (ViewPager) rootView.findViewById(AppResources.IdResource.pager);
        setupViewPager();

        TabLayout tabLayout = (TabLayout) rootView.findViewById(AppResources.IdResource.tabs);
        // The six tabs of the two named channels exceed five and switch to scrolling mode; the
        // default five-tab list keeps the TabLayout's own mode.
        if (lotteryTypes.size() > 5) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        tabLayout.setupWithViewPager(viewPager);

        this.subscribeBus();
    }

    private void setupViewPager() {
        // Pages are added in lotteryTypes order so that adapter position, tab title and cached
        // position all share one index. The offscreen limit equals the tab count, so every page
        // stays alive once it has been created.
        pagerAdapter = new RecommendPagerAdapter(getChildFragmentManager());

        for (int i = 0; i < lotteryTypes.size(); i++) {
            pagerAdapter.addPage(lotteryTypes.get(i).key, lotteryTypes.get(i).priceKey);
        }

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(lotteryTypes.size());

        // On the com.pelmebex.daletou channel the default position is 1. The stored value is read
        // only when a non-empty string exists under the plain "position_prediction" key, but the
        // int is read under the channel-suffixed key.
        if (SysInfo.channel.equals("com.pelmebex.daletou")) {
            currentPosition = 1;
            if (CacheUtil.getString(getActivity(), "position_prediction").length() > 0) {
                currentPosition = CacheUtil.getInt(getActivity(), "position_prediction" + SysInfo.channel);
            }
        } else {
            currentPosition = CacheUtil.getInt(getActivity(), "position_prediction" + SysInfo.channel);
        }
        // A cached value outside 0 to size minus 1 is ignored, and the pager stays on the page it
        // already shows, page 0 right after setAdapter.
        if (currentPosition >= 0 && currentPosition < lotteryTypes.size()) {
            viewPager.setCurrentItem(currentPosition, false);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPosition in step with the visible tab; openPlan and onDestroy read
                // it.
                currentPosition = position;
                EventLogger.onEvent("YUCE_LOTTERY", getActivity(),
                        new String[]{"type", lotteryTypes.get(position).title});
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // initialPage is applied after the restored position, so a page chosen through selectPage
        // before the view was built takes precedence. When no page was chosen, the pager keeps the
        // restored position. It must stay below lotteryTypes.size() or the analytics lookup below
        // throws.
        if (initialPage < 0) {
            initialPage = viewPager.getCurrentItem();
        }
        viewPager.setCurrentItem(initialPage, false);

        // Logs the page the user starts on. The restore above ran before the page-change listener
        // was attached, so it was not logged there.
        EventLogger.onEvent("YUCE_LOTTERY", getActivity(), new String[]{
                "type", lotteryTypes.get(initialPage).title
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the banner only when onAdSettingsChanged has flagged new settings since the
        // last build. The flag is cleared before the rebuild.
        if (bannerDirty) {
            bannerDirty = false;
            setupBanner();
        }
    }

    private Banner banner;
    private ViewPager viewPager;
    private ArrayList<AdItem> adItems;
    private RecommendPagerAdapter pagerAdapter;

    /**
     * Reads the prediction_list ads. When no ad map exists at all, the banner is left as it was.
     * Otherwise it is shown only if at least one image URL was collected and the ad switch is on,
     * and hidden in every other case.
     */
    private void setupBanner() {
        HashMap<String, ArrayList<AdItem>> dt = AdOnlineSettings.getInstance().getAds();
        if (dt != null) {
            adItems = dt.get("prediction_list");

            ArrayList<String> images = new ArrayList<>();
            if (adItems != null) {
                for (int i = 0; i < adItems.size(); i++) {
                    images.add(adItems.get(i).imageUrl);
                }
            }
            if (images.size() > 0
                    && AdOnlineSettings.getInstance().isSwitchOn()
                    && adItems != null
                    && adItems.size() > 0) {
                banner.setVisibility(View.VISIBLE);

                // This fragment is the banner listener, so taps arrive in onBannerClick.
                banner.setImages(images)
                        .setImageLoader(new GlideImageLoader())
                        .setBannerStyle(Banner.CIRCLE_INDICATOR)
                        .setOnBannerListener(this)
                        .start();
            } else {
                banner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int resourceId = v.getId();

        if (resourceId == AppResources.IdResource.back_btn) {
            getActivity().finish();
        } else if (resourceId == AppResources.IdResource.introduction) {
            popupMenu.showAsDropDown(v);
        } else if (resourceId == AppResources.IdResource.pp_prediction_skill) {
            // The dialog opens only when a skill exists, but the analytics event is sent either
            // way.
            if (SkillManager.getInstance().hasSkill()) {
                EventLogger.onEventPair("打开预测技巧", "位置", "更多-固定入口", getActivity());
                PredictionLeadPageDialog dialog = new PredictionLeadPageDialog(getActivity(), skillData);
                dialog.show();
            }
            EventLogger.onEvent("YUCE_YOUSHANGJIAO", getActivity(),
                    new String[]{"type", "预测技巧"});
        } else if (resourceId == AppResources.IdResource.pp_prediction_desc) {
            CommonUtil.openHtml(getActivity(), "/html/rank_plain");
        } else if (resourceId == AppResources.IdResource.pp_prediction_search) {
            // Search and orders go through requireLogin with a FragmentSpec, leaving the login
            // check and navigation to LoginManager.
            LoginManager.getInstance().requireLogin(getActivity(), new FragmentSpec(SearchFragment.class));
            EventLogger.onEvent("YUCE_YOUSHANGJIAO", getActivity(),
                    new String[]{"type", "搜索专家"});
        } else if (resourceId == AppResources.IdResource.pp_prediction_content) {
            this.popupMenu.dismiss();
        } else if (resourceId == AppResources.IdResource.pp_prediction_order) {
            LoginManager.getInstance().requireLogin(getActivity(), new FragmentSpec(BuyRecordsFragment.class, null));
            EventLogger.onEvent("YUCE_YOUSHANGJIAO", getActivity(),
                    new String[]{"type", "我的订单"});
        }
    }

    /**
     * Out-of-range pages are ignored. The page is applied now if the pager exists, and it is also
     * stored in initialPage, so a call made before onCreateView takes effect when setupViewPager
     * runs.
     */
    public void selectPage(int page) {
        if (page < 0 || page >= lotteryTypes.size()) {
            return;
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(page, false);
        }
        this.initialPage = page;
    }

    @Override
    public void onBannerClick(int position) {
        // Banner positions are treated as one-based here: position 1 maps to adItems.get(0).
        AppUtil.handleAdClick(getActivity(), adItems.get(position - 1));
    }

    /**
     * Set by onAdSettingsChanged and consumed in onResume.
     */
    private boolean bannerDirty;

    @Override
    public void onAdSettingsChanged() {
        bannerDirty = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdOnlineSettings.getInstance().removeListener(this);

        // Saves the last selected tab under the channel-suffixed key that setupViewPager reads.
        // Out-of-range values are not written, so the previously stored value remains.
        if (currentPosition >= 0 && currentPosition < lotteryTypes.size()) {
            CacheUtil.putInt(getActivity(), "position_prediction" + SysInfo.channel, currentPosition);
        }

        this.unsubscribeBus();

        if (this.dataSubscription != null && !this.dataSubscription.isDisposed()) {
            this.dataSubscription.dispose();
        }

        if (this.planSubscription != null && !this.planSubscription.isDisposed()) {
            this.planSubscription.dispose();
        }
    }

    private PopupMenu popupMenu;
    private int currentPosition;
    /**
     * RxBus subscription; subscribeBus and unsubscribeBus keep at most one alive.
     */
    private Disposable positionSubscription;
    /**
     * Sticky tab-event subscription created in onCreateView.
     */
    private Disposable dataSubscription;
    /**
     * Holds the most recent plan request, which is disposed in onDestroy.
     */
    private Disposable planSubscription;
    /**
     * Skill map from SkillManager, passed to PredictionLeadPageDialog. It is null until the load
     * callback runs.
     */
    private HashMap<Integer, String> skillData;

    /**
     * Takes the key for the current tab and asks the server for its prediction index on the IO
     * scheduler, then handles the result on the main thread. A non-zero response code opens
     * FilterPredictionActivity with the current tab's key. Code 0 opens WebViewForPayActivity with
     * a URL built from the key and the current user's session id, for example
     * lottery_key=shuangseqiu on the first default tab.
     */
    private void openPlan() {
        final String key = lotteryTypes.get(currentPosition).key;

        planSubscription = ApiClient.ClientHolder.get().fetchPredictionIndex(key)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PredictionResponse>() {
                    @Override
                    public void accept(PredictionResponse pResponse) {
                        if (pResponse.getCode() != 0) {
                            Intent intent = FilterPredictionActivity.Launcher.createIntent(getActivity(), lotteryTypes.get(currentPosition).key);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), WebViewForPayActivity.class);
                            intent.putExtra("url", ApiUrlManager.getInstance().buildUrl("v7/predict/predictcountindex?lottery_key=" + key + "&sid=" + User.getCurrent().sessionId));
                            intent.putExtra("lottery_key", key);
                            startActivity(intent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) {
                        // "60000" means the user is not logged in
                        if ("60000".equals(t.getMessage())) {
                            LoginActivity.startWithIntent(getActivity(), null);
                        }
                    }
                });
    }

    /**
     * Disposes any earlier bus subscription first, so repeated calls never stack handlers. Only
     * the exact string prediction_position has an effect: it moves the pager to index 1, the
     * second tab, without animation.
     */
    private void subscribeBus() {
        this.unsubscribeBus();

        this.positionSubscription = RxBus.getInstance().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (s.equals("prediction_position")) {
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                });
    }

    private void unsubscribeBus() {
        if (this.positionSubscription != null && !this.positionSubscription.isDisposed()) {
            this.positionSubscription.dispose();
            this.positionSubscription = null;
        }
    }
    //
    // RecommendPagerAdapter
    //

    class RecommendPagerAdapter extends FragmentPagerAdapter {

        public RecommendPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pages are created eagerly in addPage and kept here. getItem returns them by index, so
         * positions must match lotteryTypes.
         */
        public List<RecommendMasterFragment> fragments = new ArrayList<>();

        /**
         * Each page is created from the lottery key alone.
         */
        void addPage(String key, String priceKey) {

            RecommendMasterFragment fragment = RecommendMasterFragment.Companion.newInstance(key);
            fragments.add(fragment);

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
            // Titles come from lotteryTypes at the same index as the fragments list.
            return lotteryTypes.get(position).title;
        }
    }

    /**
     * title is the tab label and the analytics value. key identifies the lottery to the page
     * fragments and to the plan request.
     */
    class LotteryType {
        String title;
        String key;
        String priceKey;

        LotteryType(String title, String key, String priceKey) {
            this.title = title;
            this.key = key;
            this.priceKey = priceKey;
        }
    }

    /**
     * -1 means no page was requested through selectPage; setupViewPager then replaces it with the
     * pager's current page.
     */
    private int initialPage = -1;

    /**
     * Set once the first visible hint after view creation has triggered loadSkillData.
     */
    private boolean hintShown = false;

}
