/*
 * Shows the latest draw for the lottery named by the "lottery_key" argument, above a grid of tool
 * shortcuts and ad tiles. onCreateView loads the statistics config and a wake lock, builds the
 * header and grid, then fills in the result. That result comes from a passed LotteryItem, from
 * live status callbacks in onStatusChanged (shuangseqiu only), or from one ApiRequester request
 * answered by onSuccess or onError. showResult picks one of several result layouts and links its
 * taps to the detail and list screens. ItemAdapter routes grid taps by ItemConfig type to tool
 * screens, the ad handler or login. Follow state lives in a persisted string list shared by the
 * attention icon and dispatchActivityResult.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.common.fragment.video.VideoActivity;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.LotteryOpenStatusManager;
import com.pelmebex.common.lotteryopen.PersistentStringList;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.ItemConfig;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.core.view.ToolboxGridView;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.lottery.Lottery;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen instance serves one lottery key for its whole life; the key is read once in
 * onCreateView and every branch below compares against it.
 */
public class SpecialLotteryResultDetailFragment extends FragmentBase implements OnClickListener, LotteryOpenStatusManager.StatusListener, ResponseListener {

    /**
     * Starts empty and is replaced by the argument in onCreateView, so methods run before that
     * would see an empty key rather than null.
     */
    private String lotteryKey = "";
    /**
     * Parent of the swapped result layout; showResult and the live-status branches clear it and
     * inflate a new child into it each time.
     */
    private RelativeLayout resultContainer;
    /**
     * Column count for the tool grid and the divisor ItemAdapter.setItems uses to pad the last
     * row, so it must stay above zero.
     */
    private int columnCount = 3;
    private ItemAdapter adapter;
    /**
     * Groups digits in threes with commas, e.g. 1234567 becomes "1,234,567", for the sales and
     * jackpot figures.
     */
    private DecimalFormat df = new DecimalFormat("#,###");
    private View rootView;
    private ToolboxGridView list;
    private LayoutInflater inflater;
    private ImageView attention;
    private TextView subscribe;
    /**
     * Persisted list of followed lottery keys; this screen only checks, adds or removes its own
     * key.
     */
    private PersistentStringList attentionNums = new PersistentStringList();
    /**
     * Screen wake lock held between onResume and onPause for the live shuangseqiu feed only.
     */
    private PowerManager.WakeLock wl;
    /**
     * Null for every key except shuangseqiu, so onResume and onPause must test the same key before
     * touching it.
     */
    private LotteryOpenStatusManager liveFeed;
    /**
     * Names of all grid items, taken before the grid is padded, and handed to the toolbox screen.
     */
    private String[] toolboxData;
    /**
     * Statistics entries from GameConfigCache; a key listed here qualifies for the generic tool
     * set in buildMenuItems.
     */
    private ArrayList<SelectionNums> statTabs;

