/*
 * Hosts a tab pager of expert rank lists, one page per lottery key, with an optional ad banner
 * above it in an app bar. onCreateView reads the saved tab index and the "belong_model" argument
 * and sets up the popup menu. It sizes the app bar from the ad config, then builds the pager at
 * once or waits for resumeIfPending when "key_is_need_refresh" is set. applyTabTitles reorders the
 * shared TrendPopupWindow key and name arrays so the belong_model key comes first, and
 * RankPagerAdapter reads this fragment's copies of them. Each page starts with a loading view,
 * gets its list when first shown or selected, and drops the loading view once the list has items.
 */
package com.pelmebex.rank;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmebex.banner.Banner;
import com.pelmebex.banner.listener.BannerListener;
import com.pelmebex.banner.loader.BannerIndicator;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.fragment.FavouriteFragment;
import com.pelmebex.common.fragment.SearchFragment;
import com.pelmebex.common.trend.TrendPopupWindow;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.listener.SimpleCallback;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.PagerSlidingTabStrip;
import com.pelmebex.core.view.PopupMenu;
import com.pelmebex.core.view.webview.WebviewFragmentWithRefreshOnResume;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.FragmentSpec;

public class RankLandingFragment extends FragmentBase implements View.OnClickListener, BannerListener, SimpleCallback {
    private ViewPager viewPager;
    private TextView emptyDes;
    private PagerSlidingTabStrip tabStrip;
    private PopupMenu moreMenu;
    private String belongModel;
    private AppBarLayout appBarLayout;

    /**
     * Preference key for the selected tab index; onCreateView reads it back into lastIndex so the
     * pager reopens on that tab.
     */
    private String lastIndexKey = "Pager_Last_Index";
    private int lastIndex = 0;
    /**
     * Set once setupPager attaches an adapter, so a retry click or resumeIfPending cannot build
     * the pager a second time.
     */
    private boolean pagerLoaded = false;

    /**
     * Time of the last onReleaseData in milliseconds, or 0 when no stay time is waiting to be
     * reported.
     */
    private long releaseTime = 0;
    private int selectedIndex = 0;

    private Banner banner;

