/*
 * Hosts the number-picking screen for one lottery. It reads the lottery key, mode, preselected
 * numbers and ticket from the fragment arguments, finds that lottery in GameConfigCache, and
 * builds one child page per play type in a ViewPager with a matching tab strip. onCreateView must
 * run initViews, then setupPages, then loadNumbers, because each step reads state the previous one
 * set. Three API requests (ids 0, 1 and 2) answer through onSuccess, which pushes the next issue,
 * miss statistics and recent draw results into the pages held by the adapter. A popup menu behind
 * the helper button toggles miss display (persisted in preferences), reveals draw results or the
 * play rules, or opens the trend and saved-number screens.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.pelmebex.common.SupportedLotteryTypes;
import com.pelmebex.common.adapter.FragmentAdapter;
import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.model.Rankings;
import com.pelmebex.common.model.Rankings.RankGroup.RankRow;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.model.SelectionNums.TypeBean;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.PagerTabIndicator;
import com.pelmebex.core.view.PopupMenu;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * Serves as the click handler for the helper button and every menu item, and as the
 * ResponseListener for all three requests; onEvent does nothing.
 */
public class NumberSelectionMainFragment extends FragmentBase implements View.OnClickListener, EventCallback, ResponseListener {

    /**
     * Argument keys read in initViews; numsArg's value ends in a space, so callers must fill the
     * Bundle through these constants rather than retyping the keys.
     */
    public static String lotteryKeyArg = "lottery_key";
    public static String numsTypeArg = "nums_type";
    public static String numsArg = "nums ";
    public static String modeArg = "mode";

    private String lotteryKey;
    private BetTicket numbers;
    private String mode;
    private String selectedNums;
    /**
     * Play types of the matched lottery; setupPages walks this list to decide which pages to add.
     */
    private List<TypeBean> playList;
    private String playTypeId;
    /**
     * First play type whose style string equals the style argument; stays null when none matches.
     */
    private TypeBean selectedPlay;
    /**
     * getInt yields 0 when the argument is absent, so selectedPlay is then the type with style
     * "0", if any.
     */
    private int style;

    private ViewPager viewPager;
    private PagerTabIndicator tabIndicator;
    private PopupMenu moreMenu;
    /**
     * Loaded from the _vct_show_miss preference in setupPages, flipped and saved by toggleMiss.
     */
    private boolean showMiss;

    private FragmentAdapter adapter;
    private int numsType;

