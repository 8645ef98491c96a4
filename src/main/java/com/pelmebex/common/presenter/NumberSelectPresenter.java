/*
 * Presenter for the number-picking screen over a trend chart. It loads a trend group through
 * TrendGroupLoader, builds a picker table whose ball cells report taps, and collects the active
 * balls of each selected row into an ordered map. The selection is shown as text with its trailing
 * group coloured blue. init must run first, because it creates the tap listener and copies saved
 * trend settings into the TrendConfig singleton. trendData and code are shared by the callbacks
 * and helpers, and submitSelection checks code against the lottery's red and blue counts before
 * opening the filter screen or saving a BetTicket.
 */
package com.pelmebex.common.presenter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.common.fragment.upload.DetailView;
import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.model.callback.FilterCallback;
import com.pelmebex.common.model.impl.TrendGroupLoader;
import com.pelmebex.common.callback.ViewCallback;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendCell;
import com.pelmebex.common.trendv2.TrendCell2;
import com.pelmebex.common.trendv2.TrendCellConfig;
import com.pelmebex.common.trendv2.TrendColumn;
import com.pelmebex.common.trendv2.TrendConfig;
import com.pelmebex.common.trendv2.TrendRow;
import com.pelmebex.common.trendv2.TrendRow2;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NumberSelectPresenter implements ViewCallback {
    private TrendCell.CellClickListener ballSelectListener;
    private DetailView view;
    private FilterCallback model;
    private String lotteryKey, issueNumber;
    /**
     * The latest chart, set in onGraph. The tap listener, buildTrendTable and the selection
     * helpers read it, so they depend on a completed load.
     */
    public TrendRow2 trendData;
    /**
     * True until the first chart arrives. That first load highlights the caller's results; later
     * loads re-highlight the user's current selection.
     */
    private boolean firstLoad = true;
    /**
     * sb and ssb are reused across calls and cleared at the start of each use, so the builder
     * returned by buildSpannableText is overwritten by the next call.
     */
    private StringBuilder sb = new StringBuilder();
    private SpannableStringBuilder ssb = new SpannableStringBuilder();
    private ForegroundColorSpan blueSpan = new ForegroundColorSpan(DoubleBallApplication.getInstance().getResources().getColor(AppResources.ColorRes.blue2));
    /**
     * Selected balls keyed by row header title, in chart order. The LinkedHashMap order is what
     * the red/blue split in submitSelection and highlightStart rely on. It can become null through
     * collectSelectedBalls.
     */
    private Map<String, List<String>> code = new LinkedHashMap<>();
    /**
     * Application-wide context used for toasts, string lookups and the database helper.
     */
    private Context context = DoubleBallApplication.getInstance();

    public NumberSelectPresenter(DetailView v) {
        view = v;
        model = new TrendGroupLoader();
    }

    @Override
    public void init() {
        // The listener is created here, so init must run before loadTrendGroup hands it to the
        // loader and to buildTrendTable.
        ballSelectListener = new TrendCell.CellClickListener() {
            @Override
            public void onCellClick(int index) {
                // Each tap rebuilds the whole selection from trendData at the tapped column index,
                // replacing code rather than updating it.
                code = collectSelectedBalls(index, trendData);
                String result = joinBallNumbers(code);
                SpannableStringBuilder spannable = buildSpannableText(result, code);
                view.showRichText(spannable);
            }
        };
        PreferenceHelper helper = PreferenceHelper.getInstance();
        TrendConfig config = TrendConfig.getInstance();
        // Each setting is read under the preference key of the same name, as TrendSettingFragment
        // writes it.
        config.setIssueAmount(helper.getIntOrDefault(TrendConfig.KEY_ISSUE_AMOUNT, config.getIssueAmount()));
        config.setNeedScale(helper.getBooleanOrDefault(TrendConfig.KEY_NEED_SCALE, config.isNeedScale()));
        config.setShowN(helper.getBooleanOrDefault(TrendConfig.KEY_SHOW_N, config.isShowN()));
        // The default here comes from isShowN, not from isSupportHorizontal.
        config.setSupportHorizontal(helper.getBooleanOrDefault(TrendConfig.KEY_SUPPORT_HORIZONTAL, config.isShowN()));
        config.setShowMiss(helper.getBooleanOrDefault(TrendConfig.KEY_SHOW_MISS, config.isShowMiss()));
        config.setShowDataStatistics(helper.getBooleanOrDefault(TrendConfig.KEY_SHOW_DATA_STATISTICS, config.isShowDataStatistics()));
        config.setShowNumsBar(helper.getBooleanOrDefault(TrendConfig.KEY_SHOW_NUMS_BAR, config.isShowNumsBar()));
        config.setShowRepeat(helper.getBooleanOrDefault(TrendConfig.KEY_SHOW_REPEAT, config.isShowRepeat()));
        // The view is told the horizontal setting only after that setting has been resolved from
        // preferences.
        view.applyHorizontalSetting(config.isSupportHorizontal());
    }

    @Override
    public void loadTrendGroup(String lottery, String trendGroup, int amount, ArrayList<List<String>> results) {
        // Stored before the request, so submitSelection and highlightStart use the lottery of the
        // latest load.
        lotteryKey = lottery;
        model.loadTrendGroup(new FilterCallback.TrendCallback2() {
            @Override
            public void onGraph(TrendRow2 r) {
                view.onTrendGraphLoaded();
                trendData = r;
                // The picker table is rebuilt from the new chart before highlighting, so its ball
                // cells carry the current ballSelectListener.
                buildTrendTable();
                if (firstLoad) {
                    // The first load highlights the results passed in by the caller. Later loads
                    // feed the current code lists back to the chart to keep the user's picks.
                    r.applyHighlight(results);
                } else {
                    r.applyHighlight(selectedBallLists());
                }
                // Only basic trend charts change the numbers bar; its visibility comes from the
                // stored preference, with the TrendConfig value as the default.
                if (r.isBasicTrend()) {
                    boolean isVisible = PreferenceHelper.getInstance().getBooleanOrDefault(TrendConfig.KEY_SHOW_NUMS_BAR, TrendConfig.getInstance().isShowNumsBar());
                    if (isVisible) {
                        view.setNumsBarVisibility(View.VISIBLE);
                    } else {
                        view.setNumsBarVisibility(View.GONE);
                    }
                }
                r.setLabel(TrendUtil.getDisplayName(lotteryKey));
                view.showTrendGraph(r);
                // Only on the first load, the text line is filled from rows already selected in
                // the chart. Clearing firstLoad afterward means later reloads leave the shown text
                // alone.
                if (firstLoad) {
                    refreshHighlight();
                }
                firstLoad = false;
            }
        }, lottery, trendGroup, amount, ballSelectListener);
    }

    @Override
    public void loadNextIssue(String lottery) {
        // The issue number delivered here is required by submitSelection; until it arrives,
        // submitting shows the cannot-resolve-issue toast.
        model.loadNextIssue(new FilterCallback.TextCallback() {
            @Override
            public void onText(String text) {
                issueNumber = text;
                view.showNextIssue(text);
            }
        }, lottery);
    }

    @Override
    public void submitSelection(String number, boolean openFilter) {
        int color;
        boolean lotteryOk;
        // config supplies redCount and blueCount for the current lottery. The Qilecai branch below
        // writes blueCount = 0 into this same object.
        TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey));
        // For group A lotteries, any row whose selected list is empty stops submission with a
        // toast.
        if (TrendUtil.isInGroupA(lotteryKey)) {
            int redBall = 0, blueBall = 0, index = 1;
            Iterator iterator = code.entrySet().iterator();
            lotteryOk = false;
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                List<String> list = (List<String>) entry.getValue();
                if (list.size() == 0) {
                    lotteryOk = true;
                }
            }
            if (lotteryOk) {
                AppUtil.showToast(context.getString(AppResources.StringRes.please_selected_ball), context);
                return;
            }
            // iterator 已在上面的循环中遍历完
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                List<String> list = (List<String>) entry.getValue();
                if (index < config.redCount) {
                    redBall += list.size();
                } else {
                    blueBall += list.size();
                }
                index++;
            }
            // lotteryOk is true when the counted red and blue totals differ from the lottery's
            // counts. It becomes the 1/0 flag passed to the filter screen or saved with the
            // ticket.
            lotteryOk = !(redBall == config.redCount && blueBall == config.blueCount);
            StringBuilder builder = new StringBuilder();
            // The text is split on double spaces and rejoined without them, with + appended to the
            // group at position redCount. For example, redCount 2 and "(01,02)  (03)  (04)" give
            // "(01,02)(03)+(04)".
            String[] array = number.split("  ");
            for (int i = 0; i < array.length; i++) {
                if (i + 1 == config.redCount) {
                    array[i] = array[i] + "+";
                }
                builder.append(array[i]);
            }
            number = builder.toString();
        } else {
            // Other lotteries count the first map entry as red and the second as blue; any further
            // entries are ignored.
            int index = 0, redBall = 0, blueBall = 0;
            Iterator iterator = code.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                List<String> list = (List<String>) entry.getValue();
                redBall = index == 0 ? list.size() : redBall;
                blueBall = index == 1 ? list.size() : blueBall;
                index++;
            }
            // For Qilecai the blue requirement is dropped by setting blueCount to 0 on the config
            // object before the check.
            if (TrendUtil.isQilecai(lotteryKey)) {
                config.blueCount = 0;
            }
            // Too few balls in either group stops with a toast. Exactly the required counts give
            // flag 0, and more than required give flag 1.
            if (redBall < config.redCount || blueBall < config.blueCount) {
                AppUtil.showToast(context.getString(AppResources.StringRes.please_selected_ball), context);
                return;
            } else {
                if (redBall == config.redCount && blueBall == config.blueCount) {
                    lotteryOk = false;
                } else {
                    lotteryOk = true;
                }
            }
            // With more than one group, the character just before the blue highlight start becomes
            // +. For example, red 01,02 and blue 03 give "01,02,03" with highlightStart 6, so the
            // comma at index 5 is replaced, giving "01,02+03".
            if (code.size() != 1) {
                char cha[] = number.toCharArray();
                cha[highlightStart(number, code) - 1] = "+".toCharArray()[0];
                number = new String(cha);
            }
        }
        if (!TextUtils.isEmpty(number)) {
            if (TextUtils.isEmpty(issueNumber)) {
                AppUtil.showToast(context.getString(AppResources.StringRes.cant_reslove_issue), context);
            } else {
                // Spaces are stripped only from the copy saved to the database; the filter screen
                // receives number with its spaces.
                String formattedResult = number.replace(" ", "");
                if (openFilter) {
                    // The filter screen also gets the issue recorded for this lottery in
                    // GameConfigCache statistics, or an empty string when no entry's name matches
                    // lotteryKey.
                    ArrayList<SelectionNums> results = GameConfigCache.getInstance().getStatistics();
                    String[] _issue = {""};
                    for (int i = 0; i < results.size(); i++) {
                        if (results.get(i).getName().equals(lotteryKey)) {
                            _issue[0] = results.get(i).getIssue();
                            break;
                        }
                    }
                    view.openFilterScreen(lotteryOk ? 1 : 0, number, issueNumber, _issue[0]);
                } else {
                    AppUtil.showToast(context.getString(AppResources.StringRes.already_save), context);
                    MyNumsDbManager dbManager = new MyNumsDbManager(context);
                    // The saved ticket holds the lottery key, the next issue number, the 0/1 flag
                    // and the compact number text.
                    dbManager.insertRecord(MyNumsDbManager.tableName(), new BetTicket(lotteryKey, issueNumber, lotteryOk ? 1 : 0, formattedResult));
                }
            }
        }
    }

    /**
     * Builds the picker table with one row per chart cell. Row 0 is a fixed disabled label, each
     * selected cell becomes an enabled column of tappable balls labelled by its header subtitles,
     * and each unselected cell becomes one disabled blank cell. Every tappable ball gets
     * ballSelectListener and the column count of chart cell 2's content, so that cell must exist
     * whenever a row is selected.
     */
    public void buildTrendTable() {
        TrendRow2 rows = new TrendRow2();
        for (int i = 0; i < trendData.getCells().size(); i++) {
            TrendCell2 cell = new TrendCell2();
            TrendRow row = new TrendRow();
            if (i == 0) {
                TrendColumn column = new TrendColumn();
                column.addCell(TrendCell.createWithIndex("我要选号", "1", new TrendCellConfig("", "#ffffff", "", "#a0a0a0"), 0));
                column.setEnabled(false);
                column.setHighlighted(true);
                row.addColumn(column);
            } else {
                if (trendData.getCells().get(i).isSelected()) {
                    // size is the cell count of the chart cell's first column, and header
                    // subtitles are read at indices 0 to size-1.
                    int size = trendData.getCells().get(i).getContent().getColumns().get(0).getCellCount();
                    TrendCellConfig config = trendData.getCells().get(i).getContent().getColumns().get(0).cells.get(0).getConfig();
                    TrendCellConfig con = new TrendCellConfig(config.type, "#ffffff", config.styleColor, "#a0a0a0", true);
                    TrendColumn column = new TrendColumn();
                    column.setHighlighted(true);
                    for (int j = 0; j < size; j++) {
                        column.addCell(TrendCell.createWithListener(trendData.getCells().get(i).getHeader().getSubtitles()[j], "0", new TrendCellConfig(con), ballSelectListener, trendData.getCells().get(2).getContent().getColumnCount()));
                        column.setEnabled(true);
                    }
                    row.addColumn(column);
                } else {
                    TrendColumn column = new TrendColumn();
                    column.setHighlighted(true);
                    column.setEnabled(false);
                    column.addCell(TrendCell.create("", "1", new TrendCellConfig("", "#ffffff", "", "#a0a0a0")));
                    row.addColumn(column);
                }
            }
            cell.setContent(row);
            cell.flag = "1";
            rows.addCell(cell);
        }
        view.showPickerTable(rows);
    }

    /**
     * Collects the selection from the column chosen by findSelectedRow. Rich text is shown only
     * when some list holds a ball; a null or all-empty selection leaves the current text as it is.
     */
    private void refreshHighlight() {
        code = collectSelectedBalls(findSelectedRow(), trendData);
        boolean lotteryOk = false;
        if (code != null) {
            Iterator iterator = code.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                List<String> list = (List<String>) entry.getValue();
                if (list.size() > 0) {
                    lotteryOk = true;
                }
            }
        }
        if (lotteryOk) {
            SpannableStringBuilder spannableStringBuilder = buildSpannableText(joinBallNumbers(code), code);
            view.showRichText(spannableStringBuilder);
        }
    }

    /**
     * Returns the shared ssb holding result as its text, so every call hands back the same
     * instance.
     */
    private SpannableStringBuilder buildSpannableText(String result, Map<String, List<String>> entries) {
        ssb.clear();
        ssb.append(result);
        // Everything from highlightStart to the end is coloured blue2.
        // The span object is shared and reapplied on every call.
        ssb.setSpan(blueSpan, highlightStart(result, entries), result.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return ssb;
    }

    /**
     * Finds where the blue part of the joined text begins, matching the layouts produced by
     * joinBallNumbers. The code keeps one of three cases; returning the text length means nothing
     * is coloured.
     */
    private int highlightStart(String result, Map<String, List<String>> entries) {
        int start = 0, index = 0;
        TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey));
        Iterator<Map.Entry<String, List<String>>> iterator = entries.entrySet().iterator();
        // Two groups: each blue ball takes three characters, less one for the trimmed final comma.
        // For "01,02,03,04,05" (length 14) with two blue balls, start = 14 - 5 = 9, the first
        // digit of 04.
        if (entries.size() == 2) {
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> entry = iterator.next();
                if (index == 1) {
                    if (entry.getValue().size() == 0) {
                        start = result.length();
                    } else {
                        start = result.length() - (entry.getValue().size() * 3 - 1);
                    }
                }
                index++;
            }
        } else if (entries.size() > config.redCount) {
            int length = 0;
            while (iterator.hasNext()) {
                Map.Entry<String, List<String>> entry = iterator.next();
                if (index + 1 > config.redCount) {
                    length += entry.getValue().size() * 2 + 4;
                }
                index++;
            }
            start = result.length() - length;
        } else {
            start = result.length();
        }
        return start;
    }

    /**
     * Returns the index of the first enabled column in the first selected chart cell after cell 0,
     * not a row index. Returns 0 when trendData is null or no cell qualifies. collectSelectedBalls
     * reads that column index in every selected cell.
     */
    private int findSelectedRow() {
        int lastColumnSelected = 0;
        if (trendData != null) {
            for (int i = 0; i < trendData.getCells().size(); i++) {
                TrendCell2 cell = trendData.getCells().get(i);
                if (i == 0) {
                    continue;
                }
                if (cell.isSelected()) {
                    ArrayList<TrendColumn> columns = cell.getContent().getColumns();
                    for (int j = 0; j < columns.size(); j++) {
                        if (columns.get(j).isEnabled()) {
                            return j;
                        }
                    }
                }
            }
        }
        return lastColumnSelected;
    }

    /**
     * Joins the balls in map order. With one or two groups, all balls are comma-separated across
     * groups and the last comma is cut, so [01,02] and [03] give "01,02,03". With three or more
     * groups, each group becomes "(a,b)" plus two spaces, and an empty group becomes "()" plus two
     * spaces, trailing spaces kept. A null map gives "".
     */
    private String joinBallNumbers(Map<String, List<String>> collectedData) {
        // sb is shared across calls, so it is emptied first; the returned String is a separate
        // copy.
        if (sb != null && sb.toString().length() > 0) {
            sb.delete(0, sb.toString().length());
        }
        if (collectedData != null) {
            Iterator iterator = collectedData.entrySet().iterator();
            while (iterator.hasNext()) {
                if (collectedData.size() == 1) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    List<String> value = (List<String>) entry.getValue();
                    for (int i = 0; i < value.size(); i++) {
                        if (!TextUtils.isEmpty(value.get(i))) {
                            sb.append(value.get(i)).append(",");
                        }
                    }
                } else if (collectedData.size() == 2) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    List<String> value = (List<String>) entry.getValue();
                    for (int i = 0; i < value.size(); i++) {
                        if (!TextUtils.isEmpty(value.get(i))) {
                            sb.append(value.get(i)).append(",");
                        }
                    }
                } else if (collectedData.size() > 2) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    List<String> value = (List<String>) entry.getValue();
                    if (value.size() == 0) {
                        sb.append("()  ");
                    } else {
                        for (int i = 0; i < value.size(); i++) {
                            if (!TextUtils.isEmpty(value.get(i))) {
                                if (i == 0) {
                                    sb.append("(");
                                }
                                sb.append(value.get(i));
                                if (i != value.size() - 1) {
                                    sb.append(",");
                                }
                                if (i == value.size() - 1) {
                                    sb.append(")  ");
                                }
                            }
                        }
                    }
                }
            }
            // Only the one- and two-group layouts drop the final character, their trailing comma.
            // An empty builder, for example two empty groups, yields "".
            return sb.toString().length() >= 1 ? collectedData.size() > 2 ? sb.toString() : sb.toString().substring(0, sb.toString().length() - 1) : "";
        } else {
            return "";
        }
    }

    /**
     * Returns the lists held in code, in map order, for re-highlighting the chart. Returns null
     * when code is null.
     */
    private List<List<String>> selectedBallLists() {
        List<List<String>> results = new ArrayList<>();
        if (code == null) {
            results = null;
        } else {
            Iterator iterator = code.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                results.add((List<String>) entry.getValue());
            }
        }
        return results;
    }

    /**
     * Maps each selected chart cell after cell 0 from its header title to the texts of the active
     * cells in column index. Order follows the chart, and a repeated title is reset to a fresh
     * list by the later cell. Returns null when data is null or has no cells, and an empty map
     * when no cell is selected.
     */
    private Map<String, List<String>> collectSelectedBalls(int index, TrendRow2 data) {
        Map<String, List<String>> map = null;
        Map<String, List<String>> results = new LinkedHashMap<>();
        if (data != null) {
            ArrayList<TrendCell2> cells = data.getCells();
            if (cells != null && cells.size() > 0) {
                int size = cells.size();
                for (int i = 0; i < size; i++) {
                    TrendCell2 cell = cells.get(i);
                    if (cell.isSelected() && i != 0) {
                        TrendRow row = cell.getContent();
                        results.put(cell.getHeader().getTitle(), new ArrayList<String>());
                        TrendColumn column = row.getColumns().get(index);
                        int cellCount = column.cells.size();
                        for (int j = 0; j < cellCount; j++) {
                            // A disabled column adds the row with an empty list, which
                            // submitSelection counts as an unfilled group.
                            if (column.isEnabled()) {
                                TrendCell dataCell = column.cells.get(j);
                                if (dataCell.isActive()) {
                                    results.get(cell.getHeader().getTitle()).add(dataCell.getText());
                                }
                            }
                        }
                    }
                }
                map = results;
            }
        }
        return map;
    }
}
