/*
 * Drives a number-picking screen for lottery games and leaves the game-specific selection state to
 * subclasses through abstract hooks. setup must supply the play rule, game config, formula and
 * filter condition before the view exists, because onCreateView reads them. onCreateView loads
 * trend settings, gets the sensor and vibrator services, binds the views, builds the amount and
 * number popups, starts a timed refresh of the number views and lists the latest results. Clicks,
 * accelerometer shakes and popup dismissals all lead to the confirm paths or to onShakeRefresh.
 * Helpers parse the saved formula to restore selections and attach trend descriptions under each
 * ball.
 */
package com.pelmebex.common.fragment;

import android.app.Service;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.AppResources.StringRes;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsLatestLayout;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.core.view.SelectionListPopupWindow;
import com.pelmebex.core.view.SelectionPopup;
import com.pelmebex.lottery.Lottery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One instance serves as the click listener for every bound button and as the accelerometer
 * listener, so onClick and onSensorChanged are the two entry points for user input.
 */
public abstract class NumsSelectionBaseClass extends Fragment implements SensorEventListener, View.OnClickListener {
    protected LinearLayout numsLayout;
    /**
     * randNumsLayout is emptied whenever refreshNumsView runs with clear set, together with
     * numsViews and numStrings.
     */
    protected LinearLayout randNumsLayout;

    /**
     * Set only through setup; onCreateView, bindViews and the popup builders read gameConfig's
     * name, so it must be non-null before the view is created.
     */
    protected SelectionNums gameConfig;
    protected SelectionNums.TypeBean playRule;
    /**
     * formula is the saved selection text that parseSelectedNumbers splits apart; a non-empty
     * filterCondition switches the bottom panel to its filter variant.
     */
    protected String formula;
    protected String filterCondition;

    /**
     * 投注面板(底部)-默认布局(普通)
     */
    protected LinearLayout bottomLayout;
    /**
     * 投注面板(底部)-默认布局(过滤)
     */
    protected LinearLayout bottomFilterLayout;

    protected TextView hasSelectedView;
    protected TextView hasFilterView;
    protected TextView filterSaveBtn;

    private TextView cleanBtn;
    private TextView saveBtn;
    private TextView copyBtn;

    /**
     * True only when a play rule is set and its shake value is exactly "1"; onShakeRefresh acts
     * only when this and shakeEnabled both hold.
     */
    public boolean isSpecialRule() {
        if (playRule != null) {
            return "1".equals(playRule.getShake());
        } else {
            return false;
        }
    }

    /**
     * When this equals "mynums", the filter save button calls saveSelection directly and skips the
     * selection and validation checks.
     */
    private String sourceTag;

    protected int pageIndex;


    protected Lottery.LotteryType[] lotteryTypes = AppUtil.arrayOf(new Lottery.LotteryType[]{
            Lottery.LotteryType.SHUANGSEQIU, Lottery.LotteryType.DALETOU, Lottery.LotteryType.QILECAI,
            Lottery.LotteryType.FUCAI15XUAN5});

    /**
     * Assigned in onCreateView; showSaveDialog reads its code, so that dialog depends on the view
     * having been created.
     */
    protected TrendUtil.LotteryConfig2 trendSettings = null;

    /**
     * The trend arrays stored by refreshNumbers; each refresh pass hands them back to
     * refreshNumbers, and a null array means that kind of description is skipped.
     */
    protected int[] redResults;
    protected int[] blueResults;
    protected int[][] historyNums;

    /**
     * Applies the show-descriptions flag to every current number view; an empty list leaves
     * nothing to change.
     */
    protected void setShowDescriptions(boolean showLastDescriptions) {
        if (numsViews != null && numsViews.size() > 0) {
            for (int i = 0; i < numsViews.size(); i++) {
                numsViews.get(i).setNeedShowDes(showLastDescriptions);
            }
        }
    }

    /**
     * Emptied on each clearing refresh, so references held elsewhere to earlier views go stale
     * after a shake or popup change.
     */
    protected ArrayList<NumsView> numsViews = new ArrayList<NumsView>();

    protected ArrayList<String> numStrings = new ArrayList<String>();

    /**
     * 所有开奖号码集合
     */
    public ArrayList<LotteryResult> lotteryResults = null;

    protected TextView randNumView;
    protected TextView selectNumView;

    /**
     * Read by the refresh runnable before each pass; once true, the runnable stops reposting
     * itself. Volatile so a write from another thread is seen by the main-thread runnable.
     */
    protected volatile boolean stopped = false;
    /**
     * Counts the passes of the current refresh and is reset to zero at the start of each
     * refreshNumsView call.
     */
    protected int repeatCount = 0;

    protected long betCount;

    protected SensorManager sensorManager = null;
    protected Vibrator vibrator = null;

    /**
     * Issue number accepted by the save dialog, held as the digits of a positive integer; while it
     * is blank, saveNumbers asks for one before saving.
     */
    protected String pendingNumber = "";

    /**
     * 期号数据
     */
    protected NumsLatestLayout latestLayout;

    /**
     * 机选号码
     */
    protected TextView continueNumView;
    /**
     * 摇一摇
     */
    protected TextView shakingBtn;
    /**
     * 过滤
     */
    protected TextView filterBtn;
    /**
     * 设置
     */
    protected TextView setTabView;

