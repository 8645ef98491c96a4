/*
 * Builds a lottery prediction home screen with a title bar, a popup menu, an ad banner, and a tab
 * strip holding one pager page for each entry in a fixed lottery list. initViews wires the popup
 * and banner first. It then creates the adapter in setupPager, ties the tabs to the pager, and
 * preselects the tab whose title appears in the app label. The fragment registers with
 * AdConfigManager in onCreateView and unregisters in onDestroy. Its onFinished callback only sets
 * a flag, so the banner is rebuilt at the next onResume. Banner clicks are resolved against the
 * same adItems list that refreshBanner loaded.
 */
package com.pelmebex.rank;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.banner.Banner;
import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.BannerIndicator;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.fragment.MyPredictionFragment;
import com.pelmebex.common.fragment.SearchFragment;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.listener.SimpleCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.PopupMenu;
import com.pelmebex.core.view.webview.WebviewFragmentWithRefreshOnResume;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentSpec;

public class PredictionFragment extends FragmentBase
        implements View.OnClickListener, BannerListener, SimpleCallback {
    private LotteryPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PopupMenu popupMenu;
    /**
     * Ad entries last read by refreshBanner; onBannerClick indexes into this list, so it must stay
     * in step with the images handed to the banner.
     */
    private ArrayList<AdItem> adItems;
    private Banner banner;

    /**
     * List order sets the page order, the tab titles and the index used for preselection. title is
     * matched against the app label, while key and priceKey are passed to each child page.
     */
    private ArrayList<LotteryType> lotteryTypes = new ArrayList<LotteryType>() {{
        add(new LotteryType("双色球", "shuangseqiu", "shuangseqiu_price"));
        add(new LotteryType("大乐透", "daletou", "daletou_price"));
        add(new LotteryType("福彩3D", "fucai3d", "fucai3d_price"));
        add(new LotteryType("排列三", "pailie3", "pailie3_price"));
        add(new LotteryType("七乐彩", "qilecai", "qilecai_price"));
    }};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.predication_home, container, false);
        initViews(view);
        // Pairs with removeListener in onDestroy, so onFinished callbacks can arrive for the whole
        // life of the fragment, including while it is paused.
        AdConfigManager.getInstance().addListener(this);
        return view;
    }

    private void initViews(View view) {
        AppUtil.setTextById(view, AppResources.IdRes.page_header_title, "旺彩预测");
        AppUtil.setClickListenerForIds(view, this, AppResources.IdRes.back_btn, AppResources.IdRes.introduction);
        AppUtil.applyIconFontById(getActivity(), view, AppResources.IdRes.introduction);
        popupMenu = PopupMenu.createFromLayout(getActivity(), AppResources.LayoutRes.popup_predictionfragment, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The publish entry is shown only for the package "com.pelmebex.doubleball"; the skill entry
        // is always hidden.
        AppUtil.setChildVisibility(popupMenu.getContentView(), AppResources.IdRes.pp_prediction_publish, SysInfo.packageName.equals("com.pelmebex.doubleball") ? View.VISIBLE : View.GONE);
        AppUtil.setChildVisibility(popupMenu.getContentView(), AppResources.IdRes.pp_prediction_skill, View.GONE);
        // All six popup items route to onClick; the content item is the one that dismisses the
        // popup.
        popupMenu.bindClicks(this, AppResources.IdRes.pp_prediction_mypre,
                AppResources.IdRes.pp_prediction_publish,
                AppResources.IdRes.pp_prediction_skill,
                AppResources.IdRes.pp_prediction_search,
                AppResources.IdRes.pp_prediction_desc,
                AppResources.IdRes.pp_prediction_content);
        banner = (Banner) view.findViewById(AppResources.IdRes.rank_landing_banner);
        // Needs banner assigned on the previous line, since refreshBanner shows or hides it
        // directly.
        refreshBanner();
        viewPager = (ViewPager) view.findViewById(AppResources.IdRes.pager);
        setupPager();
        TabLayout tabLayout = (TabLayout) view.findViewById(AppResources.IdRes.tabs);
        // setupWithViewPager must follow setupPager, since the tabs take their titles from the
        // adapter set there.
        tabLayout.setupWithViewPager(viewPager);
        // Picks the first type whose title is contained in SysInfo.appLabel and jumps there
        // without animation. For example, a label containing "大乐透" selects index 1. If nothing
        // matches, the pager stays on page 0.
        for (int i = 0; i < lotteryTypes.size(); i++) {
            String title = lotteryTypes.get(i).title;
            if (SysInfo.appLabel.contains(title)) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    private void setupPager() {
        pagerAdapter = new LotteryPagerAdapter(getChildFragmentManager());
        for (int i = 0; i < lotteryTypes.size(); i++) {
            pagerAdapter.addPage(lotteryTypes.get(i).key, lotteryTypes.get(i).priceKey);
        }
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so all five child fragments stay alive once created
        // instead of being torn down on swipes.
        viewPager.setOffscreenPageLimit(lotteryTypes.size());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    private void refreshBanner() {
        // A null result means there are no entries under "prediction_list"; the loop below is
        // skipped and the banner is hidden.
        adItems = AdConfigManager.getInstance().adItemMap.get("prediction_list");
        ArrayList<String> bannerImagesList = new ArrayList<>();
        if (adItems != null) {
            for (int i = 0; i < adItems.size(); i++) {
                bannerImagesList.add(adItems.get(i).imageUrl);
            }
        }
        // The banner is shown only with at least one image and when isUrlMismatch() returns true.
        // For example, two ad items with isUrlMismatch() false leave the banner GONE.
        if (bannerImagesList.size() > 0 && AdConfigManager.getInstance().isUrlMismatch() && adItems != null && adItems.size() > 0) {
            banner.setVisibility(View.VISIBLE);
            banner.setImages(bannerImagesList).setIndicator(new BannerIndicator()).setBannerStyle(Banner.CIRCLE_INDICATOR).setOnBannerListener(this).start();
        } else {
            banner.setVisibility(View.GONE);
        }
    }


    /**
     * Set by onFinished and consumed once by onResume, so an ad config update rebuilds the banner
     * only when the fragment next comes to the foreground.
     */
    private boolean refreshOnResume;

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
            refreshBanner();
        }
    }

    @Override
    public void onClick(View v) {
        // The my-predictions, publish and search items go through requireLogin before opening
        // their page. The skill and description items open relative web paths with no login.
        int vid = v.getId();
        if (vid == AppResources.IdRes.back_btn) {
            getActivity().finish();
        } else if (vid == AppResources.IdRes.introduction) {
            popupMenu.showAsDropDown(v);
        } else if (vid == AppResources.IdRes.pp_prediction_mypre) {
            LoginManager.getInstance().requireLogin(getActivity(), new FragmentSpec(MyPredictionFragment.class));
        } else if (vid == AppResources.IdRes.pp_prediction_publish) {
            // Builds a refreshing web view spec for the "master_home_page_v1" login URL, adds two
            // boolean extras, and turns off the open animation.
            FragmentSpec s = WebviewFragmentWithRefreshOnResume.buildRefreshSpec(ApiRequester.getInstance().getMasterLoginUrl("master_home_page_v1"), "加载中...", true, true, true, false).putBoolean("ksenfp_c0032_", true).putBoolean("KUWTAST_c0032_", true).setAnimated(false);
            LoginManager.getInstance().requireLogin(getActivity(), s);
        } else if (vid == AppResources.IdRes.pp_prediction_skill) {
            AppUtil.openWebPage(getActivity(), "/html/rankskill");
        } else if (vid == AppResources.IdRes.pp_prediction_desc) {
            AppUtil.openWebPage(getActivity(), "/html/rank_plain");
        } else if (vid == AppResources.IdRes.pp_prediction_search) {
            LoginManager.getInstance().requireLogin(getActivity(), new FragmentSpec(SearchFragment.class));
        } else if (vid == AppResources.IdRes.pp_prediction_content) {
            popupMenu.dismiss();
        }
    }

    // banner positions start at 1
    @Override
    public void onBannerClick(int position) {
        // For example, position 1 opens adItems[0]. This relies on adItems not having been
        // reloaded since the images were set.
        AppUtil.handleAdClick(getActivity(), adItems.get(position - 1));
    }

    @Override
    public void onFinished() {
        // Only flags the refresh, because the callback may arrive while the fragment is not
        // resumed.
        refreshOnResume = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdConfigManager.getInstance().removeListener(this);
    }

    /**
     * Plain holder for one lottery: title is the tab text, and key and priceKey go to
     * PredictionChildFragment.newInstance.
     */
    class LotteryType {
        String title;
        String key;
        String priceKey;

        LotteryType(String title, String key, String pk) {
            this.title = title;
            this.key = key;
            this.priceKey = pk;
        }
    }

    /**
     * Holds pre-built child fragments in a list, and getItem returns them by position rather than
     * creating new ones. getPageTitle reads lotteryTypes by the same index, so addPage must be
     * called in lotteryTypes order.
     */
    class LotteryPagerAdapter extends FragmentPagerAdapter {

        private List<PredictionChildFragment> fragments = new ArrayList<>();

        public LotteryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void addPage(String k, String pk) {
            fragments.add(PredictionChildFragment.newInstance(k, pk));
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
            return lotteryTypes.get(position).title;
        }
    }
}
