/*
 * Lists the saved number tickets for one lottery at a time, read from MyNumsDbManager. It groups
 * them into a guard section and a selection section split by issue, and has an edit mode for bulk
 * select, copy and delete. The lottery comes from the "lottery_key" argument, else the key last
 * stored in preferences, else the first key in the database. Picking another lottery in the
 * category panel resets currentLottery and runs reloadNumbers, then reloadList. reloadNumbers
 * prunes issues and requests draw results for issues with no opened record; onSuccess stores each
 * result as a ticket and rebuilds the list. items is shared with the adapter, and selection state
 * lives on the BetTicket and NumsItem objects, mirrored by allSelected and the checkbox.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.MyNumsAdapter;
import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.common.fragment.upload.TrendView;
import com.pelmebex.common.lotteryopen.LotteryItem;
import com.pelmebex.common.lotteryopen.lotteryresult.CharacterLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.callback.TextCallback;
import com.pelmebex.common.presenter.TrendPresenter;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFragment;
import com.pelmebex.common.trendv2.TrendItem;
import com.pelmebex.common.util.BallParser;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.widget.ItemActionListener;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.AppResources.AnimRes;
import com.pelmebex.core.AppResources.DrawableRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.mynums.NumsItem;
import com.pelmebex.mynums.NumsLabel;
import com.pelmebex.mynums.NumsPair;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * 号码库
 * 
 */