    protected SelectionListPopupWindow amountPopup;

    protected SelectionPopup numberPopup;

    /**
     * Last amount the amount popup reported; its dismiss listener compares against this to detect
     * a change.
     */
    private int selectionAmount = 0;
    private int pendingAmount = 0;

    /**
     * Must be true together with isSpecialRule for a shake, the shake button or a popup dismissal
     * to rebuild the numbers.
     */
    public boolean shakeEnabled;

    /**
     * Stores references only; call it before the fragment's view is created, since onCreateView
     * and bindViews read these values.
     */
    public void setup(SelectionNums.TypeBean playRule, SelectionNums gameConfig, String formula, String filterCondition) {
        this.playRule = playRule;
        this.gameConfig = gameConfig;
        this.formula = formula;
        this.filterCondition = filterCondition;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Portrait is requested again on every resume, so each return to the screen locks the
        // orientation.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Registered here and removed in onPause, so shakes are counted only while the fragment is
        // resumed. sensorManager is assigned in onCreateView, which the fragment lifecycle runs
        // before onResume.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(LayoutRes.fragment_number_selection, container, false);

        // Trend settings come from the game's name, so gameConfig must be set before this point.
        trendSettings = TrendUtil.getConfig(TrendUtil.fromCode(gameConfig.getName()));

        sensorManager = (SensorManager) getActivity().getSystemService(Service.SENSOR_SERVICE);
        vibrator = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);

        // bindViews has to run before the popups and the refresh: the amount popup's dismiss
        // listener writes randNumView, and refreshNumsView clears randNumsLayout and reads
        // amountPopup's amount, which would fail on null fields otherwise.
        bindViews(fragmentView);

        initAmountPopup();

        initNumberPopup();

        refreshNumsView(true);

        // Fills the history list only when lotteryResults was set before the view was created.
        refreshLatestNums();

