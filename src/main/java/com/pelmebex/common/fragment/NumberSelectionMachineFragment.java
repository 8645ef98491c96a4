/*
 * Builds random lottery number rows for a machine-pick screen and shows each row as a line of red
 * and blue balls that cannot be clicked. It also keeps the text form of every row for pricing,
 * copying and saving. resetSelection chooses a row builder from the game's display name. Each
 * builder draws numbers from the ranges in playRule, adds one row view to randNumsLayout, one
 * NumsView to numsViews and one string to numStrings, then refreshes the price text. numsViews and
 * numStrings must stay in the same order, because deleting a row removes the string at that row's
 * NumsView index.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.R;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;

import java.util.ArrayList;

/**
 * Fields used here but not declared, such as numberPopup, playRule, gameConfig, numStrings and
 * numsViews, are inherited from NumsSelectionBaseClass.
 */
public class NumberSelectionMachineFragment extends NumsSelectionBaseClass {

    /**
     * Only resolveSelectionMode writes this field, and that method returns the new value to its
     * caller.
     */
    private int selectionMode = 0;
    private LinearLayout luckyLayout;
    /**
     * Ball count that resetSelection passes to buildSelectionRow; games not matched in
     * resetSelection get whatever it holds, which is 7 unless an earlier call changed it.
     */
    private int redCount = 7;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // lucky_layout is looked up in the view the base class returned, so the base inflation
        // must run before these visibility and text changes.
        luckyLayout = view.findViewById(R.id.lucky_layout);
        luckyLayout.setVisibility(View.VISIBLE);
        continueNumView.setVisibility(View.VISIBLE);
        filterBtn.setVisibility(View.GONE);
        // The pick button is labelled with the amount chosen in amountPopup, and the select button
        // shows the red+blue split, for example "6+1" when amount is 6 and columns is 1.
        randNumView.setText(getString(R.string.selection_amount, String.valueOf(amountPopup.selectedAmount)));
        selectNumView.setText(String.valueOf(numberPopup.amount) + "+" + String.valueOf(numberPopup.columns));
        return view;
    }
    @Override
    protected void resetSelection() {
        // Chooses the builder from the display name: the first name group uses buildStandardRow,
        // which takes its counts from numberPopup; each other group sets redCount before calling
        // buildSelectionRow.
        if (TrendUtil.getDisplayName(gameConfig.getName()).equals("双色球")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("大乐透")) {
            buildStandardRow();
        } else if (TrendUtil.getDisplayName(gameConfig.getName()).equals("福彩3D")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("排列三")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("燕赵风采好运彩3")) {
            redCount = 3;
            buildSelectionRow(redCount);
        } else if (TrendUtil.getDisplayName(gameConfig.getName()).equals("排列五") // 排列5
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("华东福彩15选5")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("浙江体彩20选5")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("广东福彩26选5")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("中原风采22选5")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("福彩22选5")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("燕赵风采排列5")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("燕赵风采20选5")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("福建体彩22选5")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("安徽福彩25选5")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("湖北福彩30选5")) {
            redCount = 5;
            buildSelectionRow(redCount);
        } else if (TrendUtil.getDisplayName(gameConfig.getName()).equals("福彩天天彩选4"))
        {
            redCount = 4;
            buildSelectionRow(redCount);
        } else if (TrendUtil.getDisplayName(gameConfig.getName()).equals("燕赵风采好运彩2")) // 好运2
        {
            redCount = 2;
            buildSelectionRow(redCount);
        } else {
            // Unmatched games reuse the current redCount instead of resetting it.
            buildSelectionRow(redCount);
        }
    }


    /**
     * rowCount only sizes the NumsView; the number of red balls actually drawn comes from
     * countRedBlue(playRule)[0].
     */
    private void buildSelectionRow(int rowCount) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        NumsView numView = new NumsView(getActivity(), rowCount,
                NumberUtils.dpToHalfPx(getActivity(), 10f),
                NumberUtils.dpToHalfPx(getActivity(), 0f));
        numView.itemSizeRatio = 2.2f; // 摇奖号码球的大小
        String resultString = "";
        ArrayList<Integer> coloredBalls;
        // 根据规则生成红球号码
        if (isSecondRangeLarge(playRule)) {
            coloredBalls = NumberUtils.randomUniqueNumbers(countRedBlue(playRule)[0], getFirstRange(playRule)[0]
                    , getFirstRange(playRule)[1], true);
            // 用于打印数字
            for (int num = 0; num < coloredBalls.size(); num++) {
                String redNumber = NumberUtils.twoDigitString(coloredBalls.get(num));
                // 用于拼接保存到数据库内的号码串，一位数需要在号码前方追加“0”
                resultString = resultString + redNumber +
                        (num < (coloredBalls.size() - 1) ? "," : "");
                NumberView color = NumberView.createRed(getActivity(), redNumber, 1f, true, 16);
                // The "red" and "blue" tags are what formatNumbers reads later to split a row back
                // into its two parts.
                color.setTag("red");
                numView.addNumbers(color);
            }
        } else {
            coloredBalls = NumberUtils.randomNumbers(countRedBlue(playRule)[0], getFirstRange(playRule)[0]
                    , getFirstRange(playRule)[1]);
            // 用于打印数字
            for (int num = 0; num < coloredBalls.size(); num++) {
                String redNumber = coloredBalls.get(num).toString();
                resultString = resultString + redNumber +
                        (num < (coloredBalls.size() - 1) ? "," : "");
                NumberView color = NumberView.createRed(getActivity(), redNumber, 1f, true, 16);
                color.setTag("red");
                numView.addNumbers(color);
            }
        }

        if (TrendUtil.getDisplayName(gameConfig.getName()).equals("浙江体彩6加1")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("黑龙江体彩6+1")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("黑龙江P62")) {
            // For this name group, numberPopup.columns blue numbers are drawn from the range
            // getRangeByFlag(playRule, true) returns, and they are appended unpadded.
            ArrayList<Integer> blueBalls = NumberUtils.randomUniqueNumbers(numberPopup.columns,
                    getRangeByFlag(playRule, true)[0],
                    getRangeByFlag(playRule, true)[1], true);
            for (int num = 0; num < blueBalls.size(); num++) {
                String blueNumber = blueBalls.get(num).toString();
                // A "+" goes before the first blue number only, so reds "1,2,3" and blue 4 give
                // "1,2,3+4".
                resultString = resultString + (num == 0 ? "+" : "") + blueNumber +
                        (num < (blueBalls.size() - 1) ? "," : "");
                NumberView color = NumberView.createBlue(getActivity(), "" + blueNumber, 1f, true, 16);
                color.setTag("blue");
                numView.addNumbers(color);
            }
        }

        if (TrendUtil.getDisplayName(gameConfig.getName()).equals("东方6+1")) {
            String[] zodiac = new String[]{"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
            // Math.random() is below 1, so the product is below 12 and the cast gives an index
            // from 0 to 11 that always fits the 12-entry array.
            String target = zodiac[(int) (Math.random() * 12)];
            resultString = resultString + "+" + target;
            NumberView color = NumberView.createBlue(getActivity(), "" + target, 1f, true, 16);
            color.setTag("blue");
            numView.addNumbers(color);
        }

        // The view is attached, the row actions are added, and the row is registered in numStrings
        // and numsViews, all before the price text is updated, because updatePriceText counts
        // numStrings.
        layout.addView(numView);
        addRowActions(layout, numView);
        randNumsLayout.addView(layout);
        numStrings.add(resultString);
        numsViews.add(numView);

        // Balls are made non-clickable because a generated row is only for display; animateOffset
        // plays the draw using the inherited repeatCount.
        numView.setAllNumbersClickable(false);
        numView.animateOffset(repeatCount);
        updatePriceText();
    }

    /**
     * The red count comes from numberPopup.amount rather than from playRule, and all red numbers
     * are unique and zero-padded.
     */
    private void buildStandardRow() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        NumsView numView = new NumsView(getActivity(), 7,
                NumberUtils.dpToHalfPx(getActivity(), 10f),
                NumberUtils.dpToHalfPx(getActivity(), 0f));
        numView.itemSizeRatio = 2.2f; // 摇奖号码球的大小

        // 用于打印数字
        int redValue = numberPopup.amount;
        ArrayList<Integer> coloredBalls = NumberUtils.randomUniqueNumbers(redValue, getFirstRange(playRule)[0]
                , getFirstRange(playRule)[1], true);
        // 用于拼接保存到数据库内的号码串，一位数需要在号码前方追加“0”
        String resultString = "";
        for (int num = 0; num < coloredBalls.size(); num++) {
            String redNumber = NumberUtils.twoDigitString(coloredBalls.get(num));
            resultString = resultString + redNumber +
                    (num < (coloredBalls.size() - 1) ? "," : "");
            NumberView color = NumberView.createRed(getActivity(), redNumber, 1f, true, 16);
            color.setTag("red");
            numView.addNumbers(color);
        }

        // Blue balls are added only when trendSettings.blueCount is above zero;
        // numberPopup.columns sets how many, and they are also zero-padded.
        if (trendSettings.blueCount > 0) {
            int blueValue = numberPopup.columns;
            ArrayList<Integer> blueBalls = NumberUtils.randomUniqueNumbers(blueValue, getRangeByFlag(playRule, true)[0]
                    , getRangeByFlag(playRule, true)[1], true);

            for (int num = 0; num < blueBalls.size(); num++) {
                String blueNumber = NumberUtils.twoDigitString(blueBalls.get(num));
                resultString = resultString + (num == 0 ? "+" : "") + blueNumber +
                        (num < (blueBalls.size() - 1) ? "," : "");
                NumberView color = NumberView.createBlue(getActivity(), "" + blueNumber, 1f, true, 16);
                color.setTag("blue");
                numView.addNumbers(color);
            }
        }

        layout.addView(numView);
        // Clickability is turned off before the actions are added here, and the two lists are
        // filled in the opposite order to buildSelectionRow; both still gain exactly one entry per
        // row.
        numView.setAllNumbersClickable(false);
        addRowActions(layout, numView);
        randNumsLayout.addView(layout);
        numsViews.add(numView);
        numStrings.add(resultString);
        numView.animateOffset(repeatCount);
        updatePriceText();
    }

    /**
     * Rebuilds a row's text from its ball views instead of from numStrings; for reds "01","05" and
     * blue "03" it gives "01,05+03", or "01,05,03" when isDnaSelection is true.
     */
    private String formatNumbers(NumsView numsView, boolean isDnaSelection) {
        String resultString = "";
        String redString = "";
        String blueString = "";
        // A null NumsView or a null item list produces an empty string.
        if (numsView != null && numsView.getSubItems() != null) {
            for (int i = 0; i < numsView.getSubItems().size(); i++) {
                NumberView numView = numsView.getNumber(i);
                if ("red".equals(numView.getTag().toString())) {
                    redString += numView.getText().toString() + ",";
                } else if ("blue".equals(numView.getTag().toString())) {
                    blueString += numView.getText().toString() + ",";
                }
            }
            if (isDnaSelection) {
                // Each part is collected with a trailing comma, and this substring drops that
                // comma.
                resultString = redString.substring(0, redString.length() - 1) + (TextUtils.isEmpty(blueString) ? "" :
                        "," + blueString.substring(0, blueString.length() - 1));
            } else {
                resultString = redString.substring(0, redString.length() - 1) + (TextUtils.isEmpty(blueString) ? "" :
                        "+" + blueString.substring(0, blueString.length() - 1));
            }
        }
        return resultString;
    }

    /**
     * Returns true for every game except the first two names when their counts differ from 6+1 and
     * 5+2; for example, 7 red and 1 blue on the first game gives false.
     */
    private boolean isSpecialCombo(int redCount, int blueCount) {
        // 双色球 6+1、大乐透 5+2 为标准注，其他彩种始终为 true
        boolean isStandard = true;
        if (TrendUtil.getDisplayName(gameConfig.getName()).equals("双色球")) {
            if (redCount != 6 || blueCount != 1) {
                isStandard = false;
            }
        } else if (TrendUtil.getDisplayName(gameConfig.getName()).equals("大乐透")
                && (redCount != 5 || blueCount != 2)) {
            isStandard = false;
        }
        return isStandard;
    }

    @Override
    protected void clearSelection() {
        // Only the views and strings are cleared here; numsViews is not touched.
        randNumsLayout.removeAllViews();
        numStrings.clear();
    }

    @Override
    protected String getValidationMessage() {
        // An empty string means the selection is valid; any other value is the message to show.
        return numStrings.size() <= 0 ? "没有生成号码" : "";
    }

    @Override
    protected void saveSelection() {
        // The check uses the layout's child count, but the loop stores one BetTicket for each
        // entry in numStrings.
        if (randNumsLayout != null && randNumsLayout.getChildCount() > 0) {
            MyNumsDbManager myNumsDbManager = new MyNumsDbManager(getActivity());
            for (int i = 0; i < numStrings.size(); i++) {
                String curNumStr = numStrings.get(i);
                // Tickets saved in bulk are keyed by trendSettings.code, while saveNumsRow uses
                // gameConfig.getName().
                BetTicket mBetTicket = new BetTicket(trendSettings.code, pendingNumber, resolveSelectionMode(), curNumStr);

                myNumsDbManager.insertRecord(MyNumsDbManager.tableName(), mBetTicket);
            }
            AppUtil.showToast("已成功保存选号, 可到‘号码库’查看", getActivity());
        } else {
            AppUtil.showToast("未生成号码, 无法进行保存", getActivity());
        }
    }

    @Override
    protected String getDisplayText() {
        // The header is followed by each stored row string on its own line.
        String copyText = TrendUtil.getDisplayName(gameConfig.getName()) + "选号: ";
        for (int i = 0; i < numStrings.size(); i++) {
            copyText += "\n" + numStrings.get(i);
        }
        return copyText;
    }
    @Override
    protected String getCopyText() {
        return null;
    }
    @Override
    protected void runFilterAction() {
    }
    @Override
    protected void runSaveAction() {
    }

    public int resolveSelectionMode() {
        // 6+1 或 5+2 为 0，其他红蓝组合为 1
        selectionMode = (numberPopup.amount == 6 && numberPopup.columns == 1
                || numberPopup.amount == 5 && numberPopup.columns == 2)
                ? 0 : 1;
        return selectionMode;
    }

    public void updatePriceText() {

        // Multiplies two combinations results only for the first two names; every other game
        // counts one bet per row. Each bet costs 2, so 3 rows with a couponCount of 1 show 3 bets
        // for 6 yuan.
        long couponCount = (TrendUtil.getDisplayName(gameConfig.getName()).equals("双色球")
                || TrendUtil.getDisplayName(gameConfig.getName()).equals("大乐透"))
                ? combinations(numberPopup.amount, getFirstCommaNum(playRule)) *
                combinations(numberPopup.columns, getSecondCommaNum(playRule)) : 1;

        hasSelectedView.setText("共" + numStrings.size() + "注" + couponCount * numStrings.size() * 2
                + "元");
    }


    @Override
    protected boolean hasSelection() {
        return true;
    }

    @Override
    public void onDestroy() {
        // The inherited stopped flag is set before the base class tears down.
        stopped = true;
        super.onDestroy();
    }

    protected void refreshSelection() {
    }

    public void addRowActions(final LinearLayout rowLayout, final NumsView numsView) {

        // One listener handles all four buttons and tells them apart by view id; the
        // isSpecialCombo result is passed on to decide how the button group is built.
        rowLayout.addView(AppUtil.createIconButtonWithAction(getActivity(), gameConfig.getName(),
                isSpecialCombo(numberPopup.amount, numberPopup.columns),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.tv_copy_number_selection) {
                            AppUtil.copyToClipboard(TrendUtil.getDisplayName(gameConfig.getName()) +
                                    "选号:\n" + formatNumbers(numsView, false), getContext());
                            AppUtil.showToast("已成功复制号码到剪切板", getContext());
                        } else if (id == R.id.tv_dna_number_selection) {
                            LotteryLinks.openDnaPage(gameConfig.getName(),
                                    formatNumbers(numsView, true), v.getContext());
                        } else if (id == R.id.tv_save_number_selection) {
                            // If no pending number is set yet, the save dialog is shown first and
                            // the row is saved from its confirm callback; otherwise the row is
                            // saved at once.
                            if (TextUtils.isEmpty(pendingNumber)) {
                                showSaveDialog(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveNumsRow(numsView);
                                    }
                                });
                            } else {
                                saveNumsRow(numsView);
                            }
                        } else if (id == R.id.tv_delete_number_selection) {
                            if (numsViews != null && numsViews.size() > 0) {
                                // The row's index in numsViews is used to remove the matching
                                // string, which only works while both lists were filled in the
                                // same order.
                                int removePos = numsViews.indexOf(numsView);
                                numStrings.remove(removePos);
                                // The row's children are removed and the row is hidden, but it
                                // stays inside randNumsLayout, so its child count does not drop.
                                rowLayout.removeAllViews();
                                rowLayout.setVisibility(View.GONE);
                                numsViews.remove(numsView);
                                updatePriceText();
                            }
                        }
                    }
                }));
    }

    /**
     * Saves a single row using text rebuilt from its ball views with "+" between reds and blues,
     * and opens a new database manager for each save.
     */
    public void saveNumsRow(NumsView numsView) {
        BetTicket mBetTicket = new BetTicket(
                gameConfig.getName(),
                pendingNumber,
                resolveSelectionMode(),
                formatNumbers(numsView, false)
        );
        MyNumsDbManager myNumsDbManager = new MyNumsDbManager(getActivity());
        myNumsDbManager.insertRecord(MyNumsDbManager.tableName(), mBetTicket);
        AppUtil.showToast("已保存到号码库", getContext());
    }
}
