/*
 * Shows the draw details of one lottery issue: the issue number, draw time, drawn numbers and a
 * table of prize tiers, sales and pool. onCreateView calls initViews, which reads the lottery key,
 * finds the views and shows a loading state, and then loadResult, which sends the cached latest
 * result for that key straight into onSuccess. The query button leads to queryIssue, whose
 * ApiRequester request answers through onSuccess or onError. Both callbacks hide the loading state
 * and switch the same views in rootView, and onSuccess builds the table through fillWinnerDetail,
 * createRow and createCell.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.LotteryResultView2;

import java.text.DecimalFormat;

/**
 * Acts as its own click listener and as the ResponseListener for issue queries, so every request
 * result comes back through onSuccess or onError here.
 */
public class LotteryDetailQueryFragment extends FragmentBase
		implements View.OnClickListener, ResponseListener {

	private View rootView;
	private TextView queryButton;
	private EditText issueEdit;
	/**
	 * Groups whole amounts in threes, so "123456789" becomes "123,456,789".
	 */
	private DecimalFormat amountFormat = new DecimalFormat("#,###");
	private LotteryResult lotteryResult;
	/**
	 * Set in initViews from the "lottery_key" argument; used to find both the cached result and
	 * the request config.
	 */
	private String lotteryKey;
	
	public LotteryDetailQueryFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.fragment_lottery_query_detail, container,
				false);
		initViews(rootView);
		loadResult();
		return rootView;
	}

	@Override
	public String getPageName() {
		return "number_query_open_detail";
	}
	
	private void initViews(View rootView) {
		// getArguments() must be non-null and carry "lottery_key", or this line throws.
		lotteryKey = getArguments().getString("lottery_key");
		setupTitle(rootView, TrendUtil.getDisplayName(lotteryKey) + "开奖详情");
		issueEdit = (EditText) rootView.findViewById(IdRes.lottery_quest_detail_issue_et);
		queryButton = (TextView) rootView.findViewById(IdRes.lottery_quest_detail_submit_query_btn);
		// The loading state shown here is hidden only by onSuccess or onError.
		showLoading();
	}

	/**
	 * With no cached result for the key, nothing is shown until the user runs a query. The button
	 * is wired in both cases.
	 */
	private void loadResult() {

		if (LotteryConfigLoader.lotteryItems != null
				&& LotteryConfigLoader.lotteryItems.get(lotteryKey) != null
				&& LotteryConfigLoader.lotteryItems.get(lotteryKey).latestResult != null) {

			lotteryResult = LotteryConfigLoader.lotteryItems.get(lotteryKey).latestResult;

			// Uses the cached issue as an example of the expected input in the hint.
			issueEdit.setHint("请输入您要查询的期号，如" + lotteryResult.issue + "。");
			// Feeds the cached result through the same rendering path as a network answer, with
			// request code 0.
			onSuccess(0, lotteryResult, null);
		}
		
		queryButton.setOnClickListener(this);
	}

	/**
	 * Runs when a query fails. It hides the numbers, time and table, shows the no-detail layout,
	 * and titles the page with the issue the user typed rather than a returned one.
	 */
	@Override
	public boolean onError(int requestCode, Object responseObj, Object requestData) {
		hideLoading2();
		AppUtil.setVisibilityAll(View.GONE, rootView.findViewById(IdRes.winner_detail));
		AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(IdRes.no_detail_layout));
		AppUtil.setVisibilityAll(View.GONE, rootView.findViewById(IdRes.time));
		AppUtil.setVisibilityAll(View.GONE, rootView.findViewById(IdRes.lottery_result));
		AppUtil.setVisibilityAll(View.GONE, rootView.findViewById(IdRes.lottery_view));
		AppUtil.setVisibilityAll(View.GONE, rootView.findViewById(IdRes.extra_lottery_view));
		((TextView)rootView.findViewById(IdRes.issue)).setText(Html.fromHtml(issueEdit.getText().toString() + "<font color=\"black\">期开奖结果</font>"));
		return true;
	}

	@Override
	public void onSuccess(int requestCode, Object responseObj, Object requestData) {
		LotteryResult result = (LotteryResult) responseObj;
		hideLoading2();
		// A result that is null or has an empty issue gets an error dialog and leaves the current
		// views unchanged.
		if (result == null || TextUtils.isEmpty(result.issue)) {
			CommonDialog.showDialog(getActivity(), "出错了", "对不起，暂无数据，请稍后再试。", "确定", true);
			return;
		}
		if (rootView != null) {
			((TextView)rootView.findViewById(IdRes.issue)).setText(Html.fromHtml(result.issue + "<font color=\"black\">期开奖结果</font>"));
			AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(IdRes.time));
			AppUtil.setTextById(rootView, IdRes.time, DateUtil.formatMonthDayCn(result.timeMillis) + "开奖  " + DateUtil.getWeekdayName(result.timeMillis));
			// The "fucai3d" lottery has its own layout, and it may carry a comma-separated extra
			// number set in result.extra.
			if ("fucai3d".equals(result.config.lotteryCode)) {
				AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(IdRes.lottery_result_f3d));
				AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(IdRes.lottery_view));
				((LotteryResultView2)rootView.findViewById(IdRes.lottery_view)).setLotteryResult(result);
				if (TextUtils.isEmpty(result.extra)) {
					AppUtil.setVisibilityAll(View.GONE, rootView.findViewById(IdRes.shiji_container));
				} else {
					RedOnlyLotteryResult trueResult = new RedOnlyLotteryResult();
					// For example, extra "1,2,3" gives numbers {"1","2","3"}, shown in the
					// separate extra view.
					trueResult.numbers = result.extra.split(",");
					AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(IdRes.extra_lottery_view));
					((LotteryResultView2)rootView.findViewById(IdRes.extra_lottery_view)).setLotteryResult(trueResult);
				}
			} else {
				AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(IdRes.lottery_result));
				((LotteryResultView2)rootView.findViewById(IdRes.lottery_result)).setLotteryResult(result);
			}
			fillWinnerDetail((LinearLayout) rootView.findViewById(IdRes.winner_detail), rootView.findViewById(IdRes.no_detail_layout), result);
		}
	}
	
	/**
	 * Rebuilds the table from scratch. With no winners, the layout is only emptied and neither
	 * view's visibility changes.
	 */
	private void fillWinnerDetail(LinearLayout searchLayout, View noResultView, LotteryResult winnerInfo) {
		Context context = getActivity();
		searchLayout.removeAllViews();
		if (winnerInfo.winners != null && winnerInfo.winners.size() > 0) {
			AppUtil.setVisibilityAll(View.VISIBLE, searchLayout);
			// A header row for tier, count and amount comes first, then one row per winner entry
			// in list order.
			searchLayout.addView(createRow(context, "奖级", "注数", "金额", false));
			for (int i = 0; i < winnerInfo.winners.size(); i++) {
				LotteryResult.WinnerDetail detail = winnerInfo.winners.get(i);
				searchLayout.addView(createRow(context, detail.name,
						String.valueOf(detail.count), detail.money, false));
			}
			if (!TextUtils.isEmpty(winnerInfo.money)) {
				searchLayout.addView(createRow(context, "销售额", formatAmount(winnerInfo.money) + " 元", null, false));
			}
			if (!TextUtils.isEmpty(winnerInfo.balance)) {
				// The pool row is passed isLast, so it alone gets a bottom margin that closes the
				// table's lower edge.
				searchLayout.addView(createRow(context, "奖池", formatAmount(winnerInfo.balance) + " 元", null, true));
			}
			AppUtil.setVisibilityAll(View.GONE, noResultView);
		}
	}

	private String formatAmount(String amount) {
		// Long.valueOf accepts only a whole number string, so any other value throws
		// NumberFormatException.
		return amountFormat.format(Long.valueOf(amount));
	}
	
	/**
	 * A null c3Text makes a two-cell row with weights 3 and 10. Otherwise three cells get weights
	 * 3, 5 and 5, so a row always totals 13.
	 */
	private LinearLayout createRow(Context context, String c1Text,
			String c2Text, String c3Text, boolean isLast) {
		// Each cell gets 1px left and top margins, the rightmost cell also gets a right margin,
		// and only the last row gets a bottom one. This gives one-pixel gaps between cells.
		int bottom = isLast ? 1 : 0;
		float c2Weight = 5;
		float c3Weight = 5;
		if (c3Text == null) {
			c2Weight = 10;
			c3Weight = 0;
		}
		LinearLayout row = new LinearLayoutWithSameChildrenHeight(context);
		TextView col1 = createCell(context, c1Text, 3, AppUtil.intArrayOf(1, 1, 0, bottom));
		row.addView(col1);
		if (c3Text != null) {
			TextView col2 = createCell(context, c2Text, c2Weight, AppUtil.intArrayOf(1, 1, 0, bottom));
			row.addView(col2);
			TextView col3 = createCell(context, c3Text, c3Weight, AppUtil.intArrayOf(1, 1, 1, bottom));
			row.addView(col3);
		} else {
			TextView col2 = createCell(context, c2Text, c2Weight, AppUtil.intArrayOf(1, 1, 1, bottom));
			row.addView(col2);
		}
		return row;
	}
	
	private TextView createCell(Context context, String value, float weight, int[] margin) {
		// A width of 0 together with the weight makes LinearLayout split the row width by weight
		// alone.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = margin[0];
		params.topMargin = margin[1];
		params.rightMargin = margin[2];
		params.bottomMargin = margin[3];
		params.weight = weight;
		TextView cell = new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setTextColor(0xff000000);
		cell.setText(value);
		cell.setBackgroundColor(0xffffffff);
		cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		cell.setLayoutParams(params);
		// Padding is in raw pixels, unlike the text size, which is in sp.
		cell.setPadding(8, 30, 8, 30);
		params.gravity = Gravity.CENTER;
		return cell;
	}
	
	/**
	 * This ViewGroup will adjust its height to make all its children same height.
	 */
	private static class LinearLayoutWithSameChildrenHeight extends LinearLayout {

		public LinearLayoutWithSameChildrenHeight(Context context) {
			super(context);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int maxHeight = 0, minHeight = -Integer.MAX_VALUE;
			final int childCount = getChildCount();
			for (int i = 0; i < childCount; i++) {
				int height = getChildAt(i).getMeasuredHeight();
				maxHeight = Math.max(height, maxHeight);
				minHeight = Math.min(height, minHeight);
			}
			if (maxHeight != minHeight) {
				// Each child keeps its measured width and is measured again with the tallest
				// child's height as an EXACTLY spec, so every cell in the row matches that height.
				int spec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
				for (int i = 0; i < childCount; i++) {
					View child = getChildAt(i);
					final int widthSpec2 = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
					final int heightSpec2 = spec;
					child.measure(widthSpec2, heightSpec2);
				}
			}
		}
		
	}

	public void queryIssue() {
		// An issue must be more than four characters: "12345" is sent, while "1234" gets a toast.
		if (!TextUtils.isEmpty(issueEdit.getText().toString()) && issueEdit.getText().toString().length() > 4) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before the request, using the window token of the focused
			// view.
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// Request code 0 matches the code used for the cached result. The answer arrives in
			// onSuccess or onError.
			ApiRequester.getInstance().loadLotteryNumDetail(0,
					this, LotteryConfigLoader.lotteryConfigs.get(lotteryKey), issueEdit.getText().toString());
		} else {
			AppUtil.showToast("请输入正确的期号", getActivity());
		}
		
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is handled; clicks from any other view are ignored.
		if (v.getId() == IdRes.lottery_quest_detail_submit_query_btn) {
			queryIssue();
		}
	}
}