public class MyNums2Fragment extends FragmentBase implements OnClickListener, TrendView,
        ResponseListener {

    /**
     * Mixed row list of NumsLabel, NumsPair, BetTicket, NumsItem and footerMarker entries; the
     * same instance is handed to the adapter, so it is only ever cleared and refilled, never
     * reassigned.
     */
    protected ArrayList items;
    private RecyclerView recyclerView;
    private TextView operationText;
    private LinearLayout bottomSelectionBar;
    private Button selectionDeleteButton;
    private Button selectionCopyButton;
    private ImageView checkbox;
    private LinearLayout titleLayout;
    private TextView emptyView;
    private RelativeLayout categoryOverlay;
    private LinearLayout lotteryTypeContainer;
    private HorizontalScrollView lotteryTypeScrollView;
    private ImageView categoryArrow;
    /**
     * Two entries, issue then joined numbers, produced by formatResult; it stays null until
     * refreshLastResult finds a latest result, and buildListItems shows it only when it has
     * exactly two entries.
     */
    private String[] lastResult;
    /**
     * Null when the chosen key has no config; reloadList, fetchPendingResults and
     * refreshLastResult then do nothing.
     */
    private TrendUtil.LotteryConfig2 currentLottery;
    private MyNumsAdapter adapter;

    /**
     * Keys that have stored records, used to pick a default lottery and to build the category
     * strip.
     */
    private ArrayList<String> lotteryKeys;
    private MyNumsDbManager dbManager;
    /**
     * Issue to result numbers, filled by buildListItems from tickets with bonus 1 and passed to
     * the adapter; cleared whenever reloadNumbers runs so one lottery's entries do not carry over.
     */
    private HashMap<String, String> numberMap = new HashMap<String, String>();
    /**
     * Issues with no opened record yet; an issue leaves the list when onSuccess gets its result,
     * and buildListItems marks the issue headers still listed here with state 0.
     */
    private ArrayList<String> pendingIssues = new ArrayList<>();
    private boolean editMode = false;
    private TextCallback trendLoader;
    /**
     * Ticket whose trend was requested last; showTrend reads it, so it must be set before
     * trendLoader.loadTrend is called.
     */
    private BetTicket selectedItem;
    /**
     * True when the caller fixed the lottery through the arguments, which disables the category
     * switcher.
     */
    private boolean hasLotteryKey;
    private String[] defaultLotteryKeys = new String[] { "qilecai", "fujian_ticai31x7",
            "fujian_fujian36x7", "heilongjiang_fucai36x7", "shenzhen_shenzhenfengcai",
            "liaoning_fucai35x7", "xinjiang_xinjiangfengcai25x7", "guangdong_fucai36x7",
            "xinjiang_xinjiangfengcai35x7" };

    /**
     * 用于标记列表footer分割线，在syncSelectAllState用于忽略footer，不影响全选
     */
    private final Object footerMarker = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound and the adapter is built before currentLottery and the list are loaded,
        // because the later steps touch these fields.
        View v = inflater.inflate(AppResources.LayoutRes.list_mynums2, container, false);
        dbManager = new MyNumsDbManager(getContext());
        titleLayout = (LinearLayout) v.findViewById(AppResources.IdRes.page_header_title_layout);
        emptyView = (TextView) v.findViewById(AppResources.IdRes.mynums_list_empty);
        operationText = (TextView) v.findViewById(AppResources.IdRes.operation);
        bottomSelectionBar = (LinearLayout) v.findViewById(AppResources.IdRes.bottom_selection);
        selectionDeleteButton = (Button) v.findViewById(AppResources.IdRes.selection_delete);
        selectionCopyButton = (Button) v.findViewById(AppResources.IdRes.selection_copy);
        checkbox = (ImageView) v.findViewById(AppResources.IdRes.checkbox);
        categoryOverlay = (RelativeLayout) v.findViewById(AppResources.IdRes.category_overlay);
        lotteryTypeScrollView = (HorizontalScrollView) v.findViewById(AppResources.IdRes.scrollView_lottery_type);
        lotteryTypeContainer = (LinearLayout) v.findViewById(AppResources.IdRes.lottery_type_container);
        categoryArrow = (ImageView) v.findViewById(AppResources.IdRes.img_category);
        recyclerView = (RecyclerView) v.findViewById(AppResources.IdRes.mynums_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        trendLoader = new TrendPresenter(this);
        // Needs arguments to be set on the fragment; an empty-string key counts as no key for
        // hasLotteryKey.
        String lotteryKey = getArguments().getString("lottery_key");
        hasLotteryKey = !TextUtils.isEmpty(lotteryKey);
        lotteryKeys = dbManager.getLotteryKeys();
        // The fallback runs only for a null key, so an empty-string argument skips it and is
        // passed on unchanged.
        if (lotteryKeys != null && lotteryKeys.size() > 0 && lotteryKey == null) {
            lotteryKey = PreferenceHelper.getInstance().getStringOrDefault(
                    "_vct_last_mynums_lotterykey", "");
            // The stored key is kept only if it still has records; otherwise the first stored key
            // is used, for example stored "b" with keys ["a","c"] gives "a".
            if (lotteryKey == null || !lotteryKeys.contains(lotteryKey) || TextUtils.isEmpty(lotteryKey)) {
                lotteryKey = lotteryKeys.get(0);
            }
        }
        items = new ArrayList();
        // The adapter receives the same items list that reloadList refills later.
        adapter = new MyNumsAdapter(getActivity(), items, lotteryKey, itemActionListener);
        adapter.setEditMode(editMode);
        recyclerView.setAdapter(adapter);
        // When there are no stored keys and no argument, lotteryKey is still null here and
        // currentLottery may end up null.
        currentLottery = TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey));
        AppUtil.setClickListenerForIds(
                v,
                this,
                new int[] { IdRes.selection_delete, IdRes.selection_selectAll, IdRes.selection_copy,
                        IdRes.operation, IdRes.page_header_title_layout, IdRes.category_overlay });
        AppUtil.setVisibilityOf(operationText, currentLottery == null ? View.GONE : View.VISIBLE);
        // Three states: a fixed lottery locks the title; no lottery shows the empty view and hides
        // all controls; otherwise the title opens the category panel.
        if (hasLotteryKey) {
            titleLayout.setEnabled(false);
            categoryArrow.setVisibility(View.GONE);
        } else if (currentLottery == null) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            operationText.setVisibility(View.GONE);
            titleLayout.setEnabled(false);
            categoryArrow.setVisibility(View.GONE);
        } else {
            titleLayout.setEnabled(true);
            categoryArrow.setVisibility(View.VISIBLE);
        }
        String lotteryName = currentLottery == null ? "号码库" : "号码库-" + currentLottery.name;
        setupTitle(v, lotteryName);
        // This must run after currentLottery is set, because cleanupOpenedIssues and
        // fetchPendingResults both read currentLottery.code.
        reloadNumbers(lotteryKey);
        if (currentLottery != null) {
            // Stores the key shown now so that the next visit without an argument opens it again.
            PreferenceHelper.getInstance().putString("_vct_last_mynums_lotterykey",
                    currentLottery.code);
            // A lottery with no stored records is added to the strip first, so it can still be
            // picked next to the keys that have records; with no stored keys it is the only entry.
            if (lotteryKeys != null && lotteryKeys.size() > 0) {
                if (!lotteryKeys.contains(currentLottery.code)) {
                    TextView categoryView = createCategoryView(currentLottery.code);
                    lotteryTypeContainer.addView(categoryView);
                }
                for (String key : lotteryKeys) {
                    TextView categoryView = createCategoryView(key);
                    lotteryTypeContainer.addView(categoryView);
                }
            } else {
                TextView categoryView = createCategoryView(currentLottery.code);
                lotteryTypeContainer.addView(categoryView);
            }
        }
        // The select-all state starts cleared on each new view, matching the unselected rows.
        allSelected = false;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the database on every resume, so changes made on screens opened
        // from here show up on return.
        reloadList();
    }

    @Override
    public String getPageName() {
        return "number_library";
    }

    /**
     * Both collections are cleared before the new lottery's issues are read, so pending issues and
     * result numbers from the previous lottery are dropped.
     */
    private void reloadNumbers(String lotteryKey) {
        numberMap.clear();
        pendingIssues.clear();
        cleanupOpenedIssues();
        fetchPendingResults(lotteryKey);
        // The latest result is refreshed only when a network is available; otherwise lastResult
        // keeps whatever value it had.
        if (AppUtil.isNetworkAvailable(getActivity())) {
            refreshLastResult();
        }
    }

    /**
     * Finds issues whose records sum to exactly one open flag; if such an issue holds a single
     * record and that record has bonus 1, the whole issue is deleted from the database.
     */
    private void cleanupOpenedIssues() {
        // The catch also covers a null currentLottery, which lets reloadNumbers run from
        // onCreateView before a lottery is known.
        try {
            String whereNull = " lotterykey = '" + currentLottery.code
                    + "' group by issue having sum(isopen)==1";
            ArrayList<String> openedIssues = dbManager.queryIssuesWhere(
                    MyNumsDbManager.tableName(), null, whereNull);
            if (openedIssues != null) {
                for (int i = 0; i < openedIssues.size(); ++i) {
                    String issue = openedIssues.get(i);
                    ArrayList<BetTicket> nums = dbManager.queryNums(currentLottery.code, issue);
                    if (nums != null && nums.size() == 1) {
                        BetTicket ticket = nums.get(0);
                        if (ticket.bonus == 1) {
                            dbManager.deleteIssueNums(currentLottery.code, issue);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Collects issues whose open flags sum to zero, joins them with commas and requests their
     * results in one batch; for example pending ["101","102"] sends "101,102".
     */
    private void fetchPendingResults(String lotteryKey) {
        if (currentLottery != null) {
            String whereNull = " lotterykey = '" + currentLottery.code
                    + "' group by issue having sum(isopen)==0";
            ArrayList<String> unopenedIssues = dbManager.queryIssuesWhere(
                    MyNumsDbManager.tableName(), null, whereNull);
            if (unopenedIssues != null) {
                pendingIssues.addAll(unopenedIssues);
                // The request is sent only when at least one issue is pending.
                if (pendingIssues != null && pendingIssues.size() > 0) {
                    String issueStr = "";
                    for (int i = 0; i < pendingIssues.size(); ++i) {
                        issueStr += pendingIssues.get(i) + (i < pendingIssues.size() - 1 ? "," : "");
                    }
                    // The request config is looked up by the lotteryKey argument, not by
                    // currentLottery.code; the two are expected to match.
                    final String requestedCode = currentLottery.code;
                    ApiRequester.getInstance().loadLotteryNumBatch(0, new ResponseListener() {
                        @Override
                        public void onSuccess(int callerId, Object result, Object param) {
                            // Results for a lottery that is no longer shown are dropped; they
                            // are requested again when that lottery is loaded.
                            if (currentLottery != null && requestedCode.equals(currentLottery.code)) {
                                MyNums2Fragment.this.onSuccess(callerId, result, param);
                            }
                        }

                        @Override
                        public boolean onError(int callerId, Object result, Object param) {
                            // Errors go straight to the fragment's own onError whatever lottery is
                            // shown.
                            return MyNums2Fragment.this.onError(callerId, result, param);
                        }
                    }, LotteryConfigLoader.lotteryConfigs.get(lotteryKey), issueStr);
                }
            }
        }
    }

    /**
     * Turns a result into {issue, numbers text}, or null for a null result; for example red 01,02
     * and blue 03 give "01,02+03".
     */
    private String[] formatResult(LotteryResult result) {
        String nums[] = null;
        if (result != null) {
            if (result instanceof RedBlueLotteryResult) {
                String str = "";
                RedBlueLotteryResult r = (RedBlueLotteryResult) result;
                for (int i = 0; i < r.redNumbers.length; ++i) {
                    str += r.redNumbers[i] + (i < r.redNumbers.length - 1 ? "," : "");
                }
                // The plus sign is added only when there are blue numbers, so a result with an
                // empty blue array gives just the red list.
                if (r.blueNumbers.length > 0) {
                    str += "+";
                }
                for (int i = 0; i < r.blueNumbers.length; ++i) {
                    str += r.blueNumbers[i] + (i < r.blueNumbers.length - 1 ? "," : "");
                }
                nums = new String[] { result.issue, str };
            } else if (result instanceof RedOnlyLotteryResult) {
                String str = "";
                RedOnlyLotteryResult r = (RedOnlyLotteryResult) result;
                for (int i = 0; i < r.numbers.length; ++i) {
                    str += r.numbers[i] + (i < r.numbers.length - 1 ? "," : "");
                }
                nums = new String[] { result.issue, str };
            } else if (result instanceof CharacterLotteryResult) {
                String str = "";
                CharacterLotteryResult r = (CharacterLotteryResult) result;
                for (int i = 0; i < r.characters.length; ++i) {
                    str += r.characters[i] + (i < r.characters.length - 1 ? "," : "");
                }
                nums = new String[] { result.issue, str };
            } else {
                nums = new String[] { result.issue, "" };
            }
        }
        return nums;
    }

    private void refreshLastResult() {
        // Reads the cached lottery items from LotteryConfigLoader; when the map or the current
        // lottery's latest result is missing, neither lastResult nor the adapter changes.
        if (LotteryConfigLoader.lotteryItems != null && currentLottery != null) {
            LotteryItem lotteryItem = LotteryConfigLoader.lotteryItems.get(currentLottery.code);
            if (lotteryItem != null && lotteryItem.latestResult != null) {
                lastResult = formatResult(lotteryItem.latestResult);
                adapter.setSelectedNums(lastResult);
            }
        }
    }

    /**
     * Builds one chip in the category strip; the chip for the current lottery starts selected.
     */
    private TextView createCategoryView(final String code) {
        TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(
                LayoutRes.item_lottery_category_layout, lotteryTypeContainer, false);
        textView.setText(TrendUtil.getDisplayName(code));
        if (currentLottery != null && currentLottery.code.equals(code)) {
            textView.setSelected(true);
        }
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panel closes on every tap, even on the chip that is already selected.
                hideCategoryPanel();
                // 重置切换按钮图片
                categoryArrow.setImageResource(DrawableRes.icon_arrow_down);
                // Only one chip stays marked, so every child is cleared before the tapped one is
                // selected.
                if (lotteryTypeContainer != null && lotteryTypeContainer.getChildCount() > 0) {
                    for (int i = 0; i < lotteryTypeContainer.getChildCount(); ++i) {
                        View child = lotteryTypeContainer.getChildAt(i);
                        if (child != null) {
                            child.setSelected(false);
                        }
                    }
                }
                v.setSelected(true);
                // Row selection is cleared before any switch, so no selected rows carry over to
                // another lottery.
                selectAllRows(false);
                // Picking the current lottery again changes nothing beyond closing the panel and
                // clearing the selection.
                if (!currentLottery.code.equals(code)) {
                    // The new key is saved and currentLottery replaced before reloadNumbers,
                    // because reloadNumbers and reloadList read currentLottery.code.
                    PreferenceHelper.getInstance().putString("_vct_last_mynums_lotterykey", code);
                    currentLottery = TrendUtil.getConfig(TrendUtil.fromCode(code));
                    reloadNumbers(code);
                    if (adapter != null) {
                        reloadList();
                    }
                    String lotteryName = "号码库-" + TrendUtil.getDisplayName(code);
                    setupTitle(getView(), lotteryName);
                }
            }
        });
        return textView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.operation) {
            // While the category panel is open, the first tap on the operation text only closes
            // the panel and does not enter edit mode.
            if (categoryOverlay.getVisibility() == View.VISIBLE) {
                hideCategoryPanel();
            } else {
                hideCategoryPanel();
                // Entering or leaving edit mode also clears the checkbox and every row's
                // selection.
                editMode = !editMode;
                adapter.setEditMode(editMode);
                operationText.setText(editMode ? "完成" : "操作");
                bottomSelectionBar.setVisibility(editMode ? View.VISIBLE : View.GONE);
                checkbox.setSelected(false);
                selectAllRows(false);
            }

        } else if (id == IdRes.selection_selectAll) {
            toggleSelectAll();

        } else if (id == IdRes.selection_delete) {
            deleteSelected();

        } else if (id == IdRes.page_header_title_layout) {
            if (categoryOverlay.getVisibility() == View.VISIBLE) {
                hideCategoryPanel();
            } else {
                showCategoryPanel();
            }

        } else if (id == IdRes.category_overlay) {
            hideCategoryPanel();

        } else if (id == IdRes.selection_copy) {
            // After copying, the selection is cleared so the next copy starts from nothing.
            AppUtil.copyToClipboard(adapter.buildSelectedText(), getContext());
            AppUtil.showToast("已成功复制号码到剪贴板", getContext());
            selectAllRows(false);

        }
    }

    /**
     * fillAfter keeps the strip at the animation's end position instead of snapping back.
     */
    private void showCategoryPanel() {
        categoryOverlay.setVisibility(View.VISIBLE);
        categoryArrow.setImageResource(DrawableRes.icon_arrow_up);
        TranslateAnimation anim = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(),
                AnimRes.mynums_category_enter_anim);
        anim.setFillAfter(true);
        lotteryTypeScrollView.startAnimation(anim);
    }

    /**
     * The overlay is hidden only when the exit animation ends, so the strip stays visible while it
     * slides out.
     */
    private void hideCategoryPanel() {
        TranslateAnimation anim = (TranslateAnimation) AnimationUtils.loadAnimation(getContext(),
                AnimRes.mynums_category_exit_anim);
        anim.setFillAfter(true);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                categoryOverlay.setVisibility(View.GONE);
                categoryArrow.setImageResource(DrawableRes.icon_arrow_down);
            }
        });
        lotteryTypeScrollView.startAnimation(anim);
    }

    /**
     * Back first leaves edit mode, the same way the operation button does, when there are rows, or
     * closes the open category panel; in edit mode with an empty list it falls through to the
     * default handling.
     */
    @Override
    public boolean onBackPressed() {
        if (editMode) {
            if (adapter != null && items.size() > 0) {
                onClick(operationText);
                return true;
            }
        } else if (categoryOverlay != null && categoryOverlay.getVisibility() == View.VISIBLE) {
            onClick(categoryOverlay);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Expects a list of LotteryResult; each result removes its issue from pendingIssues and is
     * stored as a new ticket under the current lottery.
     */
    @Override
    public void onSuccess(int callerId, Object result, Object param) {
        ArrayList<LotteryResult> results = (ArrayList<LotteryResult>) result;
        for (LotteryResult r : results) {
            pendingIssues.remove(r.issue);
            String nums[] = formatResult(r);
            // Only results that format to two entries are stored; a null dbManager skips storage
            // but still clears the pending issue.
            if (dbManager != null && nums != null && nums.length == 2) {
                BetTicket t = new BetTicket(currentLottery.code, nums[0], 0, nums[1], 1);
                dbManager.insertRecord(MyNumsDbManager.tableName(), t);
            }
        }
        // The list is rebuilt only when at least one result came back.
        if (adapter != null && results.size() > 0) {
            reloadList();
        }
    }

    /**
     * Failures are reported as handled with no message; the issues stay pending until the next
     * reloadNumbers.
     */
    @Override
    public boolean onError(int callerId, Object result, Object param) {
        return true;
    }

    /**
     * Opens the trend screen for selectedItem; the style value is max(1, multiple) + 1, so
     * multiple 0 or 1 gives "2" and multiple 3 gives "4".
     */
    @Override
    public void showTrend(TrendItem item) {
        hideLoading2();
        Bundle extras = new Bundle();
        extras.putString("lottery_key", selectedItem.name);
        extras.putString("trend_group", item.key);
        extras.putString("title", item.name);
        extras.putSerializable("data", BallParser.getInstance().formatLotteryNumbers(
                selectedItem.name, Math.max(1, selectedItem.multiple) + 1 + "", selectedItem.numbers));
        TabHostActivity.startWithFragment(getContext(), TrendFragment.class, extras);
    }

    @Override
    public void onTrendLoadFailed() {
        hideLoading2();
        AppUtil.showToast("获取走势图数据失败，请检查网络", getContext());
    }

    @Override
    public void onTrendLoadStarted() {
        showLoading();

    }

    /**
     * Copy and delete are enabled when at least one ticket with bonus other than 1 is selected;
     * result rows with bonus 1 never count.
     */
    private void updateButtonStates() {
        boolean enable = false;
        for (Object item : items) {
            if (item instanceof BetTicket) {
                BetTicket ticket =  (BetTicket) item;
                if (ticket.bonus != 1 && ticket.selected) {
                    enable = true;
                    break;
                }
            }
        }
        selectionCopyButton.setEnabled(enable);
        selectionCopyButton.setSelected(enable);
        selectionDeleteButton.setSelected(enable);
        selectionDeleteButton.setEnabled(enable);
        selectionDeleteButton.setEnabled(enable);
    }

    /**
     * Mirrors the checkbox; toggleSelectAll flips it, and selectAllRows and syncSelectAllState
     * overwrite it.
     */
    private Boolean allSelected = false;

    /**
     * Flips the shared select-all state and applies it to every selectable row, then refreshes the
     * buttons and the adapter.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        checkbox.setSelected(allSelected);
        setAllSelected(allSelected);
        updateButtonStates();
        adapter.notifyDataChanged();
    }

    /**
     * Sets the selected state of every row and refreshes the select-all box and buttons; it does
     * not change editMode.
     */
    public void selectAllRows(boolean selected) {
        allSelected = selected;
        checkbox.setSelected(allSelected);
        setAllSelected(allSelected);
        updateButtonStates();
        adapter.notifyDataChanged();
    }

    /**
     * Tickets with bonus 1 are skipped so result rows never become selected; issue headers
     * (NumsItem) follow the given state, and labels and pairs are left alone.
     */
    public void setAllSelected(boolean selected) {
        allSelected = selected;
        for (Object item : items) {
            if (item instanceof BetTicket) {
                BetTicket bt = (BetTicket) item;
                if (bt.bonus != 1) {
                    bt.selected = selected;
                }
            } else if (item instanceof NumsItem) {
                NumsItem label = (NumsItem) item;
                label.selected = selected;
            }
        }
    }

    /**
     * Only hides controls for an empty list; it never shows them again, which reloadList does
     * itself.
     */
    public void updateEmptyState() {
        if (items != null && items.size() <= 0) {
            bottomSelectionBar.setVisibility(View.GONE);
            operationText.setVisibility(View.GONE);
        }
    }

    /**
     * Collects selected tickets with bonus exactly 0 and asks for confirmation; nothing is deleted
     * unless the dialog reports a click on btn_delete.
     */
    public void deleteSelected() {
        final ArrayList<BetTicket> selected = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof BetTicket) {
                BetTicket ticket = (BetTicket) item;
                if (ticket.selected && ticket.bonus == 0) {
                    selected.add(ticket);
                }
            }
        }
        DialogHelper.showDeleteNumbersDialog(getContext(), selected.size(),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == IdRes.btn_delete) {
                            for (BetTicket ticket : selected) {
                                dbManager.deleteNum(ticket);
                            }
                            // The list is rebuilt from the database, which also drops the deleted
                            // rows from items.
                            reloadList();
                        }
                    }
                });
    }

    /**
     * Rebuilds items from the database for the current lottery and syncs the view state; it does
     * nothing while currentLottery is null.
     */
    public void reloadList() {
        if (currentLottery != null) {
            items.clear();
            ArrayList<String> issues = dbManager.queryIssues(currentLottery.code);
            // deleteIssueNums is called for every issue that queryIssues returns before all
            // tickets are read.
            if( issues != null && issues.size() > 0 ) {
                for( String issue : issues ) {
                    dbManager.deleteIssueNums(currentLottery.code, issue);
                }
            }
            ArrayList<BetTicket> nums = dbManager.queryAllNums(currentLottery.code);
            // Tickets pass through adapter.removeEmptyEntries before they are grouped into rows.
            adapter.removeEmptyEntries(nums);
            ArrayList listItems = buildListItems(nums, pendingIssues);
            items.addAll(listItems);
            // An empty result shows the empty view and hides every control; otherwise the bottom
            // bar follows editMode.
            if (items.size() == 0) {
                AppUtil.setVisibilityOf(recyclerView, View.GONE);
                AppUtil.setVisibilityOf(emptyView, View.VISIBLE);
                AppUtil.setVisibilityOf(operationText, View.GONE);
                AppUtil.setVisibilityOf(bottomSelectionBar, View.GONE);
            } else {
                AppUtil.setVisibilityOf(emptyView, View.GONE);
                AppUtil.setVisibilityOf(recyclerView, View.VISIBLE);
                AppUtil.setVisibilityOf(operationText, View.VISIBLE);
                if (editMode) {
                    AppUtil.setVisibilityOf(bottomSelectionBar, View.VISIBLE);
                } else {
                    AppUtil.setVisibilityOf(bottomSelectionBar, View.GONE);
                }
            }
            updateEmptyState();
            updateButtonStates();
            adapter.notifyDataChanged();
        }
    }

    /**
     * Sets the checkbox only when every selectable row is selected: tickets with bonus 1, labels,
     * pairs and footerMarker are skipped; an empty list counts as all selected.
     */
    public void syncSelectAllState() {
        // This local shadows the field and is copied into it at the end.
        boolean allSelected = true;
        for (Object item : items) {
            if (item instanceof BetTicket) {
                BetTicket bt = (BetTicket) item;
                if (bt.bonus != 1) {
                    if (!bt.selected) {
                        allSelected = false;
                        break;
                    }
                }
            } else if (item instanceof NumsItem) {
                NumsItem label = (NumsItem) item;
                if (!label.selected) {
                    allSelected = false;
                    break;
                }
            }
        }
        this.allSelected = allSelected;
        checkbox.setSelected(allSelected);
    }

    /**
     * Builds rows in this order: guard label, last result pair, status-1 tickets, footerMarker,
     * then selection label with an issue header before each new issue; tickets A(status 1), B and
     * C(issue 101), D(issue 102) give label, pair, A, footer, label, header 101, B, C, header 102,
     * D.
     */
    private ArrayList buildListItems(ArrayList<BetTicket> items,
                                     ArrayList<String> pendingIssues) {
        ArrayList listItems = new ArrayList();
        ArrayList<BetTicket> guardItems = new ArrayList<>();
        ArrayList<BetTicket> selectItems = new ArrayList<>();
        for (BetTicket t : items) {
            if (t.status == 1) {
                guardItems.add(t);
            } else {
                selectItems.add(t);
            }
        }
        /**
         * 守号 -> List<BetTicket>（守号开奖结果的数据）
         */
        if (guardItems.size() > 0) {
            listItems.add(new NumsLabel("我的守号"));
            if (lastResult != null && lastResult.length == 2) {
                listItems.add(new NumsPair(lastResult[0], lastResult[1]));
            }
            for (BetTicket t : guardItems) {
                listItems.add(t);
            }
            listItems.add(footerMarker);
        }
        /**
         * 选号 -> List<BetTicket>
         */
        if (selectItems.size() > 0) {
            listItems.add(new NumsLabel("我的选号"));
        }
        // A new header starts whenever the issue differs from the previous ticket, so tickets of
        // one issue are grouped only if queryAllNums returns them next to each other.
        String lastIssue = "";
        for (BetTicket t : selectItems) {
            if (!lastIssue.equals(t.issue)) {
                lastIssue = t.issue;
                // The header state is 0 while the issue is still pending and 1 otherwise.
                listItems.add(new NumsItem(TrendUtil.getDisplayName(currentLottery.code),
                        t.issue, pendingIssues.contains(lastIssue) ? 0 : 1));
                // Result numbers are recorded only when the first ticket of an issue has bonus 1.
                if (t.bonus == 1) {
                    numberMap.put(t.issue, t.numbers);
                }
            }
            listItems.add(t);
        }
        adapter.setSelectedNumbers(numberMap);
        adapter.notifyDataChanged();
        return listItems;
    }

    /**
     * Long-press actions only resync buttons and the select-all box; other actions with the
     * operation id open the per-ticket dialog.
     */
    ItemActionListener itemActionListener = new ItemActionListener() {
        @Override
        public void onItemAction(boolean longSelect, int actionId, Object object,
                                 View view, final int position) {
            if (longSelect) {
                if (object instanceof NumsItem || object instanceof BetTicket) {
                    updateButtonStates();
                    syncSelectAllState();
                    adapter.notifyDataChanged();
                }
            } else {
                if (actionId == IdRes.operation) {
                    // The operation action is expected to carry a BetTicket; the cast fails for
                    // any other row type.
                    final BetTicket ticket = (BetTicket) object;
                    DialogHelper.showMyNumOperationDialog(getActivity(),
                            ticket.status == 0,
                            adapter.isSingleBet(ticket),
                            adapter.isSpecialLottery(ticket.name),
                            adapter.isSupportedBet(ticket),
                            new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int viewId = view.getId();
                                    if (viewId == IdRes.btn_shouhao) {
                                        // The guard copy is a new ticket with status 1, so the
                                        // original stays in the selection section; an existing
                                        // equal record stops a duplicate insert.
                                        BetTicket newTicket = new BetTicket(ticket);
                                        newTicket.status = 1;
                                        if (dbManager.containsRecord(MyNumsDbManager.tableName(), newTicket)) {
                                            AppUtil.showToast("该号码已守号", getActivity());
                                        } else {
                                            dbManager.insertRecord(MyNumsDbManager.tableName(), newTicket);
                                            AppUtil.showToast("添加守号成功", getActivity());
                                            reloadList();
                                        }
                                    } else if (viewId == IdRes.btn_dna) {
                                        // Turns "01,02+03" into "01,02,03" and strips spaces
                                        // before opening the DNA page.
                                        String nums = ticket.numbers.trim().replace("+", ",");
                                        nums = nums.replaceAll(" ", "");
                                        LotteryLinks.openDnaPage(currentLottery.code,
                                                nums, getActivity());
                                    } else if (viewId == IdRes.btn_copy) {
                                        String content = adapter.buildTicketText(ticket);
                                        AppUtil.copyToClipboard(content, getActivity());
                                        AppUtil.showToast("已成功复制号码到剪贴板", getActivity());
                                    } else if (viewId == IdRes.btn_delete) {
                                        dbManager.deleteNum(ticket);
                                        reloadList();
                                    } else if (viewId == IdRes.tv_compile_number) {
                                        // Opens number editing for this ticket with request code
                                        // 1, passing its numbers, type and the same style value
                                        // that showTrend uses.
                                        TabHostActivity.startForFragmentSpecResult(
                                                getActivity(),
                                                1,
                                                new FragmentSpec(NumberSelectionMainFragment.class)
                                                        .putString("lottery_key", ticket.name)
                                                        .putString("mode", "item")
                                                        .putString(NumberSelectionMainFragment.numsArg, ticket.numbers)
                                                        .putInt(NumberSelectionMainFragment.numsTypeArg, ticket.multiple)
                                                        .putInt("style", Math.max(1, ticket.multiple) + 1)
                                                        .putString("flag", "mynums")
                                                        .putSerializable("numbers", ticket));
                                    } else if (viewId == IdRes.tv_shrink) {
                                        // Uses the issue format of the first statistics entry
                                        // whose name matches the ticket's lottery, or "" when none
                                        // does.
                                        String watchType = "";
                                        ArrayList<SelectionNums> types = GameConfigCache.getInstance().getStatistics();
                                        for (int i = 0; i < types.size(); i++) {
                                            if (types.get(i).getName().equals(ticket.name)) {
                                                watchType = types.get(i).getIssue();
                                                break;
                                            }
                                        }
                                        Bundle args = new Bundle();
                                        args.putString(NumberSelectionMainFragment.lotteryKeyArg, ticket.name);
                                        args.putInt(NumberSelectionMainFragment.numsTypeArg, ticket.multiple);
                                        args.putString(NumberSelectionMainFragment.numsArg, ticket.numbers);
                                        args.putString("issue", ticket.issue);
                                        args.putString("issue_format", watchType);
                                        TabHostActivity.startWithFragment(getActivity(), FilterFragment.class, args);
                                    } else if (viewId == IdRes.tv_look_trend) {
                                        // Stored before the load starts because the trend callback
                                        // builds its arguments from selectedItem.
                                        selectedItem = ticket;
                                        trendLoader.loadTrend(ticket.name);
                                    }
                                }
                            }
                    );
                }
            }
        }
    };
}