    @Override
    public String getPageName() {
        // This page name matches the first field of the click reports made from the grid.
        return "lottery_detail";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are required; a fragment created without them fails here.
        lotteryKey = getArguments().getString("lottery_key");
        final String msgId = getArguments().getString("msg_id");
        // A message id means the screen was opened from a notification, so one click event
        // carrying the id and the current time is reported.
        if (!TextUtils.isEmpty(msgId)) {
            StaticsReportAgent.getInstance().report("none", "click", "notification", "msg_id", msgId,
                    "time", String.valueOf(System.currentTimeMillis()));
        }

        // The order below matters: initData fills statTabs and the wake lock, initViews needs
        // statTabs to build the menu, and loadLotteryData needs the views that initViews found.
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_specia_lottery_result_detail, container, false);
        this.inflater = inflater;
        initData();
        initViews();
        loadLotteryData();
        return rootView;
    }

    /**
     * Shows a result at once if the caller passed a LotteryItem; otherwise shows the loading view
     * until a callback hides it.
     */
    private void loadLotteryData() {
        LotteryItem extra = getArguments().getParcelable("lottery_item");
        // Without a passed item the screen stays blank apart from the loading view until
        // onSuccess, onError or a live status arrives.
        if (extra == null) {
            showLoading();
        } else {
            ((TextView) rootView.findViewById(AppResources.IdRes.issue)).setText(
                    Html.fromHtml(extra.latestResult.issue + "<font color=\"black\">期</font>"));
            AppUtil.setTextById(rootView, AppResources.IdRes.open_time, new SimpleDateFormat("MM月dd日").format(
                    new Date(extra.latestResult.timeMillis)) + "开奖");
            AppUtil.setTextById(rootView, AppResources.IdRes.week, DateUtil.getWeekdayName(extra.latestResult.timeMillis));
            // showResult redraws the result container only; the header text set just above stays
            // as is for fucai3d, and other keys rewrite it from the same result.
            showResult(extra.latestResult);
        }
        // 只对双色球使用直播
        if ("shuangseqiu".equals(lotteryKey)) {
            // The manager reports through onStatusChanged; creating it here, before onResume runs,
            // is what lets onResume call start without a null check beyond the key test.
            liveFeed = new LotteryOpenStatusManager(this, lotteryKey);
            liveFeed.setListener(this);
        } else
            ApiRequester.getInstance().loadLotteryNumDetailById(0, this, lotteryKey);
    }

    private void initData() {
        // Must run before buildMenuItems, which scans this list to decide on the generic tool set.
        statTabs = GameConfigCache.getInstance().getStatistics();
        // The wake lock is only created here; acquiring and releasing it is left to onResume and
        // onPause.
        wl = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "0");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Acquire and start are paired with the release and stop in onPause by the same key test,
        // so each acquire is balanced while the screen is shown.
        if ("shuangseqiu".equals(lotteryKey)) {
            wl.acquire();
            liveFeed.start();
        }

    }

    @Override
    public void onPause() {
        // Stopping the feed on pause means no live status arrives while the screen is in the
        // background; it restarts on the next resume.
        super.onPause();
        if ("shuangseqiu".equals(lotteryKey)) {
            wl.release();
            liveFeed.stop();
        }
    }

    /**
     * Finds the fixed views, loads the follow list, builds the tool grid and sets up the subscribe
     * and attention toggles.
     */
    public void initViews() {
        resultContainer = (RelativeLayout) rootView.findViewById(AppResources.IdRes.lottery_item_container);
        String lotteryName = getArguments().getString("lottery_name");

        // load reads the stored list for this key, so the key must be set before load; maxSize is
        // set before load as well.
        attentionNums.setStorageKey("_vct_attention");
        attentionNums.setMaxSize(-1);
        attentionNums.load();

        AppUtil.setTextById(rootView, AppResources.IdRes.page_header_title, lotteryName);
        this.list = (ToolboxGridView) rootView.findViewById(AppResources.IdRes.list);
        adapter = new ItemAdapter();
        // The menu also contains any ad tiles, so the names array below includes their empty
        // names.
        ArrayList<ItemConfig> items = buildMenuItems();
        // Names are taken before setItems, because setItems pads the same list with nulls and
        // getItemNames would fail reading a name from a null entry.
        toolboxData = getItemNames(items);

        // setItems keeps and pads this very list, so items after this call may end with null
        // filler entries.
        adapter.setItems(items, columnCount);
        list.setAdapter(adapter);
        list.setNumColumns(columnCount);

        attention = (ImageView) rootView.findViewById(AppResources.IdRes.attention);
        subscribe = (TextView) rootView.findViewById(AppResources.IdRes.subscribe);

        // Only shuangseqiu, daletou and fucai3d can be subscribed to; for any other key the
        // subscribe view keeps its layout visibility and has no listener.
        if (isSubscribable(lotteryKey)) {
            AppUtil.setVisibilityAll(View.VISIBLE, subscribe);
            // The selected flag mirrors the stored subscription and also picks the label on the
            // next line.
            subscribe.setSelected(PreferenceHelper.getInstance().isSubscribed(lotteryKey));
            subscribe.setText(subscribe.isSelected() ? "已订阅" : "订阅");
            subscribe.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is flipped first, so every line below reads the new state:
                    // selected means the user just subscribed.
                    v.setSelected(!v.isSelected());
                    subscribe.setText(v.isSelected() ? "已订阅" : "订阅");
                    String value = v.isSelected() ? "订阅" : "取消订阅";
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", value, "combined", value + "-" + TrendUtil.getDisplayName(lotteryKey)});
                    PreferenceHelper.getInstance().setSubscribed(lotteryKey, v.isSelected());
                    AppUtil.showToast(v.getResources().getString(v.isSelected() ? AppResources.StringRes.push_toast_on : AppResources.StringRes.push_toast_off, TrendUtil.getDisplayName(lotteryKey)), v.getContext());
                }
            });
        }

        // The attention icon is shown for every key, unlike the subscribe view.
        AppUtil.setVisibilityAll(View.VISIBLE, attention);

        // indexOfItem returns -1 when the key is absent, so the icon starts selected only for a
        // followed lottery.
        attention.setSelected(attentionNums.indexOfItem(lotteryKey) != -1);

        attention.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    // Assumes the key is present because the icon is selected; both stem from the
                    // same list, loaded in initViews and refreshed in dispatchActivityResult.
                    attentionNums.removeAt(attentionNums.indexOfItem(lotteryKey));
                    AppUtil.showToast("取消关注" + TrendUtil.getDisplayName(lotteryKey), getActivity());
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "取消关注", "combined", "取消关注-" + TrendUtil.getDisplayName(lotteryKey)});
                } else {
                    // Adds this key to the stored follow list; the toast and event below report
                    // the addition.
                    attentionNums.addItem(lotteryKey, 1);
                    AppUtil.showToast("添加关注" + TrendUtil.getDisplayName(lotteryKey), getActivity());
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "添加关注", "combined", "添加关注-" + TrendUtil.getDisplayName(lotteryKey)});
                }
                // The icon is flipped only after the list changes, keeping icon state and list
                // membership in step.
                v.setSelected(!v.isSelected());
            }
        });

        // The back button is routed to the fragment's own onClick, which finishes the hosting
        // activity.
        AppUtil.setClickListenerById(rootView, AppResources.IdRes.page_header_back_btn, this);
    }

    /**
     * Returns null rather than an empty array when the list is null or empty, so the toolbox
     * screen may receive a null "data" array.
     */
    private String[] getItemNames(ArrayList<ItemConfig> items) {
        String[] names = null;
        if (items != null && items.size() > 0) {
            names = new String[items.size()];
            for (int i = 0, len = items.size(); i < len; i++) {
                names[i] = items.get(i).name;
            }
        }
        return names;
    }

    /**
     * Compares the key with the codes TrendUtil gives for three lottery types; any other key, null
     * included, yields false.
     */
    private boolean isSubscribable(String lottery) {
        return TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU).equals(lottery)
                || TrendUtil.getCode(Lottery.LotteryType.DALETOU).equals(lottery)
                || TrendUtil.getCode(Lottery.LotteryType.FUCAI3D).equals(lottery);
    }

    /**
     * Feeds the tool grid; null entries are blank filler cells that keep the last row full and
     * cannot be tapped.
     */
    class ItemAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount returns 0 until setItems supplies a list.
         */
        private ArrayList<ItemConfig> items = new ArrayList<ItemConfig>();

        /**
         * Pads the list with nulls up to a multiple of columnCount, e.g. 13 items in 3 columns
         * leaves remainder 1, so 2 nulls are added for 15 cells; a null list keeps the previous
         * items.
         */
        public void setItems(ArrayList<ItemConfig> items, int columnCount) {
            if (items != null) {
                this.items = items;
                // An exact multiple needs no filler; without this test the gap would be a full
                // extra row of columnCount nulls.
                if (this.items.size() % columnCount != 0) {
                    int gap = columnCount - this.items.size() % columnCount;
                    for (int i = 0; i < gap; i++) {
                        this.items.add(null);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Filler cells report as disabled, so the grid ignores taps on them.
            return getItem(position) != null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // Recycled cells are reused, so every field shown below must be set or cleared for
            // each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        AppResources.LayoutRes.list_enty_toolbox, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(AppResources.IdRes.title);
            ImageView icon = (ImageView) convertView.findViewById(AppResources.IdRes.icon);
            final ImageView iv_hot = (ImageView) convertView.findViewById(AppResources.IdRes.iv_hot);

            // config may be one of the nulls added by setItems, handled in the else branch.
            final ItemConfig config = items.get(position);
            if (config != null) {
                title.setText(config.name);
                // The two stored counters count openings of the shrink filter and number query
                // tools for this key and are raised in handleItemClick cases 12 and 13.
                int countFilter = CacheUtil.getInt2(getActivity(), lotteryKey + "count_filter");
                int countQuery = CacheUtil.getInt2(getActivity(), lotteryKey + "count_query");
                // The badge shows while fewer than 3 openings are stored; for example a count of 2
                // still shows it and a count of 3 does not.
                if (config.name.equals("缩水过滤") && countFilter < 3) {
                    iv_hot.setVisibility(View.VISIBLE);
                }
                if (config.name.equals("号码查询") && countQuery < 3) {
                    iv_hot.setVisibility(View.VISIBLE);
                }
                // A zero resource id means no local icon, which is how ad tiles are built in
                // buildMenuItems.
                if (config.iconResId != 0)
                {
                    icon.setImageResource(config.iconResId);
                }
                if(config.iconUrl != null)
                {
                    // A remote image in config.iconUrl is loaded after any local resource icon, so when
                    // both are set the remote image replaces it once loaded.
                    Glide.with(getContext()).load(config.iconUrl).centerCrop()
                            .placeholder(AppResources.DrawableRes.img_default)
                            .error(AppResources.DrawableRes.img_default)
                            .crossFade()
                            .into(icon);
                }
                // The listener captures this position's config, so each rebind replaces the
                // listener of a recycled cell.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (config != null) {
                            // Disabling the cell for 1000 ms drops repeated taps that would open
                            // the same screen twice; the Handler runs the re-enable on the thread
                            // that handled the tap.
                            v.setEnabled(false);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    v.setEnabled(true);
                                }
                            }, 1000);

                            // Only items carrying extra data, which here are ad tiles, with an
                            // http link are reported under their own name.
                            if (config.extra != null) {
                                if (config.link != null && config.link.startsWith("http")) {
                                    StaticsReportAgent.getInstance().report("lottery_detail", "click", config.name, "lottery_key", lotteryKey);
                                }
                            }
                            // A nonzero type is a built-in tool dispatched by handleItemClick;
                            // type 0 is treated as an ad and config.extra is cast to AdItem, so a
                            // non-ad item with type 0 would fail the cast.
                            if (config.type != 0) {
                                handleItemClick(v.getContext(), config);
                            } else {
                                AppUtil.handleAdClick(getActivity(), (AdItem) config.extra);
                            }

                        }
                    }
                });
            } else {
                // Filler cells are cleared so a recycled cell shows no leftover title or icon.
                title.setText(null);
                icon.setImageDrawable(null);
            }

            return convertView;
        }

        /**
         * Maps each built-in tool type to its screen, reporting a click stat and logging an event
         * first; a type with no case does nothing.
         */
        private void handleItemClick(Context context, ItemConfig config) {
            switch (config.type) {
                case 2:
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "number_selection", "lottery_key", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "选号", "combined", "选号-" + TrendUtil.getDisplayName(lotteryKey)});
                    // The number selection screen receives only the lottery key.
                    TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).putString(
                            "lottery_key", lotteryKey));
                    break;
                case 7:
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "number_heat", "lottery_key", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "号码热度", "combined", "号码热度-" + TrendUtil.getDisplayName(lotteryKey)});
                    // Opens a web view on the bet heat page for this key, titled with the tile's
                    // name.
                    TabHostActivity.startWithFragmentSpec(context, WebviewFragment.buildSpec(LotteryLinks.getBetHeatUrl(lotteryKey),
                        config.name, true, true, false, false).putBoolean("ksenfp_c0032_", true));
                    break;
                case 4:
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "toolbox", "lottery_key", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "工具箱", "combined", "工具箱-" + TrendUtil.getDisplayName(lotteryKey)});
                    Bundle bundle = new Bundle();
                    // Passes the names of all menu tiles, including empty names for ad tiles, to
                    // the toolbox screen.
                    bundle.putStringArray("data", toolboxData);
                    TabHostActivity.startWithFragment(context, ToolboxFragment.class, bundle);
                    break;
                case 1:
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "number_recommend", "lottery_key", lotteryKey);
                    Bundle b3 = new Bundle();
                    // This screen reads the key under "lotterykey", unlike the "lottery_key" used
                    // by the other tools.
                    b3.putString("lotterykey", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "号码推荐", "combined", "号码推荐-" + TrendUtil.getDisplayName(lotteryKey)});
                    TabHostActivity.startWithFragment(getActivity(), RecommendationFragment.class, b3);
                    break;
                case 3:
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "news", "lottery_key", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "资讯技巧", "combined", "资讯技巧-" + TrendUtil.getDisplayName(lotteryKey)});
                    // NewsFragment builds its own arguments from the key.
                    TabHostActivity.startWithFragment(context, NewsFragment.class, NewsFragment.createArguments(lotteryKey));
                    break;
                case 5:
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "trend_graph", "lottery_key", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "走势图", "combined", "走势图-" + TrendUtil.getDisplayName(lotteryKey)});
                    TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(TrendFeatureFragment.class).putString(
                            "lottery_key", lotteryKey));
                    break;
                case 10:
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "bonus_calculator", "lottery_key", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "奖金计算器", "combined", "奖金计算器-" + TrendUtil.getDisplayName(lotteryKey)});
                    // Opens the bonus calculator page for this key in a web view titled with the
                    // tile's name.
                    WebviewFragment.launch(config.name, LotteryLinks.getBonusCalculateUrl(lotteryKey), context);
                    break;
                case 6:
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "numbe_dna", "lottery_key", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "号码DNA", "combined", "号码DNA-" + TrendUtil.getDisplayName(lotteryKey)});
                    TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(NumberCreateDNAFragment.class).putString(
                            "lottery_key", lotteryKey));
                    break;
                case 8:
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "nine_ring_graph", "lottery_key", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "九转连环图", "combined", "九转连环图-" + TrendUtil.getDisplayName(lotteryKey)});
                    // The nine ring screen is opened without any arguments, so it gets no lottery
                    // key.
                    TabHostActivity.startWithFragment(getActivity(), NineRingFragment.class, null);
                    break;

                case 11:// 号码库
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "number_library", "lottery_key", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "号码库", "combined", "号码库-" + TrendUtil.getDisplayName(lotteryKey)});
                    Bundle b1 = new Bundle();
                    b1.putString("lottery_key", lotteryKey);
                    TabHostActivity.startWithFragment(getContext(), MyNums2Fragment.class, b1);
                    break;
                case 12:// 缩水过滤
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "shrink_filter", "lottery_key", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "缩水过滤", "combined", "缩水过滤-" + TrendUtil.getDisplayName(lotteryKey)});

                    // The counter grows only while it is at most 3, so it stops at 4; each opening
                    // until then also affects the hot badge check in getView.
                    if (CacheUtil.getInt2(getActivity(), lotteryKey + "count_filter") <= 3) {
                        CacheUtil.putInt(getActivity(), (lotteryKey + "count_filter"), CacheUtil.getInt2(getActivity(), lotteryKey + "count_filter") + 1);
                    }

                    Bundle b2 = new Bundle();
                    b2.putString("lottery_key", lotteryKey);
                    TabHostActivity.startWithFragment(getContext(), FilterFragment.class, b2);
                    break;

                case 13:// 号码查询
                    StaticsReportAgent.getInstance().report("lottery_detail", "click", "number_query", "lottery_key", lotteryKey);
                    EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "号码查询", "combined", "号码查询-" + TrendUtil.getDisplayName(lotteryKey)});
                    // Same capped counter as the filter case, for the number query tool's badge.
                    if (CacheUtil.getInt2(getActivity(), lotteryKey + "count_query") <= 3) {
                        CacheUtil.putInt(getActivity(), (lotteryKey + "count_query"), CacheUtil.getInt2(getActivity(), lotteryKey + "count_query") + 1);
                    }
                    Bundle b4 = new Bundle();
                    b4.putString("lottery_key", lotteryKey);
                    TabHostActivity.startWithFragment(getContext(), QueryFragment.class, b4);
                    break;
                case 20:
                    // Video requires a signed-in user; a guest is sent to login instead and must
                    // tap the tile again afterwards.
                    if (!User.isLoggedIn()) {
                        LoginActivity.launchWithFragmentSpec(getActivity(), null);
                    } else {
                        Intent intent = new Intent(getContext(), VideoActivity.class);
                        // The video activity receives the lottery key under "lottery".
                        intent.putExtra("lottery", lotteryKey);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    /**
     * Builds the grid in display order: a fixed set for each named lottery family, a generic set
     * for other keys listed in statTabs, then ad tiles inserted at their positions.
     */
    public ArrayList<ItemConfig> buildMenuItems() {
        ArrayList<ItemConfig> items = new ArrayList<ItemConfig>();
        // Shuangseqiu has the largest set, being the only one with the video tile; daletou and
        // fucai3d get shorter fixed sets.
        if (TrendUtil.isShuangseqiu(lotteryKey)) {
            items.add(new ItemConfig(1, "号码推荐", AppResources.DrawableRes.icon_haomatuijian));
            items.add(new ItemConfig(2, "选号", AppResources.DrawableRes.icon_xuanhaoguolv));
            items.add(new ItemConfig(12, "缩水过滤", AppResources.DrawableRes.icon_shrink_filter));
            items.add(new ItemConfig(5, "走势图", AppResources.DrawableRes.icon_trend));
            items.add(new ItemConfig(11, "号码库", AppResources.DrawableRes.icon_haomaku));
            items.add(new ItemConfig(4, "工具箱", AppResources.DrawableRes.icon_toolbox));
            items.add(new ItemConfig(10, "奖金计算器", AppResources.DrawableRes.icon_jisuanqi));
            items.add(new ItemConfig(6, "号码DNA", AppResources.DrawableRes.icon_haoma_dna));
            items.add(new ItemConfig(8, "九转连环图", AppResources.DrawableRes.icon_nine_ring));
            items.add(new ItemConfig(13, "号码查询", AppResources.DrawableRes.icon_query));
            items.add(new ItemConfig(7, "号码热度", AppResources.DrawableRes.icon_touzhu));
            items.add(new ItemConfig(3, "资讯技巧", AppResources.DrawableRes.icon_news));
            items.add(new ItemConfig(20, "视频直播", AppResources.DrawableRes.run_lottery_bigvideo));
        }
        if (TrendUtil.isDaletou(lotteryKey)) {
            items.add(new ItemConfig(1, "号码推荐", AppResources.DrawableRes.icon_haomatuijian));
            items.add(new ItemConfig(2, "选号", AppResources.DrawableRes.icon_xuanhaoguolv));
            items.add(new ItemConfig(12, "缩水过滤", AppResources.DrawableRes.icon_shrink_filter));
            items.add(new ItemConfig(5, "走势图", AppResources.DrawableRes.icon_trend));
            items.add(new ItemConfig(11, "号码库", AppResources.DrawableRes.icon_haomaku));
            items.add(new ItemConfig(10, "奖金计算器", AppResources.DrawableRes.icon_jisuanqi));
            items.add(new ItemConfig(6, "号码DNA", AppResources.DrawableRes.icon_haoma_dna));
            items.add(new ItemConfig(13, "号码查询", AppResources.DrawableRes.icon_query));
            items.add(new ItemConfig(7, "号码热度", AppResources.DrawableRes.icon_touzhu));
            items.add(new ItemConfig(3, "资讯技巧", AppResources.DrawableRes.icon_news));
        }
        if(TrendUtil.isFucai3d(lotteryKey)){
            items.add(new ItemConfig(1, "号码推荐", AppResources.DrawableRes.icon_haomatuijian));
            items.add(new ItemConfig(2, "选号", AppResources.DrawableRes.icon_xuanhaoguolv));
            items.add(new ItemConfig(5, "走势图", AppResources.DrawableRes.icon_trend));
            items.add(new ItemConfig(11, "号码库", AppResources.DrawableRes.icon_haomaku));
            items.add(new ItemConfig(10, "奖金计算器", AppResources.DrawableRes.icon_jisuanqi));
            items.add(new ItemConfig(6, "号码DNA", AppResources.DrawableRes.icon_haoma_dna));
            items.add(new ItemConfig(13, "号码查询", AppResources.DrawableRes.icon_query));
            items.add(new ItemConfig(7, "号码热度", AppResources.DrawableRes.icon_touzhu));
            items.add(new ItemConfig(3, "资讯技巧", AppResources.DrawableRes.icon_news));
        }
        // These six keys share one set; 15xuan5 and qilecai add shrink filter and drop number DNA,
        // the others do the reverse.
        if (TrendUtil.isQixingcai(lotteryKey) || TrendUtil.isPailie3(lotteryKey) || TrendUtil.isPailie5(lotteryKey) || TrendUtil.isQilecai(lotteryKey) || TrendUtil.isFucai15xuan5(lotteryKey) || TrendUtil.isDongfang6jia1(lotteryKey)) {
            items.add(new ItemConfig(1, "号码推荐", AppResources.DrawableRes.icon_haomatuijian));
            items.add(new ItemConfig(2, "选号", AppResources.DrawableRes.icon_xuanhaoguolv));
            if (TrendUtil.isFucai15xuan5(lotteryKey) || TrendUtil.isQilecai(lotteryKey))
                items.add(new ItemConfig(12, "缩水过滤", AppResources.DrawableRes.icon_shrink_filter));
            items.add(new ItemConfig(5, "走势图", AppResources.DrawableRes.icon_trend));
            items.add(new ItemConfig(11, "号码库", AppResources.DrawableRes.icon_haomaku));
            items.add(new ItemConfig(10, "奖金计算器", AppResources.DrawableRes.icon_jisuanqi));
            if (!(TrendUtil.isFucai15xuan5(lotteryKey) || TrendUtil.isQilecai(lotteryKey)))
                items.add(new ItemConfig(6, "号码DNA", AppResources.DrawableRes.icon_haoma_dna));
            items.add(new ItemConfig(13, "号码查询", AppResources.DrawableRes.icon_query));
            items.add(new ItemConfig(7, "号码热度", AppResources.DrawableRes.icon_touzhu));
        }

        // A key gets the generic tool set only if it appears in the statistics config loaded by
        // initData; statTabs must be loaded before this runs, which onCreateView ensures by
        // calling initData before initViews.
        boolean hasStatistics = false;
        if (statTabs != null && statTabs.size() > 0) {
            for (int i = 0; i < statTabs.size(); i++) {
                SelectionNums nums = statTabs.get(i);
                if (nums.getName().equals(lotteryKey)) {
                    hasStatistics = true;
                    break;
                }
            }
        }

        // The generic set applies only to keys outside every family handled above, so no key gets
        // two sets of tiles.
        if (hasStatistics && !(TrendUtil.isShuangseqiu(lotteryKey) ||
                TrendUtil.isDaletou(lotteryKey) ||
                TrendUtil.isFucai3d(lotteryKey) ||
                TrendUtil.isQixingcai(lotteryKey) ||
                TrendUtil.isPailie3(lotteryKey) ||
                TrendUtil.isPailie5(lotteryKey) ||
                TrendUtil.isQilecai(lotteryKey) ||
                TrendUtil.isFucai15xuan5(lotteryKey) ||
                TrendUtil.isDongfang6jia1(lotteryKey)
        )) {
            // Number recommendation is offered only to the regional lotteries listed here.
            if (TrendUtil.isAnhui25xuan5(lotteryKey) || TrendUtil.isFujian31xuan7(lotteryKey) || TrendUtil.isFujian36xuan7(lotteryKey) || TrendUtil.isFujian22xuan5(lotteryKey) || TrendUtil.isHeilongjiang36xuan7(lotteryKey) || TrendUtil.isHeilongjiang22xuan5(lotteryKey)
                    || TrendUtil.isHeilongjiang6jia1(lotteryKey) || TrendUtil.isHeilongjiangP62(lotteryKey) || TrendUtil.isZhongyuanfeng22xuan5(lotteryKey) || TrendUtil.isHubeiFucai30xuan5(lotteryKey) || TrendUtil.isGuangdong26xuan5(lotteryKey)
                    || TrendUtil.isShenzhenFengcai(lotteryKey) || TrendUtil.isJiangsuTicai7weishu(lotteryKey) || TrendUtil.isShanghaiTiantiancaixuan4(lotteryKey) || TrendUtil.isXinjiang35xuan7(lotteryKey) || TrendUtil.isXinjiang25xuan7(lotteryKey) || TrendUtil.isXinjiang18xuan7(lotteryKey)
                    || TrendUtil.isZhejiangTicai6jia1(lotteryKey) || TrendUtil.isZhejiang20xuan5(lotteryKey) || TrendUtil.isLiaoning35xuan7(lotteryKey) || TrendUtil.isYanzhaofengPailie5(lotteryKey) || TrendUtil.isYanzhaofengPailie7(lotteryKey) || TrendUtil.isYanzhaofeng20xuan5(lotteryKey)
                    || TrendUtil.isYanzhaofengHaoyuncai2(lotteryKey) || TrendUtil.isYanzhaofengHaoyuncai3(lotteryKey)) {
                items.add(new ItemConfig(1, "号码推荐", AppResources.DrawableRes.icon_haomatuijian));
            }
            items.add(new ItemConfig(2, "选号", AppResources.DrawableRes.icon_xuanhaoguolv));
            items.add(new ItemConfig(11, "号码库", AppResources.DrawableRes.icon_haomaku));
            items.add(new ItemConfig(13, "号码查询", AppResources.DrawableRes.icon_query));
            items.add(new ItemConfig(5, "走势图", AppResources.DrawableRes.icon_trend));
            items.add(new ItemConfig(7, "号码热度", AppResources.DrawableRes.icon_touzhu));
            // Number DNA is left out for the listed 7-number and Shenzhen draws and offered to all
            // other generic keys.
            if (!(TrendUtil.isFujian31xuan7(lotteryKey) || TrendUtil.isFujian36xuan7(lotteryKey) || TrendUtil.isHeilongjiang36xuan7(lotteryKey) || TrendUtil.isShenzhenFengcai(lotteryKey)
                    || TrendUtil.isLiaoning35xuan7(lotteryKey) || TrendUtil.isXinjiang35xuan7(lotteryKey) || TrendUtil.isXinjiang25xuan7(lotteryKey) || TrendUtil.isGuangdong36xuan7(lotteryKey)))
                items.add(new ItemConfig(6, "号码DNA", AppResources.DrawableRes.icon_haoma_dna));
            // The bonus calculator appears in the generic set only for keys TrendUtil places in
            // group B.
            if (TrendUtil.isInGroupB(lotteryKey)) {
                items.add(new ItemConfig(10, "奖金计算器", AppResources.DrawableRes.icon_jisuanqi));
            }
        }

        // Ads are added only when AdConfigManager reports a URL mismatch; otherwise the grid holds
        // tools only.
        if (AdConfigManager.getInstance().isUrlMismatch()) {
            // A list registered for this lottery replaces the shared "lottery_detail" list
            // entirely; the two are never merged.
            ArrayList<AdItem> adItems = AdConfigManager.getInstance().getAdItemMap().get("lottery_detail_" + lotteryKey);
            if (adItems == null) {
                adItems = AdConfigManager.getInstance().getAdItemMap().get("lottery_detail");
            }
            if (adItems != null) {
                for (int j = 0; j < adItems.size(); j++) {
                    AdItem adItem = adItems.get(j);
                    // Type 0 marks the tile as an ad, so a tap goes to AppUtil.handleAdClick with
                    // the AdItem stored in extra.
                    ItemConfig config = new ItemConfig(0, "", null, 0, adItem.url);
                    config.iconUrl = adItem.imageUrl;
                    config.extra = adItem;
                    // An ad with position -1 is skipped. Otherwise position is its zero-based index, and an
                    // index past the end appends instead; for example position 20 with 12 items appends
                    // as item 13. A negative position other than -1 is passed to add and would throw.
                    if (adItem.position != -1) {
                        // Ads are inserted in list order, so an earlier insert shifts the indexes
                        // that later positions refer to.
                        if (adItem.position + 1 > items.size()) {
                            items.add(config);
                        } else {
                            items.add(adItem.position, config);
                        }
                    }
                }
            }
        }

        return items;
    }

    @Override
    public boolean onError(int requestId, Object extra, Object objectTag) {
        // Errors are reported as handled; the loading view is hidden and a short message is shown.
        hideLoading2();
        AppUtil.showToast("加载失败，请稍后重试", getActivity());
        return true;
    }

    @Override
    public void onSuccess(int requestId, Object objectResponse, Object objectTag) throws JSONException {
        // The loading view was shown only when no LotteryItem was passed, so this hides it on that
        // first fetch.
        hideLoading2();
        JSONObject r = (JSONObject) objectResponse;
        // The result fields are read from the response's "data" object; a missing object gives
        // null, which is passed on to the parser.
        JSONObject data = r.optJSONObject("data");

        // The lottery config for this key must be registered in LotteryConfigLoader, or this
        // lookup yields null and the parse call fails.
        LotteryResult lr = LotteryConfigLoader.lotteryConfigs.get(lotteryKey).parseResultWithOpenTime(data, null);
        ((TextView) rootView.findViewById(AppResources.IdRes.issue)).setText(
                Html.fromHtml(lr.issue + "<font color=\"black\">期</font>"));
        AppUtil.setTextById(rootView, AppResources.IdRes.open_time, new SimpleDateFormat("MM月dd日").format(
                new Date(lr.timeMillis)) + "开奖");
        AppUtil.setTextById(rootView, AppResources.IdRes.week, DateUtil.getWeekdayName(lr.timeMillis));
        // The header is written here for every key, since the fucai3d branch of showResult does
        // not write it.
        showResult(lr);
    }

    /**
     * Takes a duration in seconds and shows at most two units, dropping a zero second unit; if the
     * DateUtil constants are in milliseconds, 3725 s becomes "1小时2分", 90000 s "1天1小时", and 45 s
     * "0分45秒".
     */
    private String formatCountdown(long duration) {
        // Scaling by 1000 converts the seconds into the unit the DateUtil constants are divided
        // by.
        duration = duration * 1000;
        int day = (int) (duration / DateUtil.ONE_DAY);
        // Each unit is what remains after subtracting the larger units already counted, so every
        // value stays within its own range.
        int hour = (int) ((duration - day * DateUtil.ONE_DAY) / DateUtil.ONE_HOUR);
        int minute = (int) ((duration - day * DateUtil.ONE_DAY - hour * DateUtil.ONE_HOUR) / DateUtil.ONE_MINUTE);
        int second = (int) ((duration - day * DateUtil.ONE_DAY - hour * DateUtil.ONE_HOUR - minute * DateUtil.ONE_MINUTE) / DateUtil.ONE_SECOND);
        return day > 0 ? (day + "天" + (hour == 0 ? "" : (hour + "小时")))
                : (hour > 0 ? (hour + "小时" + (minute == 0 ? "" : (minute + "分")))
                : (minute > 0 ? (minute + "分" + (second == 0 ? "" : (second + "秒"))) : ("0分" + second + "秒")));
    }

    /**
     * Opens the full detail screen for one draw, passing the result itself plus its code and issue
     * under the keys that screen reads.
     */
    private void openResultDetail(LotteryResult lotteryResult) {
        Bundle result = new Bundle();
        result.putParcelable("lottery_result", lotteryResult);

        //统计开奖详情埋点
        EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "开奖详情", "combined", "开奖详情-" + TrendUtil.getDisplayName(lotteryKey)});

        // The title comes from the result's own config rather than from this screen's arguments.
        TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(LotteryResultDetailFragment.class).setTitle(lotteryResult.config.lotteryName)
                .putString("klk11c", lotteryResult.config.lotteryCode)
                .putString("kli11d", lotteryResult.issue)
                .putAll(result));
    }

    /**
     * Opens the draw history for a key with request code 0, which dispatchActivityResult listens
     * for.
     */
    private void openResultList(String lotterykey) {

        //统计开奖列表埋点
        EventLogger.onEventWithValues("LOTTERY_DETAIL", getActivity(), new String[]{"lottery", TrendUtil.getDisplayName(lotteryKey), "name", "开奖列表", "combined", "添加列表-" + TrendUtil.getDisplayName(lotteryKey)});

        // Starting for a result is what makes dispatchActivityResult run when the list screen
        // returns.
        TabHostActivity.startForFragmentSpecResult(getActivity(), 0,
                new FragmentSpec(LotteryResultListByKeyFragment.class)
                        .setTitle(TrendUtil.getDisplayName(lotterykey))
                        .putString("klk11c", lotterykey));
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        // Code 0 is the history screen opened by openResultList; the follow list is reloaded from
        // storage and the icon resynced, so a change saved while away is shown.
        if (requestCode == 0 && attention != null) {
            attentionNums.load();
            attention.setSelected(attentionNums.indexOfItem(lotteryKey) != -1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.page_header_back_btn) {
            // Leaving this screen closes the whole hosting activity, not just the fragment.
            getActivity().finish();
        }
    }

    /**
     * Replaces the result container's content with a layout chosen by key (fucai3d or other) and
     * by whether winner tiers are present, then fills it and wires taps to detail and list
     * screens.
     */
    private void showResult(final LotteryResult lr) {
        // Clearing first matters because lookups below go through rootView by id, and a stale
        // child could be found instead of the new one.
        resultContainer.removeAllViews();
        if ("fucai3d".equals(lotteryKey)) {
            if (lr.winners != null && lr.winners.size() > 0) {
                inflater.inflate(AppResources.LayoutRes.special_lottery_result_f3d, resultContainer, true);
                ((LotteryResultView2) rootView.findViewById(AppResources.IdRes.lottery_view)).setLotteryResult(lr);
                // extra holds a comma separated number list; when empty its container is hidden,
                // otherwise it is split into a red only result for the second result view.
                if (TextUtils.isEmpty(lr.extra)) {
                    AppUtil.setChildVisibility(rootView, AppResources.IdRes.shiji_container, View.GONE);
                } else {
                    RedOnlyLotteryResult lr1 = new RedOnlyLotteryResult();
                    lr1.numbers = lr.extra.split(",");
                    ((LotteryResultView2) rootView.findViewById(AppResources.IdRes.extra_lottery_view)).setLotteryResult(lr1);
                }
                ((TextView) rootView.findViewById(AppResources.IdRes.f3d_xiaoliang)).setText(
                        Html.fromHtml("本期销量 &nbsp;&nbsp;<font color=\"red\">" + df.format(Long.valueOf(lr.money)) + "</font>"));
                // A next draw countdown appears only for a positive time; zero or less hides the
                // text but keeps its space.
                if (lr.timeToNext > 0) {
                    ((TextView) rootView.findViewById(AppResources.IdRes.f3d_next_open_time)).setText(
                            Html.fromHtml("下期开奖 &nbsp;&nbsp;<font color=\"red\">" + formatCountdown(lr.timeToNext) + "</font>"));
                } else {
                    AppUtil.setVisibilityAll(View.INVISIBLE, rootView.findViewById(AppResources.IdRes.f3d_next_open_time));
                }

                ((TextView) rootView.findViewById(AppResources.IdRes.f3d_item1)).setText(
                        Html.fromHtml(lr.winners.size() >= 1 ? (lr.winners.get(0).name + "<font color=\"red\">"
                                + lr.winners.get(0).count + "</font>注") : "本详情统计中"));
                // The detail link exists only in the layout with winners, so it is wired only
                // here.
                AppUtil.setClickListenerById(rootView, AppResources.IdRes.goto_detail, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResultDetail(lr);
                    }
                });
            } else {
                inflater.inflate(AppResources.LayoutRes.special_lottery_result_f3d_no_detail, resultContainer, true);
                ((LotteryResultView2) rootView.findViewById(AppResources.IdRes.lottery_view)).setLotteryResult(lr);
                if (TextUtils.isEmpty(lr.extra)) {
                    AppUtil.setChildVisibility(rootView, AppResources.IdRes.shiji_container, View.GONE);
                } else {
                    // This layout needs the container set visible explicitly, whereas the layout
                    // with winners leaves it as inflated.
                    AppUtil.setChildVisibility(rootView, AppResources.IdRes.shiji_container, View.VISIBLE);
                    RedOnlyLotteryResult lr1 = new RedOnlyLotteryResult();
                    lr1.numbers = lr.extra.split(",");
                    ((LotteryResultView2) rootView.findViewById(AppResources.IdRes.extra_lottery_view)).setLotteryResult(lr1);
                }

                if (lr.timeToNext > 0) {
                    ((TextView) rootView.findViewById(AppResources.IdRes.next_open_time2)).setText(
                            Html.fromHtml("下期开奖 &nbsp;&nbsp;<font color=\"red\">" + formatCountdown(lr.timeToNext) + "</font>"));
                } else {
                    AppUtil.setVisibilityAll(View.INVISIBLE, rootView.findViewById(AppResources.IdRes.next_open_time2));
                }
            }
            // A tap on the fucai3d result area opens the draw history for this key.
            AppUtil.setClickListenerById(rootView, AppResources.IdRes.lottery_result_f3d, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResultList(lotteryKey);
                }
            });
        } else {
            ((TextView) rootView.findViewById(AppResources.IdRes.issue)).setText(
                    Html.fromHtml(lr.issue + "<font color=\"black\">期</font>"));
            AppUtil.setTextById(rootView, AppResources.IdRes.open_time, new SimpleDateFormat("MM月dd日").format(
                    new Date(lr.timeMillis)) + "开奖");
            AppUtil.setTextById(rootView, AppResources.IdRes.week, DateUtil.getWeekdayName(lr.timeMillis));

            //有详情
            if (lr.winners != null && lr.winners.size() > 0) {
                inflater.inflate(AppResources.LayoutRes.special_lottery_result_ssq_dlt, resultContainer, true);
                LotteryResultView2 v =
                        (LotteryResultView2) rootView.findViewById(AppResources.IdRes.lottery_result);
                v.setLotteryResult(lr);
                // The same cell dimensions are applied wherever this screen shows a red and blue
                // result view.
                v.setCellDimensions(34, 6, 10);
                ((TextView) rootView.findViewById(AppResources.IdRes.xiaoliang)).setText(
                        Html.fromHtml("本期销量 &nbsp;&nbsp;<font color=\"red\">" + df.format(Long.valueOf(lr.money)) + "</font>"));
                ((TextView) rootView.findViewById(AppResources.IdRes.jiangchi)).setText(
                        Html.fromHtml("当前奖池 &nbsp;&nbsp;<font color=\"red\">" + df.format(Long.valueOf(lr.balance)) + "</font>"));
                if (lr.timeToNext > 0) {
                    ((TextView) rootView.findViewById(AppResources.IdRes.next_open_time)).setText(
                            Html.fromHtml("下期开奖 &nbsp;&nbsp;<font color=\"red\">" + formatCountdown(lr.timeToNext) + "</font>"));
                } else {
                    AppUtil.setVisibilityAll(View.INVISIBLE, rootView.findViewById(AppResources.IdRes.next_open_time));
                }
                ((TextView) rootView.findViewById(AppResources.IdRes.item1)).setText(
                        Html.fromHtml(lr.winners.size() >= 1 ? (lr.winners.get(0).name + "<font color=\"red\">"
                                + lr.winners.get(0).count + "</font>注") : "本详情统计中"));
                ((TextView) rootView.findViewById(AppResources.IdRes.item2)).setText(
                        Html.fromHtml(lr.winners.size() >= 2 ? (lr.winners.get(1).name + "<font color=\"red\">"
                                + lr.winners.get(1).count + "</font>注") : "本详情统计中"));
                AppUtil.setClickListenerById(rootView, AppResources.IdRes.goto_detail, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResultDetail(lr);
                    }
                });
            }
            //无详情
            else {
                // Without winner data there are no sales, jackpot or tier fields, only the balls
                // and the next draw countdown.
                inflater.inflate(AppResources.LayoutRes.special_lottery_result_ssq_dlt_no_detail, resultContainer, true);
                LotteryResultView2 v =
                        (LotteryResultView2) rootView.findViewById(AppResources.IdRes.lottery_result);
                v.setLotteryResult(lr);
                v.setCellDimensions(34, 6, 10);
                if (lr.timeToNext > 0) {
                    ((TextView) rootView.findViewById(AppResources.IdRes.next_open_time2)).setText(
                            Html.fromHtml("下期开奖 &nbsp;&nbsp;<font color=\"red\">" + formatCountdown(lr.timeToNext) + "</font>"));
                } else {
                    AppUtil.setVisibilityAll(View.INVISIBLE, rootView.findViewById(AppResources.IdRes.next_open_time2));
                }
            }
            // In both non-fucai3d layouts the result area opens the draw history.
            AppUtil.setClickListenerById(rootView, AppResources.IdRes.lottery_result_normal, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResultList(lotteryKey);
                }
            });
        }
    }

    @Override
    public void onStatusChanged(String action, Object result, long t, String... args) {
        // A finished draw is drawn like any other result, replacing whatever live layout was
        // shown.
        if ("opened".equals(action)) {
            hideLoading2();
            showResult((LotteryResult) result);
        } else if ("preopen".equals(action)) {
            hideLoading2();
            resultContainer.removeAllViews();
            //开奖期
            ((TextView) rootView.findViewById(AppResources.IdRes.issue)).setText(
                    Html.fromHtml(args[0] + "<font color=\"black\">期</font>"));
            AppUtil.setTextById(rootView, AppResources.IdRes.open_time, DateUtil.formatMonthDayCn(Long.parseLong(args[1])) + "开奖");
            AppUtil.setTextById(rootView, AppResources.IdRes.week, DateUtil.getWeekdayName(Long.parseLong(args[1])));

            // This layout holds count_time_down, which the "time_count_down" updates below write
            // into.
            inflater.inflate(AppResources.LayoutRes.special_lottery_result_ssq_live, resultContainer, true);

            AppUtil.setClickListenerById(rootView, AppResources.IdRes.lottery_result_normal,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openResultList(lotteryKey);
                        }
                    });

            LotteryResultView2 v =
                    (LotteryResultView2) rootView.findViewById(AppResources.IdRes.lottery_result);
            // The balls show as question marks until the draw produces numbers.
            v.setLotteryResult(placeholderResult());
            v.setCellDimensions(34, 6, 10);
            ((TextView) rootView.findViewById(AppResources.IdRes.count_time_down)).setText(
                    formatCountdown(t));

        } else if ("opening".equals(action)) {
            hideLoading2();
            resultContainer.removeAllViews();
            //开奖期
            ((TextView) rootView.findViewById(AppResources.IdRes.issue)).setText(
                    Html.fromHtml(args[0] + "<font color=\"black\">期</font>"));
            AppUtil.setTextById(rootView, AppResources.IdRes.open_time, new SimpleDateFormat("MM月dd日").format(
                    new Date(Long.parseLong(args[1]))) + "开奖");
            AppUtil.setTextById(rootView, AppResources.IdRes.week, DateUtil.getWeekdayName(Long.parseLong(args[1])));

            inflater.inflate(AppResources.LayoutRes.special_lottery_result_ssq_opening, resultContainer, true);
            LotteryResultView2 v =
                    (LotteryResultView2) rootView.findViewById(AppResources.IdRes.lottery_result);
            v.setLotteryResult(placeholderResult());
            v.setCellDimensions(34, 6, 10);
            AppUtil.setClickListenerById(rootView, AppResources.IdRes.lottery_result_normal,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openResultList(lotteryKey);
                        }
                    });

        } else if ("time_count_down".equals(action)) {
            ((TextView) rootView.findViewById(AppResources.IdRes.count_time_down)).setText(
                    formatCountdown(t));
        } else if ("2".equals(action)) {
            LotteryResult res = (LotteryResult) result;
            LotteryResultView2 v =
                    (LotteryResultView2) rootView.findViewById(AppResources.IdRes.lottery_result);
            v.setLotteryResult(res);
            v.setCellDimensions(34, 6, 10);
            ((TextView) rootView.findViewById(AppResources.IdRes.next_open_time2)).setText(
                    args[0]);
        } else if ("1".equals(action)) {
            ((TextView) rootView.findViewById(AppResources.IdRes.next_open_time2)).setText(
                    args[0]);
        }
    }

    /**
     * Six red and one blue question mark, the ball count of the red and blue layout used for the
     * live shuangseqiu screens.
     */
    private LotteryResult placeholderResult() {
        RedBlueLotteryResult lr = new RedBlueLotteryResult();
        lr.redNumbers = new String[]{"?", "?", "?", "?", "?", "?"};
        lr.blueNumbers = new String[]{"?"};
        return lr;
    }
}