        return fragmentView;
    }

    /**
     * Looks up each view by id and registers this fragment as the click listener, so onClick
     * dispatches by view id.
     */
    private void bindViews(View view) {
        numsLayout = view.findViewById(IdRes.nums_layout);
        numsLayout.setVisibility(View.VISIBLE);

        hasSelectedView = view.findViewById(IdRes.has_selected_view);
        setTabView = view.findViewById(IdRes.set_tab_gone);

        cleanBtn = view.findViewById(IdRes.clean_btn);
        cleanBtn.setOnClickListener(this);

        filterBtn = view.findViewById(IdRes.filter_btn);
        filterBtn.setOnClickListener(this);

        saveBtn = view.findViewById(IdRes.save_btn);
        saveBtn.setOnClickListener(this);
        copyBtn = view.findViewById(IdRes.copy_btn);
        copyBtn.setOnClickListener(this);

        continueNumView = view.findViewById(IdRes.jixuan_haoma);

        shakingBtn = view.findViewById(IdRes.shaking_btn);
        shakingBtn.setOnClickListener(this);

        randNumView = view.findViewById(IdRes.rand_num_view);
        randNumView.setOnClickListener(this);

        selectNumView = view.findViewById(IdRes.select_num_view);
        selectNumView.setOnClickListener(this);

        bottomLayout = view.findViewById(IdRes.bottom_layout);
        bottomFilterLayout = view.findViewById(IdRes.bottom_filter_layout);

        // With a filter condition the filter panel replaces the normal bottom panel and the
        // selected-count text is hidden.
        if (!TextUtils.isEmpty(filterCondition)) {
            bottomFilterLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            hasSelectedView.setVisibility(View.GONE);
        }

        hasFilterView = view.findViewById(IdRes.has_filte_view);

        filterSaveBtn = view.findViewById(IdRes.filter_save_btn);
        filterSaveBtn.setOnClickListener(this);

        if (!TrendUtil.getDisplayName(gameConfig.getName()).equals("") &&
                !TrendUtil.getDisplayName(gameConfig.getName()).equals("")) {
            selectNumView.setVisibility(View.GONE);
        } else {
            selectNumView.setVisibility(View.VISIBLE);
        }

        randNumsLayout = view.findViewById(IdRes.rand_nums_layout);
        randNumsLayout.setVisibility(View.VISIBLE);

        latestLayout = view.findViewById(IdRes.history_nums_layout);
        // The history list starts hidden even when refreshLatestNums later fills it.
        latestLayout.setVisibility(View.GONE);
    }

    /**
     * Resets every number view's own selection state; onClick pairs this with the subclass's
     * clearSelection so view state and model state are cleared together.
     */
    protected void clearSelectedViews() {

        for (int i = 0; i < numsViews.size(); i++) {
            numsViews.get(i).resetSelection(true);
        }

    }

    /**
     * Gate before saving or copying: with nothing selected it shows a toast and stops; a non-empty
     * validation message is shown in a dialog; only an empty or null message reaches saveNumbers.
     */
    protected void confirmSelection(final boolean finishAfterSaving) {
        if (!hasSelection()) {
            AppUtil.showToast("未点选号码, 无法进行", getActivity());
            return;
        }
        String ret = getValidationMessage();

        if (TextUtils.isEmpty(ret)) {
            saveNumbers(finishAfterSaving);
        } else {
            showMessageDialog(ret);
        }
    }


    /**
     * Same checks as confirmSelection, but a valid selection goes to the subclass's runSaveAction.
     */
    protected void confirmFilterSelection() {
        if (!hasSelection()) {
            AppUtil.showToast("未点选号码, 无法进行", getActivity());
            return;
        }
        String ret = getValidationMessage();

        if (TextUtils.isEmpty(ret)) {
            runSaveAction();
        } else {
            showMessageDialog(ret);
        }
    }


    /**
     * Same checks again, ending in the subclass's runFilterAction.
     */
    protected void confirmFilterButton() {
        if (!hasSelection()) {
            AppUtil.showToast("未点选号码, 无法进行", getActivity());
            return;
        }
        String ret = getValidationMessage();

        if (TextUtils.isEmpty(ret)) {
            runFilterAction();
        } else {
            showMessageDialog(ret);
        }
    }

    /**
     * A dialog whose OK button only dismisses it; no other action follows.
     */
    public void showMessageDialog(String message) {
        final CommonDialog dialog = CommonDialog.showDialog(getActivity(),
                "", message, "",
                true);

        dialog.setOkButton("", 0,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
        dialog.showMidSplitLine();
    }

    /**
     * With finishAfterSaving false the numbers are copied to the clipboard instead. When saving
     * and no issue number is stored, saveSelection runs only after the dialog accepts a valid
     * number; otherwise it runs at once with the stored issue.
     */
    protected void saveNumbers(final boolean finishAfterSaving) {
        if (finishAfterSaving) {
            if (pendingNumber == null || pendingNumber.trim().length() <= 0) {
                showSaveDialog(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        saveSelection();
                    }
                });
            } else {
                saveSelection();
            }
        } else {
            copyNumbersToClipboard();
        }
    }
    /**
     * Returns the position of num in a fixed label table. When num matches no label it is parsed
     * as an integer and lowered by one, so "7" gives 6. Null or empty input returns 0, and
     * non-numeric text that matches no label makes Integer.valueOf throw NumberFormatException.
     */
    public static int indexOfNumber(String num) {
        int i = 0;
        if (!TextUtils.isEmpty(num)) {
            String[] labels = new String[]{"", "", "", "", "", "",
                    "", "", "", "", "", ""};
            for (i = 0; i < labels.length; i++) {
                if (num.equals(labels[i])) {
                    break;
                }
            }
            if (i >= labels.length) {
                i = -1;
            }

            if (i < 0) {
                i = Integer.valueOf(num) - 1;
            }
        }

        return i;
    }

    /**
     * 根据走势数据为每个号码添加描述
     */
    public void refreshNumbers(int[] redResults, int[] blueResults, int[][] historys, int action) {
        // The arrays are kept in fields so each refresh pass can pass them back in. Action 0 keys
        // each description by the text on the ball, actions 1 and 2 key it by the ball's position,
        // and any other action only stores the arrays.
        this.redResults = redResults;
        this.blueResults = blueResults;
        this.historyNums = historys;
        switch (action) {
            case 0:
                if (numsViews != null && numsViews.size() > 0) {
                    for (int i = 0; i < numsViews.size(); i++) {
                        NumsView numsView = numsViews.get(i);
                        // The inner loop keeps running only while a view has no descriptions or a
                        // different number of them than of balls, so it stops adding as soon as
                        // the counts match and a view that already matches gets nothing new.
                        for (int j = 0; j < numsView.getSubItems().size() && (numsView.getSubItemsDes() == null
                                || numsView.getSubItemsDes().size() != numsView.getSubItems().size()); j++) {
                            NumberView numberView = numsView.getNumber(j);
                            // A view without a tag ends the whole method, so views after it get no
                            // descriptions in this pass.
                            if (numsView.getTag() == null) {
                                return;
                            }
                            // Tags containing "red" read the red or history data; every other tag
                            // reads the blue or history data.
                            if (numsView.getTag().toString().contains("red")) {
                                String number = numberView.getText().toString();
                                // One leading zero is dropped so that "07" becomes "7" and can
                                // index the arrays; a lone "0" is kept.
                                if (number.startsWith("0") && number.length() > 1) {
                                    number = number.substring(1);
                                }
                                // The history table takes precedence: redResults is used only when
                                // historyNums is null.
                                if (this.historyNums != null && !TextUtils.isEmpty(number)) {
                                    if (!TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                                            && !TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                                            && !TrendUtil.getDisplayName(gameConfig.getName()).equals("")) {
                                        if (TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                                                || TrendUtil.getDisplayName(gameConfig.getName()).equals("")) {
                                            numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                                    String.valueOf(this.historyNums[0][Integer.parseInt(number)]))});
                                        }
                                    } else {
                                        // Uses row i of the history table, or row 0 when there are
                                        // more views than rows, and the ball's number as the
                                        // column; view 3 with two rows and ball "12" reads
                                        // historyNums[0][12].
                                        numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                                String.valueOf(this.historyNums[i >= this.historyNums.length ? 0 : i][Integer.parseInt(number)]))});
                                    }
                                } else if (this.redResults != null && !TextUtils.isEmpty(number)) {
                                    // One branch indexes redResults by the ball's number itself
                                    // and the other by the number minus one, so ball 5 reads index
                                    // 5 or index 4 depending on the game's display name.
                                    if (TrendUtil.getDisplayName(gameConfig.getName()).equals("")) {
                                        numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                                String.valueOf(this.redResults[Integer.parseInt(number)]))});
                                    } else {
                                        numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                                String.valueOf(this.redResults[Integer.parseInt(number) - 1]))});
                                    }
                                }
                            } else {
                                String number = numberView.getText().toString();
                                if (number.startsWith("0") && number.length() > 1) {
                                    number = number.substring(1);
                                }
                                // Balls whose text is not a number are mapped to an index through
                                // indexOfNumber.
                                int parsedNumber;
                                try {
                                    parsedNumber = Integer.parseInt(number);
                                } catch (NumberFormatException e) {
                                    parsedNumber = indexOfNumber(number);
                                }
                                if (this.historyNums != null && !TextUtils.isEmpty(number)) {
                                    if (TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                                            || TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                                            || TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                                            || TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                                            || TrendUtil.getDisplayName(gameConfig.getName()).equals("")) {
                                        numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                                String.valueOf(this.historyNums[i >= this.historyNums.length ? 0 : i][parsedNumber]))});
                                    }
                                } else if (this.blueResults != null && !TextUtils.isEmpty(number)) {
                                    // As with the red zone, blueResults is indexed either by the
                                    // parsed number or by the parsed number minus one, chosen by
                                    // the game's display name.
                                    if (TrendUtil.getDisplayName(gameConfig.getName()).equals("")) {
                                        numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                                String.valueOf(this.blueResults[parsedNumber]))});
                                    } else {
                                        numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                                String.valueOf(this.blueResults[parsedNumber - 1]))});
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            // Positional mode: description j of each view is array entry j. Here a view counts as
            // red only when its tag equals "red" exactly, while action 0 accepts any tag
            // containing "red".
            case 1:
                if (!TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                        && !TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                        && !TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                        && !TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                        && !TrendUtil.getDisplayName(gameConfig.getName()).equals("")) {
                    if (numsViews != null && numsViews.size() > 0) {
                        for (int i = 0; i < numsViews.size(); i++) {
                            NumsView numsView = numsViews.get(i);
                            if ("red".equals(numsView.getTag())) {
                                for (int j = 0; j < numsView.getSubItems().size(); j++) {
                                    if (this.redResults != null) {
                                        numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                                String.valueOf(this.redResults[j]))});
                                    }
                                }
                            } else {
                                for (int j = 0; j < numsView.getSubItems().size(); j++) {
                                    if (this.blueResults != null) {
                                        numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                                String.valueOf(this.blueResults[j]))});
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // Reached only when the name check above fails: each view gets row i of
                // historyNums, or row 0 beyond the table's length, at column j.
                if (numsViews != null && numsViews.size() > 0) {
                    for (int i = 0; i < numsViews.size(); i++) {
                        NumsView numsView = numsViews.get(i);
                        for (int j = 0; j < numsView.getSubItems().size(); j++) {
                            numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                    String.valueOf(this.historyNums[i >= this.historyNums.length ? 0 : i][j]))});
                        }
                    }
                }
                break;
            case 2:
                if (!TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                        && !TrendUtil.getDisplayName(gameConfig.getName()).equals("")
                        && !TrendUtil.getDisplayName(gameConfig.getName()).equals("")) {
                    if (numsViews != null && numsViews.size() > 0) {
                        for (int i = 0; i < numsViews.size(); i++) {
                            NumsView numsView = numsViews.get(i);
                            if (!"".equals(numsView.getTag()) && !"".equals(numsView.getTag())) {
                                if ("".equals(numsView.getTag()) || "".equals(numsView.getTag())
                                        || "blue".equals(numsView.getTag())) {
                                    for (int j = 0; j < numsView.getSubItems().size(); j++) {
                                        if (this.blueResults != null) {
                                            numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                                    String.valueOf(this.blueResults[j]))});
                                        }
                                    }
                                }
                            } else {
                                for (int j = 0; j < numsView.getSubItems().size(); j++) {
                                    if (this.redResults != null) {
                                        numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                                String.valueOf(this.redResults[j]))});
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                // The same positional history fill as action 1, but it first checks that
                // historyNums is not null.
                if (numsViews != null && numsViews.size() > 0 && this.historyNums != null) {
                    for (int i = 0; i < numsViews.size(); i++) {
                        NumsView numsView = numsViews.get(i);
                        for (int j = 0; j < numsView.getSubItems().size(); j++) {
                            numsView.addDescs(new TextView[]{NumsView.createDescView(getActivity(),
                                    String.valueOf(this.historyNums[i >= this.historyNums.length ? 0 : i][j]))});
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 弹出输入期号的对话框, 输入有效期号后执行监听器
     */
    public void showSaveDialog(final View.OnClickListener listener) {
        // Does nothing when gameConfig is null. The message adds the game's display name and its
        // current issue.
        if (gameConfig != null) {
            final CommonDialog dialog = CommonDialog.showDialog(getActivity(), "",
                    "您可以手动输入期号之后，将号码保存到号码库。"
                            + TrendUtil.getDisplayName(gameConfig.getName()) + "" + gameConfig.getIssue()
                            + "", "", false);
            dialog.showMidSplitLine();
            dialog.setInputVisibility(View.VISIBLE);
            // Pre-fills the last accepted issue. Otherwise the hint is the latest result's issue
            // plus one, so "150" becomes "151", and a non-numeric issue falls back to gameConfig's
            // issue as the hint.
            if (!TextUtils.isEmpty(pendingNumber)) {
                dialog.setInputText(pendingNumber);
            } else if (LotteryConfigLoader.lotteryItems != null
                    && LotteryConfigLoader.lotteryItems.get(trendSettings.code) != null) {
                String lastIssue = LotteryConfigLoader.lotteryItems.get(trendSettings.code).latestResult.issue;
                try {
                    dialog.setInputHint(String.valueOf(Integer.parseInt(lastIssue) + 1));
                } catch (NumberFormatException e) {
                    dialog.setInputHint(gameConfig.getIssue());
                }
            }
            // Unsigned input with the decimal point allowed; text such as "12.5" later fails
            // Integer.valueOf, becomes 0 and is rejected.
            dialog.getInputView().setKeyListener(new DigitsKeyListener(false, true));
            dialog.setCancelButton("", 0, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            dialog.setOkButton("", 0, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Trims and parses the input. Empty, non-numeric or non-positive values show a
                    // toast and leave the dialog open. A valid value dismisses it, is stored in
                    // normalized form (" 0151 " becomes "151"), and only then runs the caller's
                    // listener.
                    String input = dialog.getInputText();
                    if (!TextUtils.isEmpty(input) && input.trim().length() > 0) {
                        int issueNumber;
                        try {
                            issueNumber = Integer.valueOf(input.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                            issueNumber = 0;
                        }
                        if (issueNumber > 0) {
                            dialog.dismiss();
                            pendingNumber = "" + issueNumber;
                            listener.onClick(arg0);
                        } else {
                            showInvalidIssueToast();
                        }
                    } else {
                        showInvalidIssueToast();
                    }
                }
            });
        }
    }

    /**
     * Shared by both rejection paths of the issue dialog.
     */
    private void showInvalidIssueToast() {
        AppUtil.showToast("", getActivity());
    }

    /**
     * Copies the subclass's display text; the toast appears only when AppUtil reports that the
     * copy succeeded.
     */
    protected void copyNumbersToClipboard() {
        if (AppUtil.copyToClipboard(getDisplayText(), getActivity())) {
            AppUtil.showToast("已成功复制号码到剪切板", getActivity());
        }
    }

    /**
     * 显示单注/多注, 并通过监听器来控制显示/隐藏行为
     */
    private void initAmountPopup() {
        // 加载单注/多注 弹层
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View listView = layoutInflater.inflate(
                LayoutRes.selection_list, null);
        // The popup's starting amount is copied into selectionAmount right after creation, so the
        // first dismissal counts as a change only if the user picked something different.
        amountPopup = new SelectionListPopupWindow(listView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        selectionAmount = amountPopup.selectedAmount;
        amountPopup.setTouchable(true);
        amountPopup.setOutsideTouchable(true);
        amountPopup.setFocusable(true);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it, which fires the dismiss listener below.
        amountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        amountPopup.getContentView().setFocusableInTouchMode(true);
        amountPopup.getContentView().setFocusable(true);

        amountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // Only a changed amount updates the label and triggers a refresh; a refresh caused
                // this way still needs isSpecialRule and shakeEnabled.
                if (selectionAmount != amountPopup.selectedAmount) {
                    selectionAmount = amountPopup.selectedAmount;
                    randNumView.setText(getString(StringRes.selection_amount,
                            String.valueOf(selectionAmount)));
                    onShakeRefresh(true);
                }
            }
        });
    }
    /**
     * Adds up each column's limit by ball colour and ignores other colours; red columns "6" and
     * "2" with blue "1" give {8, 1}. A limit that is not a plain integer, such as "2-5", throws
     * NumberFormatException.
     */
    public int[] countRedBlue(SelectionNums.TypeBean selectionType) {
        int redCount = 0;
        int blueCount = 0;
        for (int i = 0; i < selectionType.getColumns().size(); i++) {
            SelectionNums.TypeBean.ColumnBean selectionColumn = selectionType.getColumns().get(i);
            int count = Integer.parseInt(selectionColumn.getLimit());
            if ("red".equals(selectionColumn.getBall())) {
                redCount += count;
            } else if ("blue".equals(selectionColumn.getBall())) {
                blueCount += count;
            }
        }
        return new int[]{redCount, blueCount};
    }
    private View numberPopupView;
    /**
     * A check on the game's display name picks between two popup layouts with default selections
     * of 5+2 and 6+1.
     */
    private void initNumberPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        if (TrendUtil.getDisplayName(gameConfig.getName()).equals("")) {
            numberPopupView = layoutInflater.inflate(
                    LayoutRes.selection_number_daletou, null);
            numberPopup = new SelectionPopup(numberPopupView,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, "",true);
            numberPopup.setSelection(5, 2);
        } else {
            numberPopupView = layoutInflater.inflate(
                    LayoutRes.selection_number, null);
            numberPopup = new SelectionPopup(numberPopupView,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, "",true);
            numberPopup.setSelection(6, 1);
        }
        numberPopup.setTouchable(true);
        numberPopup.setOutsideTouchable(true);
        numberPopup.setFocusable(true);
        numberPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        numberPopup.getContentView().setFocusableInTouchMode(true);
        numberPopup.getContentView().setFocusable(true);

        numberPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // The label shows the popup's amount and column count, such as "6+1". Unlike the
                // amount popup, every dismissal triggers the refresh, changed or not.
                selectNumView.setText(String.valueOf(numberPopup.amount) + "+" + String.valueOf(numberPopup.columns));
                onShakeRefresh(true);
            }
        });
    }

    /**
     * Shakes, the shake button and popup dismissals all come through here. The vibration lasts 50
     * ms and happens only when asked for and a vibrator service was found; the rebuild always
     * clears the current number views first.
     */
    public void onShakeRefresh(boolean vibrate) {
        if (isSpecialRule() && shakeEnabled) {
            if (vibrate && vibrator != null) {
                vibrator.vibrate(50);
            }
            refreshNumsView(true);
        }
    }

    /**
     * With clear set, the old views and strings are dropped first. The runnable runs at once and
     * then every 200 ms on the handler's thread; each pass resets the selection through the
     * subclass, rebuilds descriptions and applies the preference. It stops after amountPopup's
     * amount passes or when stopped is set, so an amount of 5 gives five passes over about 800 ms
     * and an amount of 0 gives none.
     */
    private void refreshNumsView(final boolean clear) {
        if (clear) {
            randNumsLayout.removeAllViews();
            numsViews.clear();
            numStrings.clear();
        }
        final Handler handler = new Handler();
        repeatCount = 0;
        handler.postDelayed(new Runnable() {
            public void run() {
                if (repeatCount < amountPopup.selectedAmount && !stopped) {
                    //首先先清除点选内容
                    resetSelection();
                    refreshNumbers(redResults, blueResults, historyNums, 0);

                    // The stored preference, false by default, decides whether the descriptions
                    // just added are shown.
                    boolean showLastDescriptions = PreferenceHelper
                            .getInstance().getBooleanOrDefault(
                                    "_vct_show_miss", false);
                    setShowDescriptions(showLastDescriptions);

                    repeatCount++;
                    handler.postDelayed(this, 200);
                }
            }
        }, 0);
    }

    /**
     * Walks the results from last to first but passes each item its original index i.
     */
    protected void refreshLatestNums() {
        if (hasLotteryResults()) {
            latestLayout.removeAllViews();
            for (int i = lotteryResults.size() - 1; i >= 0; i--) {
                latestLayout.addItem(NumsLatestLayout.createItemView(
                        getActivity(),
                        LotteryResult.toHtml(lotteryResults.get(i)), i));
            }
        }
    }

    public boolean hasLotteryResults() {
        return lotteryResults != null && lotteryResults.size() > 0;
    }

    /**
     * The offsets move the popup left and up by two thirds of the anchor's size with integer
     * division: width 100 gives -100/3*2 = -66. Before layout the size is 0, so no offset is
     * applied.
     */
    private void showAmountPopup() {
        if (amountPopup != null) {
            amountPopup.showAsDropDown(randNumView,
                    -randNumView.getWidth() / 3 * 2,
                    -randNumView.getHeight() / 3 * 2);
        }
    }

    private void showNumberPopup() {
        if(numberPopup != null) {
            numberPopup.showAsDropDown(selectNumView,-selectNumView.getWidth() / 3 * 2,
                    -selectNumView.getHeight() / 3 * 2);
        }
    }

    /**
     * 生肖号码（东方6+1的蓝区）在号码布局中的位置，其他文字返回-1
     */
    public static int parsePosition(String text) {
        // Index 0 to 11 of the twelve zodiac animals in traditional order; any other text,
        // including null, gives -1.
        String[] animals = new String[]{"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
        for (int i = 0; i < animals.length; i++) {
            if (animals[i].equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses a double so that results beyond int range stay usable. Zero or a negative argument
     * returns 1, and values above 170 overflow to Infinity.
     */
    public static double factorial(int aNum){
        double r = 1;
        for(int i=1;i<=aNum;i++){
            r *= i;
        }
        return r;
    }

    /**
     * @param m
     *            总数
     * @param n
     *            选取数
     * @return 组合数
     */
    public static int combinations(int m, int n) {
        // Math.rint removes the floating-point error in the quotient: C(33, 6) = 1107568. The
        // result is exact only while the factorials keep enough precision in a double and the
        // quotient fits an int.
        int zuhe = (int) Math.rint(factorial(m)
                / (factorial(n) * factorial(m - n)));
        return zuhe;
    }

    //得到第一列的号码范围
    public int[] getFirstRange(SelectionNums.TypeBean type) {
        // A range such as "01-33" gives {1, 33}; a range without "-" makes span[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] span = type.getColumns().get(0).getRange().split("-");
        return new int[]{Integer.parseInt(span[0]), Integer.parseInt(span[1])};
    }

    //判断第一列范围的上限是否为两位数
    public boolean isSecondRangeLarge(SelectionNums.TypeBean type) {
        String[] span = type.getColumns().get(0).getRange().split("-");
        // True when the upper bound has two digits or more: "0-9" gives false and "1-33" gives
        // true.
        return Integer.parseInt(span[1]) >= 10;
    }

    //flag为true时取第二列的范围, 否则取第三列的范围
    public int[] getRangeByFlag(SelectionNums.TypeBean type, Boolean flag) {
        // flag true reads column index 1 and false reads index 2; a null Boolean throws
        // NullPointerException when it is unboxed.
        if (flag) {
            String[] span = type.getColumns().get(1).getRange().split("-");
            return new int[]{Integer.parseInt(span[0]), Integer.parseInt(span[1])};
        } else {
            String[] span = type.getColumns().get(2).getRange().split("-");
            return new int[]{Integer.parseInt(span[0]), Integer.parseInt(span[1])};
        }
    }
    //取第一列key中"-"前的数
    public int getFirstLeadNum(SelectionNums.TypeBean type) {
        // For a limit of "2-5" this returns 2; getFirstTailNum returns 5 for the same text.
        return Integer.parseInt(type.getColumns().get(0).getLimit().split("-")[0]);
    }
    public int getSecondLeadNum(SelectionNums.TypeBean type)
    {
        // Reads the lower bound of the second column's limit, for example 1 from "1-3".
        return Integer.parseInt(type.getColumns().get(1).getLimit().split("-")[0]);
    }
    //取第一列key中"-"后的数
    public int getFirstTailNum(SelectionNums.TypeBean type) {
        return Integer.parseInt(type.getColumns().get(0).getLimit().split("-")[1]);
    }
    /**
     * Returns the same value as getSecondLeadNum.
     */
    public int getSecondLeadNumAlt(SelectionNums.TypeBean type) {
        return Integer.parseInt(type.getColumns().get(1).getLimit().split("-")[0]);
    }

    //取第三列key中"-"前的数
    public int getThirdLeadNum(SelectionNums.TypeBean type) {
        // Needs at least three columns, otherwise get(2) throws IndexOutOfBoundsException.
        return Integer.parseInt(type.getColumns().get(2).getLimit().split("-")[0]);
    }

    //以逗号为分隔符转为整形数
    public int getFirstCommaNum(SelectionNums.TypeBean type) {
        // Takes the part before the first comma, so "5,2" gives 5 and a plain "5" also gives 5.
        return Integer.parseInt(type.getColumns().get(0).getLimit().split(",")[0]);
    }
    public int getSecondCommaNum(SelectionNums.TypeBean type) {
        return Integer.parseInt(type.getColumns().get(1).getLimit().split(",")[0]);
    }

    /**
     * 解析出选号的号码并拆分出来供外部使用
     */
    public ArrayList<String> parseSelectedNumbers() {
        // Splits the formula into zones on "+", then on "&", then into groups on ")(", and removes
        // the parentheses: "(01,02)(03)+(04)" gives ["01,02", "03", "04"]. Needs formula and
        // playRule to be set.
        ArrayList<String> ret = new ArrayList<String>();
        String[] record = formula.split("\\+");
        for (int i = 0; i < record.length; i++) {
            String[] subRecord = record[i].split("&");
            for (int k = 0; k < subRecord.length; k++) {
                String[] subRecord2 = subRecord[k].split("\\)\\(");
                for (int j = 0; j < subRecord2.length; j++) {
                    ret.add(subRecord2[j].replace("(", "")
                            .replace(")", ""));
                }
            }
        }
        // 拆分数量与列数不一致时按逗号重新拆分
        if (ret.size() != playRule.getColumns().size()) {
            // The fallback splits on commas without removing parentheses, so each entry is a
            // single number: "01,02+03" gives ["01", "02", "03"] when the first pass did not yield
            // one entry per column.
            ret.clear();
            String[] subStringArray = formula.split("\\+");
            for (String s : subStringArray) {
                String[] subStringArrays = s.split("&");
                for (String subString : subStringArrays) {
                    String[] split = subString.split(",");
                    Collections.addAll(ret, split);
                }
            }
        }
        return ret;
    }

    /**
     * 获取某一列的号码
     */
    public String[] getNumbersAt(int index) {
        // Parses the formula again on every call. An out-of-range index, such as -1 when the first
        // column asks for the one before it, returns an empty array.
        ArrayList<String> selectedNumbers = parseSelectedNumbers();
        if (index >= 0 && index <= (selectedNumbers
                .size() - 1)) {
            return selectedNumbers.get(index).split(",");
        }
        return new String[0];
    }

    /**
     * 根据已选号码恢复号码布局的选中状态
     */
    public void fillNumsView(SelectionNums.TypeBean.ColumnBean item,
                             NumsView numsView, int index) {
        // A range with "-" maps each number to its value minus the range start, so "05" in "1-33"
        // selects index 4; a comma list maps each number to its position in the list, and
        // startNumber stays 0.
        List<String> numbers = new ArrayList<String>();
        String value = item.getRange();
        int startNumber = 0;
        boolean createNumbers = false;
        if (value.contains("-")) {
            startNumber = Integer.parseInt(value.split("-")[0]);
            createNumbers = true;
        } else {
            String[] textArray = value.split(",");
            for (int j = 0; j < textArray.length; j++) {
                numbers.add(textArray[j]);
            }
        }
        // A column with a dan value of at least 1 selects its own numbers, records the next
        // column's numbers in selectedIndexes and disables them in this view, so the same number
        // cannot be chosen in both columns.
        if (item.getDan() != null && !item.getDan().equals("")
                && Integer.parseInt(item.getDan()) >= 1) {
            if (getNumbersAt(index) != null && getNumbersAt(index).length > 0) {
                for (int i = 0; i < getNumbersAt(index).length; i++) {
                    // selectedIndexes is rebuilt from the next column's offsets before each number
                    // of this column is marked selected.
                    numsView.selectedIndexes = new ArrayList<Integer>();
                    for (int k = 0; k < getNumbersAt(index + 1).length; k++) {
                        numsView.selectedIndexes.add((Integer
                                .valueOf(getNumbersAt(index + 1)[k])
                                - startNumber));
                    }
                    numsView.setNumberSelected((Integer
                            .valueOf(getNumbersAt(index)[i]) - startNumber), true);
                }
            }

            // 下一列已选的号码不可再选
            if (getNumbersAt(index + 1) != null && getNumbersAt(index + 1).length > 0) {
                for (int i = 0; i < getNumbersAt(index + 1).length; i++) {
                    numsView.setNumberEnabled(
                            (Integer.valueOf(getNumbersAt(index + 1)[i]) - startNumber),
                            false);
                }
            }
        } else if (item.getTuo() != null && !item.getTuo().equals("")
                && Integer.parseInt(item.getTuo()) >= 1) {
            if (getNumbersAt(index) != null && getNumbersAt(index).length > 0) {
                for (int i = 0; i < getNumbersAt(index).length; i++) {
                    numsView.selectedIndexes = new ArrayList<Integer>();
                    for (int k = 0; k < getNumbersAt(index - 1).length; k++) {
                        numsView.selectedIndexes.add((Integer
                                .valueOf(getNumbersAt(index - 1)[k])
                                - startNumber));
                    }
                    numsView.setNumberSelected((Integer
                            .valueOf(getNumbersAt(index)[i]) - startNumber), true);
                }
            }

            // 上一列已选的号码不可再选
            if (getNumbersAt(index - 1) != null && getNumbersAt(index - 1).length > 0) {
                for (int i = 0; i < getNumbersAt(index - 1).length; i++) {
                    numsView.setNumberEnabled(
                            (Integer.valueOf(getNumbersAt(index - 1)[i]) - startNumber),
                            false);
                }
            }
        } else {
            // Plain columns only restore their own selection, by value offset for ranges or by
            // list position for comma lists; a number missing from the list gives indexOf -1.
            if (getNumbersAt(index) != null && getNumbersAt(index).length > 0) {
                for (int i = 0; i < getNumbersAt(index).length; i++) {
                    if (createNumbers) {
                        numsView.setNumberSelected(Integer
                                .valueOf(getNumbersAt(index)[i])
                                - startNumber, true);
                    } else {
                        numsView.setNumberSelected(
                                numbers.indexOf(getNumbersAt(index)[i]), true);
                    }
                }
            }
        }

    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events without a sensor or values are ignored before anything is read.
        if (event == null || event.sensor == null ||
                event.values == null) {
            return;
        }
        try {
            float[] values = event.values;
            int sensorType = event.sensor.getType();
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                // 17 m/s² on any axis is well above gravity's 9.8, so only a sharp shake passes.
                // Every passing event calls onShakeRefresh, which applies the special-rule and
                // shakeEnabled checks itself; exceptions are printed and swallowed.
                if (Math.abs(values[0]) > 17 || Math.abs(values[1]) > 17
                        || Math.abs(values[2]) > 17) {
                    onShakeRefresh(true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accuracy changes do not affect shake detection.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // The clean button resets the view state and then the subclass's model state.
        if (viewId == IdRes.clean_btn) {
            clearSelectedViews();
            clearSelection();
        } else if (viewId == IdRes.save_btn) {
            // Save and copy share the same checks; the flag decides between saving with an issue
            // number and copying to the clipboard.
            confirmSelection(true);
        } else if (viewId == IdRes.copy_btn) {
            confirmSelection(false);
        } else if (viewId == IdRes.rand_num_view) {
            showAmountPopup();
        } else if (viewId == IdRes.shaking_btn) {
            onShakeRefresh(true);
        } else if (viewId == IdRes.select_num_view) {
            showNumberPopup();
        } else if (viewId == IdRes.filter_btn) {
            confirmFilterButton();
        } else if (viewId == IdRes.filter_save_btn) {
            // From the "mynums" source the filter save button saves directly, without the
            // selection and validation checks the other path makes.
            if ("mynums".equals(getSourceTag())) {
                saveSelection();
            } else {
                confirmFilterSelection();
            }
        }

    }

    /**
     * Called once an issue number is known, or directly from the "mynums" filter save.
     */
    protected abstract void saveSelection();

    /**
     * The text placed on the clipboard by the copy button.
     */
    protected abstract String getDisplayText();

    protected abstract String getCopyText();

    /**
     * Runs after the filter button's selection and validation checks pass.
     */
    protected abstract void runFilterAction();

    /**
     * Runs after the filter save button's checks pass, when the source tag is not "mynums".
     */
    protected abstract void runSaveAction();

    /**
     * Clears the subclass's selection model after clearSelectedViews has reset the views.
     */
    protected abstract void clearSelection();

    /**
     * False blocks all three confirm paths with a toast.
     */
    protected abstract boolean hasSelection();

    //重置
    protected abstract void resetSelection();

    /**
     * Null or empty means valid; any other text is shown in a dialog and stops the action.
     */
    protected abstract String getValidationMessage();

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    private BetTicket lotteryInfo;

    public void setLotteryInfo(BetTicket lotteryInfo) {
        this.lotteryInfo = lotteryInfo;
    }
}