    /**
     * Pages in tab order; addPage appends and the adapter is built over this list, so adapter
     * positions equal list indices.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private SelectionNums lotteryInfo;
    private String flag;
    /**
     * Miss data from request 1: redBalls and blueBalls take the values of the last entry of their
     * group; ballMatrix holds one row per group copied from its first entry. All stay null until
     * that response arrives.
     */
    private int[] redBalls;
    private int[] blueBalls;
    private int[][] ballMatrix;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_selection_number, container, false);
        // The lottery key must match a cached entry, since lotteryInfo is dereferenced in
        // initViews and in the next two calls.
        initViews(view);
        setupPages();
        loadNumbers(lotteryInfo.getName(), playTypeId);
        return view;
    }

    @Override
    public String getPageName() {
        return "number_selection";
    }

    /**
     * Each call's first argument is the request id onSuccess switches on: 0 next issue, 1 miss
     * data, 2 the latest 10 results, whose config LotteryConfigLoader finds by the first
     * parameter.
     */
    protected void loadNumbers(String playId, String playAlias) {
        ApiRequester.getInstance().loadNextIssue(0, playId, this);
        ApiRequester.getInstance().loadMissData(1, playId, playAlias, this);
        ApiRequester.getInstance().loadRecentLotteryResults(2, this, LotteryConfigLoader.lotteryConfigs.get(playId), 10,
                true);
    }

    private void initViews(View view) {
        // numsType falls back to -1 when absent, while style below falls back to 0.
        numsType = getArguments().getInt(numsTypeArg, -1);
        selectedNums = getArguments().getString(numsArg);
        lotteryKey = getArguments().getString(lotteryKeyArg);
        mode = getArguments().getString(modeArg);
        // flag and numbers reach the pages only when flag is non-empty; see addPage.
        flag = getArguments().getString("flag");
        style = getArguments().getInt("style");
        numbers = (BetTicket) getArguments().getSerializable("numbers");

        // The outer loop has no break, so if lottery names repeat, playList comes from the last
        // match.
        ArrayList<SelectionNums> statistics = GameConfigCache.getInstance().getStatistics();
        for (int i = 0; i < statistics.size(); i++) {
            if (statistics.get(i).getName().equals(lotteryKey)) {
                playList = statistics.get(i).getTypes();
                for (int j = 0; j < playList.size(); j++) {
                    if (String.valueOf(style).equals(playList.get(j).getStyle())) {
                        selectedPlay = playList.get(j);
                        break;
                    }
                }
            }
        }

        TextView setBtn = (TextView) view.findViewById(IdRes.set_btn);
        AppUtil.setVisibilityOf(setBtn, View.VISIBLE);
        // This button opens moreMenu in onClick.
        setBtn.setText("助手");

        // 缓存选号游戏名称，种类

        ArrayList<SelectionNums> statistics2 = GameConfigCache.getInstance().getStatistics();
        // A null or empty cache leaves lotteryInfo null.
        if (null == statistics2 || (null != statistics2 && statistics2.size() <= 0)) {

        } else {
            for (int i = 0; i < statistics2.size(); i++) {
                SelectionNums selectionNums = statistics2.get(i);
                if (selectionNums.getName().equals(lotteryKey)) {
                    lotteryInfo = selectionNums;

                    Log.e("numsel", "nums ===" + selectionNums.toString());

                    // The loop keeps overwriting playTypeId, so it ends as the style of the last
                    // type, or stays null for a lottery with no types.
                    for (int j = 0; j < selectionNums.getTypes().size(); j++) {
                        playTypeId = selectionNums.getTypes().get(j).getStyle();
                    }
                    break;
                }
            }
        }

        setupTitle(view, TrendUtil.getDisplayName(lotteryInfo.getName()));

        moreMenu = PopupMenu.createWrapped(getActivity(), LayoutRes.selection_number_more);
        // All five menu items route to this fragment's onClick.
        moreMenu.bindClicks(this, IdRes.goto_trend, IdRes.show_open_nums, IdRes.hide_miss_nums, IdRes.show_tip,
                IdRes.goto_my_nums);
        // Needs moreMenu, so it must follow the menu's creation.
        updateTrendButton();

        setBtn.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(IdRes.viewpager);
        // Retains up to four pages on each side of the current one instead of destroying them.
        viewPager.setOffscreenPageLimit(4);

        tabIndicator = (PagerTabIndicator) view.findViewById(IdRes.pagerIndicator);
        // Tab clicks move the pager; the pager listener in setupPages moves the tabs back in step.
        tabIndicator.setOnTabItemChangeListener(new PagerTabIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                viewPager.setCurrentItem(position);
            }
        });

    }

    /**
     * Does nothing while adapter is null; every adapter item must be a NumsSelectionBaseClass or
     * the cast throws.
     */
    public void applyShowMiss() {
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                ((NumsSelectionBaseClass) adapter.getItem(i)).setShowDescriptions(showMiss);
            }
        }
    }

    private void setupPages() {
        // Titles come from lotteryInfo's type list under their own rules in setupTabTitles, not
        // from the pages added below.
        setupTabTitles();

        if (!TextUtils.isEmpty(mode)) {
            // Shadows the field: -1 means no play matched, else the parsed style of selectedPlay.
            // Example: argument style 3 matching a type with style "3" gives 3 and, with
            // selectedNums set, one dan-tuo page.
            int style = -1;
            if (selectedPlay != null) {
                style = Integer.parseInt(selectedPlay.getStyle());
            }
            // With a matched play but empty selectedNums, or a style outside 2 to 5, this branch
            // adds no page.
            if (style == -1) {
                // Every type gets a page except style 1; 普通/直选 are tested by name first, so they
                // are kept even with style 1.
                for (int i = 0; i < playList.size(); i++) {
                    TypeBean type = playList.get(i);
                    if (type.getName().equals("普通") || type.getName().equals("直选")) {
                        addPage(new NumberSelectionOrdinaryFragment(), type);
                    } else if (Integer.parseInt(type.getStyle()) == 1) {
                        continue;
                    } else {
                        addPage(new NumberSelectionDanTuoFragment(), type);
                    }
                }
            }
            // 定位到具体的玩法
            else if (style == 2 && !TextUtils.isEmpty(selectedNums)) {
                // Style 2 adds a page only when the play is named 普通 or 直选.
                if (selectedPlay.getName().equals("普通") || selectedPlay.getName().equals("直选")) {
                    addPage(new NumberSelectionOrdinaryFragment(), selectedPlay);
                }
            } else if ((style == 3 || style == 4 || style == 5) && !TextUtils.isEmpty(selectedNums)) {
                addPage(new NumberSelectionDanTuoFragment(), selectedPlay);
            }
        } else {
            // Outside mode every type gets a page: 机选 a machine page, 普通 or 直选 an ordinary page,
            // any other name a dan-tuo page.
            for (int i = 0; i < playList.size(); i++) {
                TypeBean type = playList.get(i);
                if (type.getName().equals("机选")) {
                    addPage(new NumberSelectionMachineFragment(), type);
                } else if (type.getName().equals("普通") || type.getName().equals("直选")) {
                    addPage(new NumberSelectionOrdinaryFragment(), type);
                } else {
                    addPage(new NumberSelectionDanTuoFragment(), type);

                }
            }
        }

        // Uses the child fragment manager so the pages are nested inside this fragment.
        adapter = new FragmentAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // Keeps the tab indicator following the swipe offset.
                tabIndicator.setScrollPosition(arg0, arg1);
            }

            @Override
            public void onPageSelected(int arg0) {
                // All pages are cleared before the selected one is set, so exactly one page has
                // shakeEnabled true.
                tabIndicator.resetTitleColors();
                tabIndicator.highlightTab(arg0);
                if (adapter != null) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ((NumsSelectionBaseClass) adapter.getItem(i)).shakeEnabled = false;
                    }
                    ((NumsSelectionBaseClass) adapter.getItem(arg0)).shakeEnabled = true;
                }
            }

        });

        // The listener is added after setCurrentItem(0), so no selection callback covers page 0
        // and it is enabled here.
        if (fragments != null && fragments.size() != 0) {
            ((NumsSelectionBaseClass) fragments.get(0)).shakeEnabled = true;
        }

        // The adapter exists by now, so applyShowMiss pushes the stored miss setting to every page.
        showMiss = PreferenceHelper.getInstance().getBoolean("_vct_show_miss");
        applyShowMiss();
    }

    /**
     * Configures the page with its play type, lottery, preselected numbers and mode; the fragments
     * list order becomes the tab order.
     */
    private void addPage(NumsSelectionBaseClass fragment, TypeBean type) {
        fragment.setup(type, lotteryInfo, selectedNums, mode);
        if (null != flag && !flag.equals("")) {
            fragment.setSourceTag(flag);
            fragment.setLotteryInfo(numbers);
        }
        fragments.add(fragment);
    }

    /**
     * In mode with selectedNums set, the strip is hidden and no titles are added; in mode without
     * numbers every type except 机选 gets a title; outside mode every type does. Example: types 机选,
     * 普通, 胆拖 give tabs 普通, 胆拖 in mode and all three otherwise.
     */
    private void setupTabTitles() {
        ArrayList<String> titleList = new ArrayList<String>();
        // The cast needs getTypes to return an ArrayList at runtime.
        ArrayList<TypeBean> types = (ArrayList<TypeBean>) lotteryInfo.getTypes();
        if (null != types && types.size() > 0) {
            for (int i = 0; i < types.size(); i++) {
                TypeBean type = types.get(i);
                if (!TextUtils.isEmpty(mode)) {
                    if (!TextUtils.isEmpty(selectedNums)) {
                        tabIndicator.setVisibility(View.GONE);
                    } else if (!type.getName().equals("机选")) {
                        titleList.add(type.getName());
                    }
                } else {
                    titleList.add(type.getName());
                }
            }
        }
        tabIndicator.setTabItemTitles(titleList);
    }

    protected void showPlayIntro() {
        // Shows the lottery's readme text in a dialog.
        CommonDialog.showDialog(getActivity(), "玩法说明", lotteryInfo.getReadme(), "确定", true);
    }

    protected void showOpenNums() {
        // Toggles each page's latest-draw panel: a hidden panel is revealed with an animation and
        // setTabView appears when it ends; a visible panel is hidden with setTabView. The first
        // page without results hides its panel, shows a tip and returns, leaving earlier pages
        // already toggled.
        if (adapter != null) {
            // stops at the fifth page
            for (int i = 0; i < adapter.getCount() && i != 4; i++) {
                final NumsSelectionBaseClass page = (NumsSelectionBaseClass) adapter.getItem(i);
                if (!page.hasLotteryResults()) {
                    page.latestLayout.setVisibility(View.GONE);
                    showTip("未获取开奖信息");
                    return;
                }
                if (page.latestLayout.getVisibility() == View.GONE) {
                    page.latestLayout.setVisibility(View.VISIBLE);
                    // X scale stays 1 while Y grows from 0.1 to full height, combined with a fade
                    // from 0.62 to 1 over 128 ms.
                    ScaleAnimation sa = new ScaleAnimation(1.0f, 1.0f, 0.1f, 1.0f);
                    AlphaAnimation aa = new AlphaAnimation(0.62f, 1.0f);
                    AnimationSet set = new AnimationSet(true);
                    set.addAnimation(sa);
                    set.addAnimation(aa);
                    set.setDuration(128);
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            page.setTabView.setVisibility(View.VISIBLE);
                        }
                    });
                    page.latestLayout.startAnimation(set);
                    // Clicking the tab view closes the panels and tab views on every page, not
                    // only this one.
                    page.setTabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            for (int i = 0; i < adapter.getCount(); i++) {
                                final NumsSelectionBaseClass item = (NumsSelectionBaseClass) adapter.getItem(i);
                                item.latestLayout.setVisibility(View.GONE);
                                item.setTabView.setVisibility(View.GONE);
                            }

                        }
                    });
                } else {
                    page.latestLayout.setVisibility(View.GONE);
                    page.setTabView.setVisibility(View.GONE);
                }
            }

        }
    }

    public void showTip(String message) {
        // After the dialog is shown, the OK button is set again with a listener that dismisses it.
        final CommonDialog dialog = CommonDialog.showDialog(getActivity(), "温馨提醒", message, "确定", true);
        dialog.setOkButton("确定", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.showMidSplitLine();
    }

    protected void toggleMiss() {
        // Miss display is offered only when some SupportedLotteryTypes code, via
        // TrendUtil.getCode, equals lotteryKey; otherwise a tip appears.
        boolean isTolook = false;
        for (int i = 0; i < SupportedLotteryTypes.lotteryTypes.length; i++) {
            if (lotteryKey.equals(TrendUtil.getCode(SupportedLotteryTypes.lotteryTypes[i]))) {
                isTolook = true;
                break;
            }
        }

        if (isTolook) {
            // Without an adapter nothing changes, not even the saved preference; otherwise the
            // flipped value is saved so setupPages restores it next time.
            if (adapter != null) {
                showMiss = !showMiss;
                PreferenceHelper.getInstance().putBoolean("_vct_show_miss", showMiss);
                for (int i = 0; i < adapter.getCount(); i++) {
                    ((NumsSelectionBaseClass) adapter.getItem(i)).setShowDescriptions(showMiss);
                }
            }
        } else {
            showTip("暂不支持该彩种!");
        }
    }

    protected void updateTrendButton() {
        // Same supported-lottery check as toggleMiss; the trend menu item is shown only when it
        // passes.
        boolean isTolook = false;
        for (int i = 0; i < SupportedLotteryTypes.lotteryTypes.length; i++) {
            if (lotteryKey.equals(TrendUtil.getCode(SupportedLotteryTypes.lotteryTypes[i]))) {
                isTolook = true;
                break;
            }
        }

        if (moreMenu != null) {
            TextView trendBtn = (TextView) moreMenu.findView(IdRes.goto_trend);
            if (isTolook) {
                trendBtn.setVisibility(View.VISIBLE);
            } else {
                trendBtn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onEvent(int arg0, Object... arg1) {
    }

    @Override
    public boolean onError(int arg0, Object arg1, Object arg2) {
        // Returns true for every request id without touching state, so pages keep whatever data
        // they had.
        return true;
    }

    @Override
    public void onSuccess(int id, final Object data, Object extra2) {
        // Ids match those given in loadNumbers.
        switch (id) {
        case 0:
            // The next issue arrives as a String and is stored on every page as pendingNumber.
            String number = (String) data;
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    ((NumsSelectionBaseClass) adapter.getItem(i)).pendingNumber = number;
                }
            }
            break;
        case 1:
            Rankings rankings = (Rankings) data;
            // The group name picks the slot: 红球 or 基码 fills redBalls, 蓝球 or 特码 fills blueBalls,
            // and any other name rebuilds ballMatrix from all groups. Example: two such groups of
            // 10 values each give a 2×10 matrix, rebuilt once per such group.
            for (int i = 0; i < rankings.getGroups().size(); i++) {
                if ("红球".equals(rankings.getGroups().get(i).getName())
                        || "基码".equals(rankings.getGroups().get(i).getName())) {
                    List<RankRow> entries = rankings.getGroups().get(i).getEntries();
                    for (int j = 0; j < entries.size(); j++) {
                        // Overwritten on each pass, so the last entry's values are kept.
                        redBalls = entries.get(j).getValues();
                    }
                } else if ("蓝球".equals(rankings.getGroups().get(i).getName())
                        || "特码".equals(rankings.getGroups().get(i).getName())) {
                    List<RankRow> entries = rankings.getGroups().get(i).getEntries();
                    for (int j = 0; j < entries.size(); j++) {
                        blueBalls = entries.get(j).getValues();
                    }
                } else {
                    ballMatrix = new int[rankings.getGroups().size()][];
                    if (ballMatrix.length > 0) {
                        for (int j = 0; j < ballMatrix.length; j++) {
                            // Every group must have at least one entry here; values are copied
                            // into a new array rather than sharing the response's array.
                            ballMatrix[j] = new int[rankings.getGroups().get(j).getEntries().get(0).getValues().length];
                            if (ballMatrix[j] != null && ballMatrix[j].length > 0) {
                                for (int k = 0; k < ballMatrix[j].length; k++)
                                    ballMatrix[j][k] = rankings.getGroups().get(j).getEntries().get(0).getValues()[k];
                            }
                        }
                    }
                }
            }

            // Outside mode, each page gets its adapter position as the last refreshNumbers
            // argument; in mode the play name decides it.
            if (TextUtils.isEmpty(mode)) {
                if (adapter != null) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        NumsSelectionBaseClass item = ((NumsSelectionBaseClass) adapter.getItem(i));
                        item.refreshNumbers(redBalls, blueBalls, ballMatrix, i);
                        item.setShowDescriptions(showMiss);
                    }
                }
            } else {
                // In mode, each page added in setupPages is refreshed by its play: 普通/直选 with 1,
                // 胆拖 with 2 (editing a ticket adds its play's page only). The adapter must exist.
                ArrayList<TypeBean> types = (ArrayList<TypeBean>) lotteryInfo.getTypes();
                if (null != types && types.size() > 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        TypeBean type = ((NumsSelectionBaseClass) adapter.getItem(i)).playRule;
                        if (type.getName().equals("普通") || type.getName().equals("直选")) {
                            NumsSelectionBaseClass item = ((NumsSelectionBaseClass) adapter.getItem(i));
                            item.refreshNumbers(redBalls, blueBalls, ballMatrix, 1);
                            item.setShowDescriptions(showMiss);
                        } else if (type.getName().equals("胆拖")) {
                            NumsSelectionBaseClass item = ((NumsSelectionBaseClass) adapter.getItem(i));
                            item.refreshNumbers(redBalls, blueBalls, ballMatrix, 2);
                            item.setShowDescriptions(showMiss);
                        }
                    }
                }
            }
            break;
        case 2:
            // Every page receives the same list instance and redraws its latest numbers from it.
            ArrayList latestResults = (ArrayList) data;
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    NumsSelectionBaseClass item = ((NumsSelectionBaseClass) adapter.getItem(i));
                    item.lotteryResults = latestResults;
                    item.refreshLatestNums();
                }
            }
            break;
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Before opening the menu, the miss item's label is set from showMiss so it names the
        // opposite action.
        if (id == IdRes.set_btn) {
            if (moreMenu != null) {
                TextView hideBtn = (TextView) moreMenu.findView(IdRes.hide_miss_nums);
                hideBtn.setText(showMiss ? "隐藏遗漏" : "显示遗漏");
                moreMenu.showAsDropDown(v);
            }
        } else if (id == IdRes.goto_trend) {
            // Opens the trend screen for this lottery; the item is visible only for supported
            // lotteries, per updateTrendButton.
            TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(TrendFeatureFragment.class)
                    .putString("lottery_key", lotteryKey));
        } else if (id == IdRes.show_open_nums) {
            showOpenNums();
        } else if (id == IdRes.hide_miss_nums) {
            toggleMiss();
        } else if (id == IdRes.show_tip) {
            showPlayIntro();
        } else if (id == IdRes.goto_my_nums) {
            // Opens the saved-numbers screen, passing the same lottery key.
            TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(MyNums2Fragment.class).putString(
                    "lottery_key", lotteryKey));
        }
    }

}