    private ArrayList<AdItem> adItems;
    /**
     * Height the layout gives the app bar, kept so showAppBar can restore it after hideAppBar has
     * set the height to 0.
     */
    private int appBarHeight;
    /**
     * Set by onFinished and cleared by onResume, which then reloads the ads once.
     */
    private boolean needRefresh;
    /**
     * Copied from TrendPopupWindow when the fragment is built and replaced in applyTabTitles; the
     * pager adapter uses them for the page count, the titles and the key each list loads.
     */
    private String[] tabKeys = TrendPopupWindow.lotteryKeys;
    private String[] tabNames = TrendPopupWindow.lotteryNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_rank_landing, container, false);

        lastIndex = PreferenceHelper.getInstance().getIntOrDefault(lastIndexKey, 0);

        tabStrip = (PagerSlidingTabStrip) view.findViewById(AppResources.IdRes.PagerTabStrip);
        // These titles come from the shared array as it stands now; applyTabTitles sets them again
        // after reordering.
        tabStrip.setTabTitle(TrendPopupWindow.lotteryNames);

        // A missing or empty belong_model falls back to "shuangseqiu", so the equality checks
        // below never see an empty value.
        belongModel = getArguments().getString("belong_model");
        if (TextUtils.isEmpty(belongModel)) {
            belongModel = "shuangseqiu";
        }
        AppUtil.setClickListenerById(view, AppResources.IdRes.set_btn, this);
        AppUtil.applyIconFontById(getActivity(), view, AppResources.IdRes.more);
        View popupView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.ranklanding_more_option_layout, null);

        moreMenu = new PopupMenu(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The predict menu entry is shown only for "shuangseqiu", and the back button only for
        // "daletou".
        if (belongModel.equals("shuangseqiu")) {
            ((TextView) moreMenu.findView(AppResources.IdRes.goto_predict)).setVisibility(View.VISIBLE);
        }

        if (belongModel.equals("daletou")) {
            ((Button) view.findViewById(AppResources.IdRes.rank_back_btn)).setVisibility(View.VISIBLE);
            AppUtil.setClickListenerById(view, AppResources.IdRes.rank_back_btn, this);
        }

        // The three menu items are routed to onClick below.
        moreMenu.bindClicks(this,
                AppResources.IdRes.goto_myfavorite,
                AppResources.IdRes.goto_search,
                AppResources.IdRes.goto_predict
        );

        view.findViewById(AppResources.IdRes.more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreMenu.showAsDropDown(v);
            }
        });

        banner = (Banner) view.findViewById(AppResources.IdRes.rank_landing_banner);
        appBarLayout = (AppBarLayout) view.findViewById(AppResources.IdRes.rank_landing_app_bar_layout);
        // The height is read before hideAppBar sets it to 0; showAppBar writes this value back
        // when ads are present.
        appBarHeight = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).height;
        hideAppBar();
        loadAds();
        viewPager = (ViewPager) view.findViewById(AppResources.IdRes.pager);
        emptyDes = (TextView) view.findViewById(AppResources.IdRes.empty_des);
        emptyDes.setOnClickListener(this);
        pagerLoaded = false;
        // When this flag is set the pager is not built here; resumeIfPending tests it again and
        // builds the pager later.
        pendingResume = getArguments().getBoolean("key_is_need_refresh", false);
        if (!pendingResume) {
            setupPager();
        }

        // Offline, the empty text replaces the pager; clicking it goes to onClick, which retries
        // setupPager once the network is back.
        if (!AppUtil.isNetworkAvailable(getActivity())) {
            viewPager.setVisibility(View.GONE);
            emptyDes.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            emptyDes.setVisibility(View.GONE);
        }
        // Reorders the tab arrays to put belong_model first and gives the strip the new titles
        // before it is bound to the pager.
        applyTabTitles();
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection is saved at once, so the next onCreateView reopens the pager on
                // this tab.
                PreferenceHelper.getInstance().putInt(lastIndexKey, position);
                lastIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Registers this fragment as a SimpleCallback listener; onDestroy removes it again.
        AdConfigManager.getInstance().addListener(this);
        return view;
    }

    private void hideAppBar() {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        lp.height = 0;
        appBarLayout.setLayoutParams(lp);
    }

    /**
     * Reads the "prediction_list" ad items and collects their image URLs in order. Showing the app
     * bar and starting the banner both need isUrlMismatch to be true and at least one item. For
     * example, two items with the flag true give a two-image banner, while no items or a false
     * flag collapse the bar to height 0 and leave the banner unstarted.
     */
    private void loadAds() {
        adItems = AdConfigManager.getInstance().getAdItemMap().get("prediction_list");

        ArrayList<String> imagePaths = new ArrayList<>();
        if (adItems != null) {
            for (int i = 0; i < adItems.size(); i++) {
                imagePaths.add((adItems.get(i)).imageUrl);
            }
        }

        if (AdConfigManager.getInstance().isUrlMismatch() && imagePaths.size() > 0) {
            showAppBar();
        } else {
            hideAppBar();
        }
        if (AdConfigManager.getInstance().isUrlMismatch() && adItems != null && adItems.size() > 0) {
            banner.setImages(imagePaths).setIndicator(new BannerIndicator()).setBannerStyle(Banner.CIRCLE_INDICATOR).setOnBannerListener(this).start();
        }
    }

    private void showAppBar() {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        lp.height = appBarHeight;
        appBarLayout.setLayoutParams(lp);
    }


    @Override
    public void onLoadData() {
        // releaseTime is set in onReleaseData and cleared after each report, so a stay time is
        // sent once per release and load pair, and never when no release came first.
        if (releaseTime != 0) {
            long duration = System.currentTimeMillis() - releaseTime;
            StaticsReportAgent.getInstance().report("rank_landing", "stay", "none", "stay_time", String.valueOf(duration));
            releaseTime = 0;
        }
    }

    @Override
    public void onReleaseData() {
        releaseTime = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls onLoadData so a stay time still pending from an earlier onReleaseData is reported
        // before the fragment goes away.
        onLoadData();
        AdConfigManager.getInstance().removeListener(this);
    }

    @Override
    public void onBannerClick(int position) {
        // The banner position is treated as one-based here: position 1 opens adItems[0].
        AppUtil.handleAdClick(getActivity(), adItems.get(position - 1));
    }

    /**
     * For each of the five known belong_model values, the static TrendPopupWindow arrays are
     * replaced with a five-entry order that starts with that key. For example, "pailie3" gives
     * pailie3, shuangseqiu, daletou, fucai3d, qilecai. Any other value leaves the shared arrays
     * unchanged, and this fragment then copies whatever they hold. Because the arrays are static,
     * other code that reads TrendPopupWindow also sees the new order.
     */
    private void applyTabTitles() {
        if (!TextUtils.isEmpty(belongModel)) {
            if (belongModel.equals("shuangseqiu")) {
                TrendPopupWindow.lotteryKeys = new String[]{"shuangseqiu", "daletou", "fucai3d", "pailie3", "qilecai"};
                TrendPopupWindow.lotteryNames = new String[]{"双色球", "大乐透", "福彩3D", "排列3", "七乐彩"};
            } else if (belongModel.equals("daletou")) {
                TrendPopupWindow.lotteryKeys = new String[]{"daletou", "fucai3d", "shuangseqiu", "pailie3", "qilecai"};
                TrendPopupWindow.lotteryNames = new String[]{"大乐透", "福彩3D", "双色球", "排列3", "七乐彩"};
            } else if (belongModel.equals("fucai3d")) {
                TrendPopupWindow.lotteryKeys = new String[]{"fucai3d", "shuangseqiu", "daletou", "pailie3", "qilecai"};
                TrendPopupWindow.lotteryNames = new String[]{"福彩3D", "双色球", "大乐透", "排列3", "七乐彩"};
            } else if (belongModel.equals("pailie3")) {
                TrendPopupWindow.lotteryKeys = new String[]{"pailie3", "shuangseqiu", "daletou", "fucai3d", "qilecai"};
                TrendPopupWindow.lotteryNames = new String[]{"排列3", "双色球", "大乐透", "福彩3D", "七乐彩"};
            } else if (belongModel.equals("qilecai")) {
                TrendPopupWindow.lotteryKeys = new String[]{"qilecai", "pailie3", "shuangseqiu", "daletou", "fucai3d"};
                TrendPopupWindow.lotteryNames = new String[]{"七乐彩", "排列3", "双色球", "大乐透", "福彩3D"};
            }
            tabKeys = TrendPopupWindow.lotteryKeys;
            tabNames = TrendPopupWindow.lotteryNames;
            tabStrip.setTabTitle(tabNames);
        }
    }

    /**
     * Builds the pager once and only while online; otherwise it returns without changes, so a
     * later retry can still run it. The adapter also listens for page changes so it can add lists
     * lazily, and lastIndex serves as both the page it fills first and the current item.
     */
    private void setupPager() {
        if (pagerLoaded || !AppUtil.isNetworkAvailable(getActivity())) {
            return;
        }
        RankPagerAdapter adapter = new RankPagerAdapter(lastIndex);
        // With the five-key orders set in applyTabTitles, a limit of 5 on each side keeps every
        // page attached instead of destroying pages left behind.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);
        pagerLoaded = true;
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setCurrentItem(lastIndex);
        emptyDes.setVisibility(View.GONE);

        // The flag written right after the dialog keeps this tip from showing again.
        if(!PreferenceHelper.getInstance().getBoolean("key_ranklist_tip")) {
            CommonDialog.showDialog(getActivity(), "重要提示", "1. 专家的预测仅供参考, 预测成绩有起伏，可以先观察几期，谨慎购买，不要盲从。\n\n2. 收费专家的预测号码会在开奖前10分钟提前公布。", "知道了", false);
            PreferenceHelper.getInstance().putBoolean("key_ranklist_tip", true);
        }
    }

    @Override
    public void resumeIfPending() {
        // Builds the pager only when onCreateView deferred it and it does not exist yet; further
        // calls do nothing.
        if (pendingResume && !pagerLoaded) {
            setupPager();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.goto_search) {
            LoginManager.getInstance().requireLogin(v.getContext(), new FragmentSpec(SearchFragment.class, null));
        } else if (id == AppResources.IdRes.goto_myfavorite) {
            LoginManager.getInstance().requireLogin(v.getContext(), new FragmentSpec(FavouriteFragment.class, null));
        } else if (id == AppResources.IdRes.goto_predict) {
            // Opens the master home page in a refreshing web view behind the login check, with the
            // two boolean extras set on its spec.
            String masterURl = ApiRequester.getInstance().getMasterLoginUrl("master_home_page_v1");
            FragmentSpec spec = WebviewFragmentWithRefreshOnResume.buildRefreshSpec(masterURl, "加载中...", true, true, true, false);
            spec.putBoolean("ksenfp_c0032_", true);
            spec.putBoolean("KUWTAST_c0032_", true);
            LoginManager.getInstance().requireLogin(getActivity(), spec);
        } else if (id == AppResources.IdRes.empty_des) {
            // The retry from the empty text builds the pager only when a network is available;
            // otherwise a dialog is shown and nothing else changes.
            if (AppUtil.isNetworkAvailable(v.getContext())) {
                setupPager();
            } else {
                CommonDialog.showDialog(v.getContext(), "无可用网络", "请联网后重试", "知道了", true);
            }
        } else if (id == AppResources.IdRes.rank_back_btn) {
            // This button is only wired when belong_model is "daletou".
            getActivity().finish();
        }
    }

    /*= fragment life cycle =*/
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before loadAds, so each onFinished causes at most one reload.
        if(needRefresh) {
            needRefresh = false;
            loadAds();
        }
    }

    @Override
    public void onFinished() {
        // Marks the ads for reload on the next onResume instead of changing views here.
        needRefresh = true;
    }

    /**
     * Creates one FrameLayout per tab and caches it in layouts by position. Only initialPosition
     * gets its list at once; other pages show the loading view until onPageSelected adds their
     * list. Every list adapter reports changes through dataObserver, which posts run on the
     * handler created with this adapter so the loading views get removed.
     */
    class RankPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, Runnable {
        HashMap<Integer, FrameLayout> layouts = new HashMap<Integer, FrameLayout>();
        Handler handler = new Handler();
        private int initialPosition = 0;
        private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                handler.post(RankPagerAdapter.this);
            }
        };

        public RankPagerAdapter(int initial) {
            initialPosition = initial;
        }

        @Override
        public int getCount() {
            // The page count follows this fragment's copy of the key array that applyTabTitles set.
            return tabKeys.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.debug("test", "calling destroyitem " + position);
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position reuses its cached layout. A layout is filled and added to the container
            // only while it has no children, so a page that already holds its views is returned as
            // it is.
            FrameLayout parentLayout = layouts.get(position);
            if (parentLayout == null) {
                parentLayout = new FrameLayout(container.getContext());
                layouts.put(position, parentLayout);
            }
            if (parentLayout.getChildCount() == 0) {
                if (position == initialPosition) {
                    LayoutInflater.from(container.getContext()).inflate(AppResources.LayoutRes.loading, parentLayout);
                    parentLayout.addView(createRecyclerView(parentLayout, position));
                } else {
                    LayoutInflater.from(container.getContext()).inflate(AppResources.LayoutRes.loading, parentLayout);
                }
                container.addView(parentLayout);
            }
            return parentLayout;
        }

        private View createRecyclerView(ViewGroup parentLayout, int position) {
            RecyclerView view = (RecyclerView) LayoutInflater.from(parentLayout.getContext()).inflate(AppResources.LayoutRes.rank_landing_recycle_view, parentLayout, false);
            view.setLayoutManager(new LinearLayoutManager(parentLayout.getContext()));
            // The list loads data for the key at this position, and its changes reach
            // dataObserver.
            RankRecyclerAdapter adapter = new RankRecyclerAdapter(tabKeys[position], view);
            adapter.registerAdapterDataObserver(dataObserver);
            adapter.loadData();
            return view;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            FrameLayout parentLayout = layouts.get(position);
            // only the loading view is present, so add the list lazily
            if (parentLayout != null && parentLayout.getChildCount() == 1 && !(parentLayout.getChildAt(0) instanceof RecyclerView)) {
                parentLayout.addView(createRecyclerView(parentLayout, position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void run() {
            // Checks every cached page. A page with two children holds the loading view at index 0
            // and the list at index 1, and the loading view is removed only once the list's
            // adapter has items. After that the page has one child, a RecyclerView, so later runs
            // and onPageSelected skip it.
            for (FrameLayout parentLayout : layouts.values()) {
                if (parentLayout.getChildCount() == 2) {
                    // remove progress if data loaded
                    RecyclerView recyclerView = (RecyclerView) parentLayout.getChildAt(1);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        int itemCount = adapter.getItemCount();
                        if (itemCount != 0) {
                            parentLayout.removeViewAt(0);
                        }
                    }
                }
            }
        }
    }
}
