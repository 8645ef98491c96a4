/*
 * Builds one selection panel for each column of the current play rule and tags each panel by ball
 * colour and role: banker (dan), drag (tuo) or plain. Paired dan and tuo panels are kept in step,
 * so a number picked in one is disabled in its partner. Every pick goes through clearSelection,
 * which counts the picks for each tag, turns the counts into a bet count with combinations and
 * renders an HTML summary at 2 yuan per bet. The same tags drive three string forms of the picks:
 * getDisplayText for the local number library, getCopyText for a labelled copy, and buildFormula
 * for the filter screen and for the result handed back to the calling activity. The panels live in
 * numsViews, which buildNumsViews fills, and every later method reads them from there.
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

import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.lottery.Lottery.LotteryType;

import java.util.ArrayList;

import mango.common.navigation.TabHostActivity;

public class NumberSelectionDanTuoFragment extends NumsSelectionBaseClass
		implements NumsView.SelectionListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The order matters: the filter button's visibility is set first, then the panels are
		// built, then refreshNumbers lays history over the freshly built panels, and only then is
		// the summary text worked out.
		updateFilterButton();
		buildNumsViews();
		// The 2 matches the nums type this fragment sends as numsTypeArg in runFilterAction and
		// runSaveAction.
		refreshNumbers(redResults, blueResults, historyNums, 2);

		// Starts at zero bets; refreshSummaryText below overwrites this when a formula has
		// pre-filled the panels.
		hasSelectedView.setText("共0注0元");
		refreshSummaryText();
		return view;
	}

	private void updateFilterButton() {
		// The flag stays false when lotteryTypes is empty, so the filter button is hidden whenever
		// no supported type matches.
		boolean isContains = false;
		for (LotteryType tp : lotteryTypes) { // 当前彩种在支持走势过滤的列表中时显示过滤按钮
			if (tp == TrendUtil.fromCode(trendSettings.code)) {
				isContains = true;
				break;
			}
		}
		if (isContains) {
			filterBtn.setVisibility(View.VISIBLE);
		} else {
			filterBtn.setVisibility(View.GONE);
		}
	}

	private void refreshSummaryText() {
		// A non-empty formula means fillNumsView has already ticked numbers in the panels, so
		// clearSelection is called to recount them and render the real summary, despite its name.
		// With no formula, only the filter line is reset to zero bets.
		if (!TextUtils.isEmpty(formula)) {
			clearSelection();
		} else {
			hasFilterView.setText("共0注0元");
		}
	}

	// 摇一摇刷新数据
	@Override
	public void onShakeRefresh(boolean realShake) {

		// Shaking does nothing unless the rule is special and shaking is enabled; a call with
		// realShake false still picks numbers but does not vibrate.
		if (!isSpecialRule())
			return;

		if (!shakeEnabled)
			return;

		if (realShake) {
			if (vibrator != null) {
				vibrator.vibrate(50);
			}
		}

		// Every panel is reset before any random pick so new numbers don't add to old ones. Only
		// the 组三 and 组六 rules then pick getFirstLeadNum numbers per panel; any other rule ends
		// with all panels empty.
		if (numsViews != null && numsViews.size() > 0) {
			for (NumsView numsView : numsViews) {
				numsView.resetSelection(true);
			}
			for (int i = 0; i < numsViews.size(); i++) {

				NumsView numsView = numsViews.get(i);
				if (playRule.getName().equals("组三")) {
					numsView.selectRandom(getFirstLeadNum(playRule));
				} else if (playRule.getName().equals("组六")) {
					numsView.selectRandom(getFirstLeadNum(playRule));
				}
			}
		}
	}

	/**
	 * Rebuilds one NumsView per play-rule column. The order of numsViews follows the column order,
	 * which getValidationMessage relies on through get(0) and get(1).
	 */
	protected void buildNumsViews() {

		// Clearing both the layout and the list lets a repeated call start from nothing; otherwise
		// old panels would stay on screen and in numsViews next to the new ones.
		numsLayout.removeAllViews();
		numsViews.clear();

		for (int i = 0; i < playRule.getColumns().size(); i++) {
			SelectionNums.TypeBean.ColumnBean column = playRule.getColumns().get(i);
			final NumsView numsView = NumsView.createDefault(getActivity());

			// Any ball other than "red" is treated as a blue column. A non-empty dan marks the
			// banker column and a non-empty tuo marks the drag column.
			if (column.getBall().equals("red")) {
				if (!TextUtils.isEmpty(column.getDan())) {
					numsView.setTag("red_dan");
					if (TrendUtil.getDisplayName(gameConfig.getName()).equals(
							"燕赵风采好运彩2")) {
						// This game takes a single banker; every other game the column's limit.
						numsView.setSelectAmountMax(1);
					} else {
						// A red banker panel may hold at most getFirstTailNum numbers, the same
						// limit the red_tuo validation message quotes.
						numsView.setSelectAmountMax(getFirstTailNum(playRule));
					}
				} else if (!TextUtils.isEmpty(column.getTuo())) {
					numsView.setTag("red_tuo");
				} else {
					numsView.setTag("red");
				}
				// Red panels take their range from getFirstRange with the red flag true; blue
				// panels below use getRangeByFlag with false.
				numsView.addRange(getFirstRange(playRule)[0],
						getFirstRange(playRule)[1], true,
						isSecondRangeLarge(playRule));

				// Pre-filling happens only when a formula was supplied, and it uses the column
				// index i so each panel gets its own part of the formula.
				if (!TextUtils.isEmpty(formula)) {
					fillNumsView(column, numsView, i);
				}

			} else {
				if (!TextUtils.isEmpty(column.getDan())) {
					numsView.setTag("blue_dan");
					// A blue banker panel may hold only one number.
					numsView.setSelectAmountMax(1);
				} else if (!TextUtils.isEmpty(column.getTuo())) {
					numsView.setTag("blue_tuo");

				} else {
					numsView.setTag("blue");
				}

				numsView.addRange(getRangeByFlag(playRule, false)[0],
						getRangeByFlag(playRule, false)[1], false,
						isSecondRangeLarge(playRule));

				if (!TextUtils.isEmpty(formula)) {
					fillNumsView(column, numsView, i);
				}
			}

			// The 胆拖 rule gets a plain header; every other rule gets a yao icon whose click
			// vibrates and then picks at random in all columns.
			if (playRule.getName().equals("胆拖")) {
				numsView.setHeader(playRule.getColumns().get(i).getName(),
						playRule.getColumns().get(i).getTips());
			} else {
				numsView.setHeader(playRule.getColumns().get(i).getName(),
						playRule.getColumns().get(i).getTips(),
						AppResources.DrawableRes.yao, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (vibrator != null) {
									vibrator.vibrate(50);
								}
								selectRandomInAllColumns();
							}
						});
			}

			// Each pick first calls clearSelection to recount the bets, then mirrors the change to
			// the partner panel (red_dan with red_tuo, blue_dan with blue_tuo). The picked number
			// is disabled in the partner while it is selected and enabled again when it is
			// unselected. For example, ticking 07 in red_dan greys out 07 in red_tuo.
			numsView.setSelectionListener(new NumsView.SelectionListener() {

				@Override
				public void onNumberSelected(NumberView view, int number) {
					clearSelection();
					if (numsView.getTag().equals("red_dan")) {
						for (NumsView otherView : numsViews) {
							if ("red_tuo".equals(otherView.getTag())) { // 胆拖胆拖，由胆生拖
								// The partner's selectedIndexes is set to whatever getSelectIndexs
								// returns for the panel being clicked.
								otherView.selectedIndexes = numsView
										.getSelectIndexs();
								otherView.setNumberEnabled(number,
										!(view.isSelected()));
							}
						}
						// After a red banker pick, the maximum is clamped so it never exceeds
						// getFirstTailNum. A maximum of 1, as set for the 燕赵风采好运彩2 game, stays at
						// 1.
						numsView.setSelectAmountMax(Math.min(numsView.getSelectAmountMax(), getFirstTailNum(playRule)));
					} else if (numsView.getTag().equals("red_tuo")) {
						for (NumsView otherView : numsViews) {
							if ("red_dan".equals(otherView.getTag())) {
								otherView.selectedIndexes = numsView
										.getSelectIndexs();
								otherView.setNumberEnabled(number,
										!(view.isSelected()));

							}
						}
					} else if (numsView.getTag().equals("blue_dan")) {
						for (NumsView otherView : numsViews) {
							if ("blue_tuo".equals(otherView.getTag())) {
								otherView.selectedIndexes = numsView
										.getSelectIndexs();
								otherView.setNumberEnabled(number,
										!(view.isSelected()));
							}
						}
					} else if (numsView.getTag().equals("blue_tuo")) {
						for (NumsView otherView : numsViews) {
							if ("blue_dan".equals(otherView.getTag())) {
								otherView.selectedIndexes = numsView
										.getSelectIndexs();
								otherView.setNumberEnabled(number,
										!(view.isSelected()));
							}
						}
					}
				}
			});

			// Panels are added to the layout and to numsViews in column order, so both have the
			// same order.
			numsLayout.addView(numsView);
			numsViews.add(numsView);
		}
	}

	public void selectRandomInAllColumns() {

		// Unlike onShakeRefresh, this picks in every panel whatever the rule name, getFirstLeadNum
		// numbers each; with no panels it does nothing.
		if (numsViews != null && numsViews.size() > 0) {
			for (NumsView numsView : numsViews) {
				numsView.resetSelection(true);
			}
			for (NumsView numsView : numsViews) {
				numsView.selectRandom(getFirstLeadNum(playRule));
			}

		}
	}

	@Override
	protected void saveSelection() {
		final String numStr = getDisplayText();
		// The bet type stored with the record is 2 by default, 3 for 组三 and 4 for 组六. It is saved
		// together with the lottery code and the pending issue number.
		int betType = 2;
		if (playRule.getName().equals("组三")) {
			betType = 3;
		} else if (playRule.getName().equals("组六")) {
			betType = 4;
		}
		BetTicket ticket = new BetTicket(trendSettings.code, pendingNumber,
				betType, numStr);
		new MyNumsDbManager(getActivity()).insertRecord(
				MyNumsDbManager.tableName(), ticket);
		AppUtil.showToast("已成功保存选号, 可到'号码库'查看", getActivity());
	}

	@Override
	protected String getDisplayText() {
		// Joins the panels in numsViews order, writing each panel's picks comma-separated. red_tuo
		// always adds a leading separator, '+' for 组三 and '&' otherwise, even when it has no
		// picks. blue_dan and blue add '+' only when they have picks, and blue_tuo always adds
		// '&'. For example, red_dan 01,02, then red_tuo 05,06, then blue 09 gives
		// "01,02&05,06+09".
		String numStr = "";
		if (numsViews != null && numsViews.size() > 0) {
			for (NumsView numsView : numsViews) {
				if ("red".equals(numsView.getTag())) {
					ArrayList<NumberView> views = numsView.getSubItems();
					ArrayList<NumberView> showViews = new ArrayList<NumberView>();
					for (int i = 0; i < views.size(); i++) { // 获得选中号码的集合
						if (views.get(i).isSelected()) {
							showViews.add(views.get(i));
						}
					}
					for (int i = 0; i < showViews.size(); i++) { // 获得选中号码的字符串
						NumberView view = showViews.get(i);
						if (view == null || !view.isSelected()) {
							continue;
						}
						// A comma follows every pick except the last, so for picks 03 and 08 the
						// part reads "03,08".
						numStr += view.getText()
								+ ((i < showViews.size() - 1) ? ","
										: ""); // 逗号
					}
				} else if ("red_dan".equals(numsView.getTag())) {
					ArrayList<NumberView> views = numsView.getSubItems();
					ArrayList<NumberView> showViews = new ArrayList<NumberView>();
					for (int i = 0; i < views.size(); i++) { // 获得选中号码的集合
						if (views.get(i).isSelected()) {
							showViews.add(views.get(i));
						}
					}
					for (int i = 0; i < showViews.size(); i++) { // 获得选中号码的字符串
						NumberView view = showViews.get(i);
						if (view == null || !view.isSelected()) {
							continue;
						}
						numStr += view.getText()
								+ ((i < showViews.size() - 1) ? ","
										: ""); // 逗号
					}

				} else if ("red_tuo".equals(numsView.getTag())) {
					// The separator is written before the picks are read, so an empty drag panel
					// still leaves a bare separator.
					numStr += playRule.getName().equals("组三") ? "+" : "&";
					ArrayList<NumberView> views = numsView.getSubItems();
					ArrayList<NumberView> showViews = new ArrayList<NumberView>();
					for (int i = 0; i < views.size(); i++) { // 获得选中号码的集合
						if (views.get(i).isSelected()) {
							showViews.add(views.get(i));
						}
					}
					for (int i = 0; i < showViews.size(); i++) { // 获得选中号码的字符串
						NumberView view = showViews.get(i);
						if (view == null || !view.isSelected()) {
							continue;
						}
						numStr += view.getText()
								+ ((i < showViews.size() - 1) ? ","
										: ""); // 逗号
					}
				} else if ("blue_dan".equals(numsView.getTag())) {
					ArrayList<NumberView> views = numsView.getSubItems();
					ArrayList<NumberView> showViews = new ArrayList<NumberView>();
					for (int i = 0; i < views.size(); i++) { // 获得选中号码的集合
						if (views.get(i).isSelected()) {
							showViews.add(views.get(i));
						}
					}
					// With no blue banker picks, nothing is added, not even the '+'.
					if (showViews.size() > 0) {
						numStr += "+";
					}
					for (int i = 0; i < showViews.size(); i++) { // 获得选中号码的字符串
						NumberView view = showViews.get(i);
						if (view == null || !view.isSelected()) {
							continue;
						}
						numStr += view.getText()
								+ ((i < showViews.size() - 1) ? ","
										: ""); // 逗号
					}

				} else if ("blue_tuo".equals(numsView.getTag())) {
					numStr += "&";
					ArrayList<NumberView> views = numsView.getSubItems();
					ArrayList<NumberView> showViews = new ArrayList<NumberView>();
					for (int i = 0; i < views.size(); i++) { // 获得选中号码的集合
						if (views.get(i).isSelected()) {
							showViews.add(views.get(i));
						}
					}
					for (int i = 0; i < showViews.size(); i++) { // 获得选中号码的字符串
						NumberView view = showViews.get(i);
						if (view == null || !view.isSelected()) {
							continue;
						}
						numStr += view.getText()
								+ ((i < showViews.size() - 1) ? ","
										: ""); // 逗号
					}
				} else if ("blue".equals(numsView.getTag())) {
					ArrayList<NumberView> views = numsView.getSubItems();
					ArrayList<NumberView> showViews = new ArrayList<NumberView>();
					for (int i = 0; i < views.size(); i++) { // 获得选中号码的集合
						if (views.get(i).isSelected()) {
							showViews.add(views.get(i));
						}
					}
					if (showViews.size() > 0) {
						numStr += "+";
					}
					for (int i = 0; i < showViews.size(); i++) { // 获得选中号码的字符串
						NumberView view = showViews.get(i);
						if (view == null || !view.isSelected()) {
							continue;
						}
						numStr += view.getText()
								+ ((i < showViews.size() - 1) ? ","
										: ""); // 逗号
					}

				}
			}
		}
		return numStr;
	}

	@Override
	protected String getCopyText() {
		// Starts with the lottery name, then puts each panel on a new line with a label chosen
		// from its tag; 组三 uses 重码 and 单码 for the red dan and tuo panels. Each picked number is
		// followed by two spaces, so every line ends in two spaces.
		String copyStr = trendSettings.name + "选号: ";
		if (numsViews != null && numsViews.size() > 0) {
			for (int i = 0; i < numsViews.size(); i++) {
				NumsView numsView = numsViews.get(i);
				if (numsView.getTag().equals("red")) {
					copyStr += "\n" + "红球:";
				} else if (numsView.getTag().equals("blue")) {
					copyStr += "\n" + "蓝球:";
				} else if (numsView.getTag().equals("red_dan")) {
					if (playRule.getName().equals("组三")) {
						copyStr += "\n" + "重码:";
					} else {
						copyStr += "\n" + "红球胆码:";
					}
				} else if (numsView.getTag().equals("red_tuo")) {
					if (playRule.getName().equals("组三")) {
						copyStr += "\n" + "单码:";

					} else {
						copyStr += "\n" + "红球拖码:";
					}
				} else if (numsView.getTag().equals("blue_dan")) {
					copyStr += "\n" + "蓝球胆码:";
				} else if (numsView.getTag().equals("blue_tuo")) {
					copyStr += "\n" + "蓝球拖码:";
				}
				ArrayList<NumberView> views = numsView.getSubItems();
				for (NumberView view : views) {
					if (!view.isSelected()) {
						continue;
					}
					copyStr += view.getText() + "  ";
				}
			}
		}
		return copyStr;
	}

	protected String buildFormula() {

		// The four parts are always joined in the same order: red dan, red tuo, blue, blue drag,
		// whatever order the panels are in. Panels tagged blue and blue_dan both feed con_d.
		String cor_d = "";
		String cor_t = "";
		String con_d = "";
		String con_t = "";
		String formula = "";
		if (numsViews != null && numsViews.size() > 0) {
			for (int i = 0; i < numsViews.size(); i++) {

				NumsView numsView = numsViews.get(i);

				if (numsView.getTag().equals("red_dan")) {
					ArrayList<NumberView> views = numsView.getSubItems();
					for (NumberView view : views) {
						if (!view.isSelected()) {
							continue;
						}
						cor_d += view.getText() + ",";
					}
					if (!TextUtils.isEmpty(cor_d)) {
						cor_d = cor_d.substring(0,
								cor_d.length() - 1);
					}

				} else if (numsView.getTag().equals("red_tuo")) {
					// Trimming the last character of "&" with no picks after it removes the '&'
					// itself, so an empty drag panel adds nothing to the formula; the same holds
					// for the '+' of an empty blue panel.
					cor_t += "&";
					ArrayList<NumberView> views = numsView.getSubItems();
					for (NumberView view : views) {
						if (!view.isSelected()) {
							continue;
						}
						cor_t += view.getText() + ",";
					}
					if (!TextUtils.isEmpty(cor_t)) {
						cor_t = cor_t.substring(0,
								cor_t.length() - 1);
					}
				} else if (numsView.getTag().equals("blue_dan")
						|| numsView.getTag().equals("blue")) {
					con_d += "+";
					ArrayList<NumberView> views = numsView.getSubItems();
					for (NumberView view : views) {
						if (!view.isSelected()) {
							continue;
						}
						con_d += view.getText() + ",";
					}
					if (!TextUtils.isEmpty(con_d)) {
						con_d = con_d.substring(0,
								con_d.length() - 1);
					}

				} else if (numsView.getTag().equals("blue_tuo")) {
					con_t += "&";
					ArrayList<NumberView> views = numsView.getSubItems();
					for (NumberView view : views) {
						if (!view.isSelected()) {
							continue;
						}
						con_t += view.getText() + ",";
					}
					if (!TextUtils.isEmpty(con_t)) {
						con_t = con_t.substring(0,
								con_t.length() - 1);
					}
				}
			}
		}

		// Example: red dan 03, red tuo 05 and 08, and blue 12 give "03&05,08+12".
		formula += (TextUtils.isEmpty(cor_d) ? "" : cor_d)
				+ (TextUtils.isEmpty(cor_t) ? "" : cor_t)
				+ (TextUtils.isEmpty(con_d) ? "" : con_d)
				+ (TextUtils.isEmpty(con_t) ? "" : con_t);

		return formula;
	}

	@Override
	protected void clearSelection() {
		int reda = 0;
		int redt = 0;
		int bluea = 0;
		int bluet = 0;
		int red = 0;
		int blue = 0;
		long countTz = 0;
		if (numsViews != null && numsViews.size() > 0) {
			reda = 0;
			redt = 0;
			bluea = 0;
			bluet = 0;
			red = 0;
			blue = 0;
			// Panels are counted by tag, so two panels with the same tag add to one count.
			for (NumsView aNsv : numsViews) {
				if (aNsv.getTag().equals("red")) {
					red += aNsv.getSelectCount();
				} else if (aNsv.getTag().equals("blue")) {
					blue += aNsv.getSelectCount();
				} else if (aNsv.getTag().equals("red_dan")) {
					reda += aNsv.getSelectCount();
				} else if (aNsv.getTag().equals("red_tuo")) {
					redt += aNsv.getSelectCount();
				} else if (aNsv.getTag().equals("blue_dan")) {
					bluea += aNsv.getSelectCount();
				} else if (aNsv.getTag().equals("blue_tuo")) {
					bluet += aNsv.getSelectCount();
				}
			}
		}

		if (TrendUtil.getDisplayName(gameConfig.getName()).equals("大乐透")) {
			// 大乐透 needs all four counts above zero, though the blue banker count is not part of
			// the product. If getSecondLeadNum gives 5 and getThirdLeadNum gives 2, then with reda
			// 2, redt 6 and bluet 4 the count is C(6,3)·C(4,2) = 20·6 = 120 bets, shown as 240
			// yuan.
			countTz = (reda == 0) || (redt == 0) || (bluea == 0)
					|| (bluet == 0) ? 0 : (combinations(
							redt,
							getSecondLeadNum(playRule) - reda) * combinations(
							bluet, getThirdLeadNum(playRule)));
		} else if (TrendUtil.getDisplayName(gameConfig.getName()).equals("福彩3D")
				|| TrendUtil.getDisplayName(gameConfig.getName()).equals(
						"排列三")) {
			if (playRule.getName().equals("组六")) {
				// For 组六, five red picks give C(5,3) = 10 bets. For other rules C(n,1) is just n,
				// so 2 repeated and 3 single picks give 6 bets.
				countTz = (red == 0) ? 0 : (combinations(red,
						3));
			} else {
				countTz = (reda == 0) || (redt == 0) ? 0 : (combinations(reda,
						1) * combinations(redt, 1));
			}

		} else if (TrendUtil.getDisplayName(gameConfig.getName()).equals(
				"双色球")
				|| TrendUtil.getDisplayName(gameConfig.getName()).equals(
						"大乐透")
				|| TrendUtil.getDisplayName(gameConfig.getName()).equals(
						"东方6+1")
				|| TrendUtil.getDisplayName(gameConfig.getName()).equals(
						"浙江体彩6加1")
				|| TrendUtil.getDisplayName(gameConfig.getName()).equals(
						"黑龙江体彩6+1")
				|| TrendUtil.getDisplayName(gameConfig.getName()).equals(
						"黑龙江P62")) {
			// These games need blue and red drag picks, but no red banker picks. If
			// getSecondLeadNum gives 6 and getThirdLeadNum gives 1, then with reda 2, redt 5 and
			// blue 3 the count is C(5,4)·C(3,1) = 5·3 = 15 bets.
			countTz = (blue == 0) || (redt == 0) ? 0 : (combinations(redt,
					getSecondLeadNum(playRule) - reda) * combinations(
					blue, getThirdLeadNum(playRule)));

		} else {
			// Every other game uses only the red counts: it picks the red numbers still needed
			// after the bankers from the drag panel, and gives zero unless both red counts are
			// above zero.
			countTz = (reda == 0) || (redt == 0) ? 0 : (combinations(redt,
					getSecondLeadNum(playRule) - reda));
		}

		// The summary is HTML with font colours, so it must go through Html.fromHtml; the amount
		// is always twice the bet count.
		String summaryStr = "";
		if (TrendUtil.getDisplayName(gameConfig.getName()).equals("福彩3D")
				|| TrendUtil.getDisplayName(gameConfig.getName()).equals(
						"排列三")) {
			if (playRule.getName().equals("组六")) {
				summaryStr = "已选：<font color = \"red\">红球"
						+ red
						+ "个</font>  " + "共" + countTz + "注" + (2 * countTz) + "元";
			} else {
				summaryStr = "已选：<font color=\"red\">红球重码" + reda
						+ "个</font>"
						+ "<font color=\"red\">  红球胆码" + redt
						+ "个</font>  " + "共" + countTz + "注" + (2 * countTz)
						+ "元";
			}
		} else if (TrendUtil.getDisplayName(gameConfig.getName()).equals(
				"双色球")) {
			summaryStr = "已选：<font color = \"red\"> 红胆" + reda
					+ "个</font>" + "<font color = \"red\">  红拖"
					+ redt + "个</font>" + "<font color = \"blue\">  蓝球"
					+ blue + "个</font>  " + "共" + countTz + "注"
					+ (2 * countTz) + "元";

		} else if (TrendUtil.getDisplayName(gameConfig.getName()).equals(
				"大乐透")) {
			summaryStr = "已选：<font color = \"red\"> 红胆" + reda
					+ "个</font>" + "<font color = \"red\">  红拖"
					+ redt + "个</font>" + "<font color = \"blue\">  蓝胆"
					+ bluea + "个</font>"
					+ "<font color = \"blue\">  蓝拖" + bluet
					+ "个</font>  " + "共" + countTz + "注" + (2 * countTz)
					+ "元";

		} else {
			summaryStr = "已选：<font color = \"red\"> 红胆" + reda
					+ "个</font>" + "<font color = \"red\">  红拖"
					+ redt + "个</font>" + "  共" + countTz + "注"
					+ (2 * countTz) + "元";
		}
		hasSelectedView.setText(Html.fromHtml(summaryStr));
		if (hasFilterView.getVisibility() == View.VISIBLE) {
			// runSaveAction checks betCount against the 10000-bet limit, and it is only updated
			// while the filter line is visible.
			this.betCount = countTz;
			// The filter line shows the same summary as the main line.
			hasFilterView.setText(Html.fromHtml(summaryStr));
		}
	}

	@Override
	public void onNumberSelected(NumberView view, int number) {
	}

	@Override
	protected boolean hasSelection() {
		// A null numsViews, or an empty one, counts as having a selection.
		if (numsViews != null) {
			// 任一栏未选号即返回 false
			for (NumsView aNsv : numsViews) {
				if (aNsv.getSelectCount() <= 0) {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	@Override
	protected void resetSelection() {

	}

	@Override
	protected String getValidationMessage() {
		// An empty string means the picks are valid. Panels are checked in order and each failed
		// check overwrites the message before it, so the message from the last failing panel is
		// the one returned.
		String selectStr = "";
		if (numsViews != null && numsViews.size() > 0) {
			for (NumsView aNumsView : numsViews) {
				if (aNumsView.getTag().equals("red_dan")) { // 胆拖胆拖，由胆生拖
					if (numsViews.get(0).getSelectCount() <= 0) {
						selectStr = "需要选择1～" + getFirstTailNum(playRule)
								+ "个红球胆码!";
					}
				} else if (aNumsView.getTag().equals("red_tuo")) {
					if (numsViews.get(0).getSelectCount() <= 0) {
						selectStr = "请选择至少1个红球拖码";
						continue;
					}
					// The total check is skipped for 福彩3D and 排列三. Otherwise a total of
					// getFirstTailNum or less fails; with a limit of 5, counts of 2 and 3 give 5
					// and the message asks for 6.
					if (!TrendUtil.getDisplayName(gameConfig.getName()).equals(
							"福彩3D")
							&& !TrendUtil.getDisplayName(gameConfig.getName())
									.equals("排列三")) {
						int tuo = numsViews.get(0).getSelectCount();
						int dan = numsViews.get(1).getSelectCount();
						if ((tuo + dan) <= getFirstTailNum(playRule)) {
							selectStr = "红球胆码加红球拖码至少为"
									+ (getFirstTailNum(playRule) + 1) + "个号码";
						}

					}
				} else if (aNumsView.getTag().equals("blue_dan")) {
					if (numsViews.get(0).getSelectCount() <= 0) {
						selectStr = "需要至少选择1个蓝球胆码";
					}
				} else if (aNumsView.getTag().equals("blue_tuo")) {
					if (numsViews.get(0).getSelectCount() <= 0) {
						selectStr = "需要至少选择1个蓝球拖码";
						continue;
					}
					int tuo = numsViews.get(0).getSelectCount();
					int dan = numsViews.get(0).getSelectCount();
					if ((tuo + dan) < 2) {
						selectStr = "蓝球胆码加蓝球拖码至少为2个号码";
					}
				} else if (aNumsView.getTag().equals("red")) {
					// 组六 needs at least 3 picks; below that, C(red,3) in clearSelection would give
					// zero bets anyway.
					if (playRule.getName().equals("组六")) {
						int red = numsViews.get(0).getSelectCount();
						if (red < 3) {
							selectStr = "至少选择3个号码";
						}
					}
				}
			}
		}
		return selectStr;
	}

	@Override
	protected void runFilterAction() {
		// The filter screen receives the lottery code, nums type 2, the formula, the pending issue
		// and the issue format, and opens in a tab host.
		final Bundle bundle = new Bundle();
		bundle.putString(NumberSelectionMainFragment.lotteryKeyArg,
				this.trendSettings.code);
		bundle.putInt(NumberSelectionMainFragment.numsTypeArg, 2);
		// The filter screen receives the formula from buildFormula, not the display text.
		bundle.putString(NumberSelectionMainFragment.numsArg, buildFormula());
		// These two keys are plain strings rather than NumberSelectionMainFragment constants, so
		// the receiver must read exactly "issue" and "issue_format".
		bundle.putString("issue", pendingNumber);
		bundle.putString("issue_format", gameConfig.getIssue());
		TabHostActivity
				.startWithFragment(getActivity(), FilterFragment.class, bundle);
	}

	@Override
	protected void runSaveAction() {
		// Exactly 10000 bets is still allowed; only more than that shows the dialog.
		if (betCount > 10000) {
			showMessageDialog("选号注数不可超过1万注");
		} else {
			// Sends back the same bundle runFilterAction builds, marks the result RESULT_OK and
			// closes the activity, so the caller receives the formula, not the display text.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(NumberSelectionMainFragment.lotteryKeyArg,
					this.trendSettings.code);
			bundle.putInt(NumberSelectionMainFragment.numsTypeArg, 2);
			bundle.putString(NumberSelectionMainFragment.numsArg,
					buildFormula());
			bundle.putString("issue", pendingNumber);
			bundle.putString("issue_format", gameConfig.getIssue());
			intent.putExtras(bundle);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}

}
