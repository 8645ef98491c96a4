/*
 * Drives a number-picking screen where each play-rule column becomes a red or blue NumsView, and
 * turns the taps into bet counts, validation messages and text formats. buildNumsViews creates the
 * views in column order and registers this fragment as their listener. Each tap therefore runs
 * clearSelection, which multiplies per-column combinations into the bet count shown in the labels
 * and kept in betCount. buildFormula and resolvePageIndex produce the "red+blue" string and page
 * index that go to the filter screen or back to the caller. getDisplayText builds the saved ticket
 * text and sets mixedFlag, which saveSelection reads right after.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;

import java.util.ArrayList;

import mango.common.navigation.TabHostActivity;

public class NumberSelectionOrdinaryFragment extends NumsSelectionBaseClass implements NumsView.SelectionListener {

    /**
     * Set by getDisplayText: 0 for plain selections, 1 when some column holds more numbers than
     * its lead count; saveSelection passes it into the BetTicket.
     */
    private int mixedFlag = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The views must exist before refreshTotal, since clearSelection reads numsViews to count
        // selections.
        buildNumsViews();
        updateFilterButton();
        // Starts the selected label at zero; refreshTotal overwrites it only when a formula was
        // passed in.
        hasSelectedView.setText("共0注0元");
        refreshTotal();
        return view;
    }

    private void updateFilterButton() {
        boolean flag = false;
        for(int i = 0 ; i < lotteryTypes.length ; i++) {
            // The button shows only when some entry of lotteryTypes is the value fromCode returns
            // for the current code, matched with ==; the loop stops at the first match.
            if(lotteryTypes[i] == TrendUtil.fromCode(trendSettings.code)) {
                flag = true;
                break;
            }
        }
        if(flag)
            filterBtn.setVisibility(View.VISIBLE);
        else
            filterBtn.setVisibility(View.GONE);
    }

    /**
     * Shared by both header click handlers; Vibrator.vibrate takes milliseconds, so this is a 50
     * ms pulse, skipped when no vibrator is set.
     */
    protected void vibrateBriefly() {
        if(vibrator != null) {
           vibrator.vibrate(50);
        }
    }

    /**
     * With a restored formula the columns already hold selections, so clearSelection recounts them
     * and fills both labels; otherwise only the filter label is reset to zero.
     */
    private void refreshTotal() {
        if (!TextUtils.isEmpty(formula)) {
            clearSelection();
        }else {
            hasFilterView.setText("共0注0元");
        }
    }

    @Override
    public void onShakeRefresh(final boolean shaking) {
        // Nothing happens while shakeEnabled is false, and the vibration only runs when shaking is
        // true.
        if (shakeEnabled) {
            if (shaking && vibrator != null) {
                vibrator.vibrate(50);
            }
            if (this.numsViews != null && this.numsViews.size() > 0) {
                for (int i = 0; i < this.numsViews.size(); i++) {
                    // 所有view执行随机选择
                    NumsView numsView = this.numsViews.get(i);
                    // Red-tagged columns pass the first lead number to selectRandom, every other
                    // column the second.
                    if (numsView.getTag().toString().contains("red")) {
                        numsView.selectRandom(getFirstLeadNum(playRule));
                    }else {
                        numsView.selectRandom(getSecondLeadNumAlt(playRule));
                    }

                }
            }
        }
    }

    /**
     * Clearing the layout and the list first lets this run again without duplicating columns.
     * Views are added in the same order as playRule.getColumns(), so index i in numsViews matches
     * column i, which getDisplayText relies on when it reads each column's limit.
     */
    public void buildNumsViews() {
        numsLayout.removeAllViews();
        this.numsViews.clear();

        for (int i = 0; i < playRule.getColumns().size(); i++) {
            if(playRule.getColumns().get(i).getBall().equals("red")) {
                final NumsView numsView = NumsView.createDefault(getActivity());
                // This "red" tag is what later code checks to tell red columns from the rest; some
                // checks use equals on the tag and some use contains on its string.
                numsView.setTag("red");
                numsView.addRange(getFirstRange(playRule)[0], getFirstRange(playRule)[1], true, isSecondRangeLarge(playRule));
                numsView.setHeader(playRule.getColumns().get(i).getName(),
                        playRule.getColumns().get(i).getTips(),
                        AppResources.DrawableRes.yao,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The header icon re-rolls only this column, using the red lead
                                // number, then vibrates.
                                numsView.selectRandom(getFirstLeadNum(playRule));
                                vibrateBriefly();
                            }
                        });

                // When a formula came in, the column is pre-filled from it for column index i.
                if(!TextUtils.isEmpty(formula)) {
                    fillNumsView(playRule.getColumns().get(i), numsView, i);
                }

                numsView.setSelectionListener(this);
                numsLayout.addView(numsView);
                this.numsViews.add(numsView);
            }else {
                final NumsView numsView = NumsView.createDefault(getActivity());
                numsView.setTag("blue");

                // One game gets fixed items instead of a numeric range; getDisplayText maps their
                // selected indexes to the twelve names in animals.
                if(TrendUtil.getDisplayName(gameConfig.getName()).equals("东方6+1")) {
                    numsView.addFixedItems();
                }else {
                    numsView.addRange(getRangeByFlag(playRule, true)[0],
                            getRangeByFlag(playRule, true)[1], false, isSecondRangeLarge(playRule));
                }
                numsView.setHeader(playRule.getColumns().get(i).getName(),
                        playRule.getColumns().get(i).getTips(),
                        AppResources.DrawableRes.yao,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                numsView.selectRandom(getSecondLeadNumAlt(playRule));
                                vibrateBriefly();
                            }
                        });

                if(!TextUtils.isEmpty(formula)) {
                    fillNumsView(playRule.getColumns().get(i), numsView, i);
                }

                numsView.setSelectionListener(this);
                numsLayout.addView(numsView);
                this.numsViews.add(numsView);
            }

        }

    }

    @Override
    public void onNumberSelected(NumberView view, int index) {
        // Every tap in any column triggers a full recount through clearSelection, whatever the
        // index.
        clearSelection();
    }

    /**
     * Empty lists and out-of-range indexes return false, so clearSelection treats such an index
     * with the blue lead.
     */
    private boolean isRedIndex(int index) {
        return numsViews != null && numsViews.size() > 0 && index >= 0 && index < numsViews.size()
                && numsViews.get(index).getTag().toString().contains("red");
    }

    @Override
    protected void clearSelection() {
        // Reds and blues are summed separately for the label, while allCount keeps each column's
        // own count for the product.
        int redCount = 0;
        int blueCount = 0;
        int[] allCount = {};
        if (numsViews != null && numsViews.size() > 0) {
            allCount = new int[numsViews.size()];
            for (int i = 0; i < numsViews.size(); i++) {
                NumsView view = numsViews.get(i);
                if("red".equals(view.getTag())) {
                    redCount += view.getSelectCount();
                }else {
                    blueCount += view.getSelectCount();
                }
                allCount[i] = view.getSelectCount();
            }
        }
        // The bet count is the product over columns of combinations(selected, lead), with the red
        // or blue lead chosen by index. For example, 7 reds and 1 blue with leads 6 and 1 give
        // combinations(7,6) times combinations(1,1), and since each bet costs 2, c = 7 would read
        // 共7注14元.
        int c = 1;
        for (int i = 0; i < allCount.length; i++) {
            c *= combinations(allCount[i], isRedIndex(i) ? getFirstLeadNum(playRule): getSecondLeadNumAlt(playRule));
            // The zero check runs after the multiply, so a column with no selection forces 0
            // whatever combinations returned.
            if (allCount[i] == 0) {
                c = 0;
            }
        }

        // Six listed games show both red and blue counts; any other game shows only the red count.
        // Both texts carry font tags, rendered through Html.fromHtml.
        final String text = !TrendUtil.getDisplayName(gameConfig.getName()).equals("双色球") &&
                !TrendUtil.getDisplayName(gameConfig.getName()).equals("大乐透") &&
                !TrendUtil.getDisplayName(gameConfig.getName()).equals("东方6+1") &&
                !TrendUtil.getDisplayName(gameConfig.getName()).equals("浙江体彩6加1") &&
                !TrendUtil.getDisplayName(gameConfig.getName()).equals("黑龙江体彩6+1") &&
                !TrendUtil.getDisplayName(gameConfig.getName()).equals("黑龙江P62")?
                "已选: <font color = \"red\"> 红球" + redCount + "个</font> 共" + c + "注" + c * 2 + "元":
                "已选: <font color = \"red\"> 红球" + redCount + "个</font><font color = \"blue\">  蓝球" + blueCount + "个</font> 共" + c + "注" + c * 2 + "元";
        hasSelectedView.setText(Html.fromHtml(text));
        if(hasFilterView.getVisibility() == View.VISIBLE) {
            // runSaveAction compares betCount against the 10000 limit, and it is only updated
            // while the filter view is visible.
            betCount = c;
            hasFilterView.setText(Html.fromHtml(text));
        }

    }

    @Override
    protected void resetSelection() {

    }

    @Override
    protected boolean hasSelection() {
        if (numsViews != null) {
            for (NumsView view : numsViews) {
                return view.getSelectCount() > 0;
            }
        }
        return true;
    }

    @Override
    protected String getValidationMessage() {
        if (numsViews != null && numsViews.size() > 0) {
            // A two-column red-then-blue layout checks red against the first lead and, only when
            // LotteryConfig2.isEnabled, blue against the second lead.
            if (numsViews.size() == 2 && numsViews.get(0).getTag().equals("red") && numsViews.get(1).getTag().equals("blue")) {
                if (numsViews.get(0).getSelectCount() < getFirstLeadNum(playRule)) {
                    return "需要至少选择" + getFirstLeadNum(playRule) + "个红球";
                }
                if(TrendUtil.LotteryConfig2.isEnabled(trendSettings) && numsViews.get(1).getSelectCount() < getSecondLeadNumAlt(playRule)) {
                    return "需要至少选择" + getSecondLeadNumAlt(playRule) + "个蓝球";
                }
            }else {
                // Other layouts check views in order and return the first failure: for the listed
                // games a column below the first lead fails, and for every game a column with
                // nothing selected fails.
                for (NumsView view : numsViews) {
                    if((TrendUtil.getDisplayName(gameConfig.getName()).equals("七乐彩") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("华东福彩15选5") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("浙江体彩20选5") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("新疆风采18选7") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("新疆风采25选7") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("新疆风采35选7") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("辽宁35选7") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("江苏体彩7位数") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("广东福彩36选7")||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("深圳风采") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("广东福彩26选5") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("中原风采22选5") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("福彩22选5") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("黑龙江36选7")||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("燕赵风采排列7")||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("燕赵风采排列5")||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("燕赵风采20选5") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("燕赵风采好运彩2") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("燕赵风采好运彩3") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("福建体彩22选5") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("福建36选7") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("福建体彩31选7") ||
                            TrendUtil.getDisplayName(gameConfig.getName()).equals("安徽福彩25选5")))
                        if (view.getSelectCount() < getFirstLeadNum(playRule)) {
                            return "至少选择" + getFirstLeadNum(playRule) + "个号码";
                        }
                    if (view.getSelectCount() < 1)
                        return "每个位置至少选择一个号码";
                }
            }
        }
        // An empty string means no message, which is also the result when there are no views.
        return "";
    }

    @Override
    protected void runFilterAction() {
        // Sends the same bundle keys that runSaveAction returns to its caller; resolvePageIndex
        // also updates the pageIndex field as it goes.
        Bundle bundle = new Bundle();
        bundle.putString(NumberSelectionMainFragment.lotteryKeyArg, trendSettings.code);
        bundle.putInt(NumberSelectionMainFragment.numsTypeArg, resolvePageIndex());
        bundle.putString(NumberSelectionMainFragment.numsArg, buildFormula());
        bundle.putString("issue", pendingNumber);
        bundle.putString("issue_format", gameConfig.getIssue());
        TabHostActivity.startWithFragment(getActivity(), FilterFragment.class, bundle);
    }

    @Override
    protected void saveSelection() {
        // getDisplayText has to run before the ticket is built, because it sets mixedFlag.
        String ticketNums = getDisplayText();
        BetTicket ticket = new BetTicket(trendSettings.code, pendingNumber, mixedFlag, ticketNums);
        final MyNumsDbManager manager = new MyNumsDbManager(getActivity());
        // A new manager is created for each save, and the record goes into the table named by
        // MyNumsDbManager.tableName().
        manager.insertRecord(MyNumsDbManager.tableName(), ticket);
        AppUtil.showToast("已成功保存选号, 可到‘号码库’查看", getActivity());
    }

    /**
     * 复制文字
     */
    @Override
    protected String getCopyText(){
        // All red columns come before all blue ones, each as a new line with the column title, a
        // colon and its selected numbers each followed by a space; a title T with 01 and 05 picked
        // adds "T:01 05 ".
        String title = trendSettings.name + "选号: ";
        String redNums = "";
        String blueNums = "";
        if (numsViews != null && numsViews.size() > 0) {
            for(NumsView numsView : numsViews) {
                if("red".equals(numsView.getTag()) ) {
                    redNums += "\n" + numsView.titleView.getText() + ":";
                    for(int y = 0; y < numsView.getSubItems().size() ; y++) {
                        NumberView numberView = numsView.getNumber(y);
                        if(numberView.isSelected()) {
                            redNums += numberView.getText() + " " ;
                        }
                    }
                }else {
                    blueNums += "\n" + numsView.titleView.getText() + ":";
                    for(int y = 0; y < numsView.getSubItems().size() ; y++) {
                        NumberView numberView = numsView.getNumber(y);
                        if(numberView.isSelected()) {
                            blueNums += numberView.getText() + " " ;
                        }
                    }
                }

            }
        }
        return title + (TextUtils.isEmpty(redNums) ? "" : redNums) + (TextUtils.isEmpty(blueNums) ? "" : blueNums);
    }

    protected String buildFormula() {
        String redNums = "";
        String blueNums = "";
        if (numsViews != null && numsViews.size() > 0) {
            for(int i = 0 ; i < numsViews.size() ; i++) {
                NumsView view = numsViews.get(i);
                if("red".equals(view.getTag())) {
                    for(int y = 0; y < view.getSubItems().size() ; y++) {
                        NumberView numberView = view.getNumber(y);
                        if(numberView.isSelected()) {
                            redNums += numberView.getText() + "," ;
                        }
                    }

                    // Removes the trailing comma left by the loop.
                    if(!TextUtils.isEmpty(redNums)) {
                        redNums = redNums.substring(0, redNums.length() - 1);
                    }

                }else {
                    // Each blue column adds its own "+" before its numbers, so the result looks
                    // like "01,02+03". resolvePageIndex splits on "+".
                    blueNums += "+";
                    for(int y = 0; y < view.getSubItems().size() ; y++) {
                        NumberView numberView = view.getNumber(y);
                        if(numberView.isSelected()) {
                            blueNums += numberView.getText() + "," ;
                        }
                    }
                    // Removes the trailing comma; when this blue column has no selection, it
                    // removes that column's "+" instead.
                    if(!TextUtils.isEmpty(blueNums)) {
                        blueNums = blueNums.substring(0, blueNums.length() - 1);
                    }
                }

            }
        }
        return "" + (TextUtils.isEmpty(redNums) ? "" : redNums) + (TextUtils.isEmpty(blueNums) ? "" : blueNums);
    }

    protected int resolvePageIndex() {
        // Splits the "red+blue" string built by buildFormula. A missing blue part gives an
        // empty blueNums.
        String[] numbers = buildFormula().split("\\+");
        // Missing parts default to empty strings.
        String redNums = numbers.length > 0 ? numbers[0] : "";
        String blueNums = numbers.length > 1 ? numbers[1] : "";

        // String.split on an empty string returns one element, so an empty part counts as 1. With
        // redCount 6 and blueCount 1, "01,02,03,04,05,06+07" gives page 0, while seven reds give
        // page 1.
        if(redNums.split(",").length == trendSettings.redCount && blueNums.split(",").length == trendSettings.blueCount ) {
            pageIndex = 0;
        }else {
            pageIndex = 1;
        }
        return pageIndex;
    }

    @Override
    protected String getDisplayText() {
        String text = "";
        // Reset first, so an empty or plain selection leaves 0.
        mixedFlag = 0;
        if (numsViews != null && numsViews.size() > 0) {
            boolean isMixed = false;
            final ArrayList<String> redArrays = new ArrayList<String>();
            final ArrayList<String> blueArrays = new ArrayList<String>();
            for (int i = 0; i < numsViews.size(); i++) {
                final NumsView view = numsViews.get(i);
                String key = "";
                if("red".equals(view.getTag())) {
                    ArrayList<Integer> redIndexes = view.getSelectIndexs();
                    for (int j = 0; j < redIndexes.size(); j++) {
                        NumberView redView = view.getNumber(redIndexes.get(j));
                        // Selected red numbers are joined with commas, with no trailing comma.
                        key += redView.getText().toString() + (j < redIndexes.size() - 1 ? "," : "");
                    }
                    redArrays.add(key);
                    String keyStr = this.playRule.getColumns().get(i).getLimit();
                    // The column limit starts with the lead count, taken from before the first ","
                    // or else before the first "-". For example, "6-33" gives 6.
                    int leadNumCount = keyStr.contains(",") ? Integer.parseInt(keyStr.split(",")[0]) : Integer.parseInt(keyStr.split("-")[0]);
                    // isMixed latches true once any column selects more than its lead count, for
                    // example 7 numbers against a lead of 6.
                    if(!isMixed) {
                        if(view.getSelectCount() > leadNumCount) {
                            isMixed = true;
                        }
                    }
                }else {
                    ArrayList<Integer> blueIndexes = view.getSelectIndexs();
                    final String[] animals = new String[]{
                            "鼠", "牛", "虎", "兔", "龙", "蛇",
                            "马", "羊", "猴", "鸡", "狗", "猪",
                    };
                    for (int j = 0; j < blueIndexes.size(); j++) {
                        // For the game detected by isDongfang6jia1, blue indexes map to the twelve
                        // zodiac names, matching the fixed items added in buildNumsViews. Any
                        // other game uses the number text.
                        key += (TrendUtil.isDongfang6jia1(trendSettings.code) ?
                                animals[blueIndexes.get(j)] : view.getNumber(blueIndexes.get(j)).getText().toString()) + (j < blueIndexes.size() - 1 ? "," : "");
                    }
                    blueArrays.add(key);

                    String keyStr = this.playRule.getColumns().get(i).getLimit();
                    int leadNumCount = keyStr.contains(",") ? Integer.parseInt(keyStr.split(",")[0]) : Integer.parseInt(keyStr.split("-")[0]);

                    if(!isMixed) {
                        if(view.getSelectCount() > leadNumCount) {
                            isMixed = true;
                        }

                    }

                }

            }

            // Mixed selections, unless isSecondRangeLarge holds, wrap each column in parentheses.
            // One red column of seven and one blue of one become "(01,02,03,04,05,06,07)+(08)"; in
            // the other branch the same picks read "01,02,03,04,05,06,07+08".
            if(isMixed && !isSecondRangeLarge(playRule)) {
                for (int t = 0; t < redArrays.size(); t++) {
                   text += "(";
                    text += redArrays.get(t) + (t < redArrays.size() - 1 ? "," : "");
                    text += ")";
                }
                // The "+" appears only when there is at least one blue column.
                if(blueArrays.size() > 0) {
                    text += "+";
                }
                for (int m = 0; m < blueArrays.size(); m++) {
                    text += "(";
                    text += blueArrays.get(m) + (m < blueArrays.size() - 1 ? "," : "");
                     text += ")";
                }
            }else {
                for (int t = 0; t < redArrays.size(); t++) {
                    text += redArrays.get(t) + (t < redArrays.size() - 1 ? "," : "");
                }
                if(blueArrays.size() > 0) {
                    text += "+";
                }
                for (int m = 0; m < blueArrays.size(); m++) {
                    text += blueArrays.get(m) + (m < blueArrays.size() - 1 ? "," : "");
                }
            }

            // mixedFlag follows isMixed even when the plain format was used.
            if(isMixed) mixedFlag = 1;

        }
        return text;
    }

    @Override
    protected void runSaveAction() {
        // Exactly 10000 still passes; anything above only shows a toast and the screen stays open.
        if(betCount > 10000) {
            AppUtil.showToast("选号注数不可超过1万注", getActivity());
        }else {
            Intent intent = new Intent();
            final Bundle bundle = new Bundle();
            bundle.putString(NumberSelectionMainFragment.lotteryKeyArg, trendSettings.code);
            bundle.putInt(NumberSelectionMainFragment.numsTypeArg, resolvePageIndex());
            bundle.putString(NumberSelectionMainFragment.numsArg, buildFormula());
            bundle.putString("issue", pendingNumber);
            bundle.putString("issue_format", gameConfig.getIssue());
            intent.putExtras(bundle);
            // Hands the formula, page index and issue fields back to the activity that started
            // this one, then closes it.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

}
