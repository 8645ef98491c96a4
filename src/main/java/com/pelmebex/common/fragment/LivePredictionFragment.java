/*
 * Lets the user pick red and blue lottery numbers, collect them into one or more prediction
 * groups, and return those groups to the calling activity as a JSON string. onCreateView picks
 * single-bet or duplex mode from the type id in the arguments, builds the two number pickers and
 * then requests the issue number. The "next" button validates the current picks into the groups
 * list and clears the pickers. The "ok" button adds any pending picks and finishes the activity
 * with the result. The issue number, the mode and the groups list are state shared by every step.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.LotteryType;
import com.pelmebex.core.domain.LotteryTypeRegistry;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;

import java.util.ArrayList;

import org.json.JSONObject;

public class LivePredictionFragment extends FragmentBase implements View.OnClickListener {
	private NumsView redNumsView;
	private NumsView blueNumsView;
	private TextView descText;
	private TextView tipText;
	private LinearLayout selectedNumsLayout;
	private TextView selectedDesText;
	private TextView nextButton;
	private TextView okButton;
	/**
	 * Argument value used to look up the LotteryType, sent with the issue request, and written as
	 * the "type" field of the result.
	 */
	private String predictionFlag = "";
	protected LinearLayout numsLayout;
	/**
	 * True lets the user pick more than the required count of each colour (duplex); false requires
	 * exactly the required count. Set in onCreateView.
	 */
	private boolean duplexMode = true;
	private LotteryType predictionConfig;
	private TrendUtil.LotteryConfig2 lotteryInfo;
	/**
	 * Completed groups in the order they were added; each entry holds comma-joined ball texts.
	 */
	private ArrayList<PredictionGroup> groups = new ArrayList<PredictionGroup>();
	/**
	 * Empty until the server returns an issue. loadIssue treats a non-empty value as already
	 * fetched, and submitResult refuses to submit picks while it is empty.
	 */
	private String issueNo = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.fragment_live_prediction, container, false);
		setupTitle(view, "社区预测");
		this.predictionFlag = getArguments().getString("ik_flag_for_prediction");
		this.predictionConfig = LotteryTypeRegistry.findById(this.predictionFlag);
		// An unknown flag finishes the activity; the view is still returned, but no views below
		// are bound.
		if (this.predictionConfig == null) {
			AppUtil.showToast("无法处理预测类型，请稍后重试", getActivity());
			getActivity().finish();
		} else {
			// Ids 1 and 6 select single-bet mode and ids 2 and 7 select duplex mode. Any other id
			// is rejected like an unknown flag and returns before views are bound.
			if (this.predictionConfig.id.equals("1") || this.predictionConfig.id.equals("6")) {
				this.duplexMode = false;
			} else if (this.predictionConfig.id.equals("2") || this.predictionConfig.id.equals("7")) {
				this.duplexMode = true;
			} else {
				AppUtil.showToast("无法处理预测类型，请稍后重试", getActivity());
				getActivity().finish();
				return view;
			}
			// lotteryInfo supplies the name, ranges and required ball counts used by the pickers,
			// labels and validation, so it must be set before setupNumsViews runs.
			this.lotteryInfo = TrendUtil.getConfig(TrendUtil.fromCode(this.predictionConfig.code));
			
			this.numsLayout = (LinearLayout)view.findViewById(IdRes.nums_layout);
			
			this.descText = (TextView)view.findViewById(IdRes.des);
			this.descText.setText("#预测#" + this.lotteryInfo.name + (this.duplexMode ? "预测复式" : "预测单注"));
			// Tapping the description retries the issue request; loadIssue returns at once if an
			// issue is already held.
			this.descText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadIssue();
				}
			});
			
			this.tipText = (TextView)view.findViewById(IdRes.tip);
			this.tipText.setVisibility(View.GONE);
			
			setupNumsViews();
			
			this.selectedDesText = (TextView) view.findViewById(IdRes.selected_des);
			
			this.nextButton = (TextView) view.findViewById(IdRes.next_btn);
			this.nextButton.setOnClickListener(this);
			this.okButton = (TextView) view.findViewById(IdRes.ok_btn);
			this.okButton.setOnClickListener(this);
			this.selectedNumsLayout = (LinearLayout) view.findViewById(IdRes.selected_nums);
			
			loadIssue();
		}
		return view;
	}
	
	/**
	 * Requests the issue number for this prediction type and shows it in the description. With no
	 * network or on error, it shows a dialog and the tip line, and issueNo stays empty so a later
	 * tap can retry.
	 */
	private void loadIssue() {
		if (AppUtil.isNetworkAvailable(getActivity())) {
			if (!TextUtils.isEmpty(this.issueNo)) {
				return; //已经获取到期数
			}
			showLoading();
			ApiRequester.getInstance().checkCanPublishPredict(0, new ResponseListener() {
				@Override
				public void onSuccess(int requestId, Object res, Object extra) {
					hideLoading2();
					JSONObject obj = (JSONObject) res;
					// A response with no "issue" key leaves issueNo and the UI unchanged and shows
					// no message.
					if (obj != null && obj.has("issue")) {
						issueNo = obj.optString("issue");
						if (TextUtils.isEmpty(issueNo)) {
							AppUtil.showErrorDialog(getActivity(), "未获取到预测的期数，请稍后重试");
							tipText.setText("未获取到预测的期数，请稍后重试"); 
							tipText.setVisibility(View.VISIBLE);
						} else {
							tipText.setVisibility(View.GONE);
							descText.setText("#预测#" + lotteryInfo.name + "第" + issueNo + "期: " + (duplexMode ? "预测复式" : "预测单注"));
						}
					}
				}
				
				@Override
				public boolean onError(int requestId, Object error, Object extra) {
					hideLoading2();
					AppUtil.showErrorDialog(getActivity(), "未拉取预测数据，请稍后重试");
					tipText.setText("未获取到预测的期数，请稍后重试"); 
					tipText.setVisibility(View.VISIBLE);
					return true;
				}
			}, this.predictionFlag, this.predictionConfig.code);
		} else {
			AppUtil.showErrorDialog(getActivity(), "请联网后重试");
			tipText.setText("未获取到预测的期数，请联网后重试");
			tipText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Rebuilds both pickers inside numsLayout. Duplex mode allows up to 12 red and 6 blue picks.
	 * Single mode caps each colour at its required count; for example, redCount 6 caps red at 6.
	 */
	private void setupNumsViews() {
		this.numsLayout.removeAllViews();
		
		this.redNumsView = NumsView.createDefault(getActivity());
		this.redNumsView.addRange(this.lotteryInfo.redPick, this.lotteryInfo.redRange, true);
		this.redNumsView.setHeader("红球号码", "(需要" + (this.duplexMode ? "至少" : "") + "选择" + this.lotteryInfo.redCount + "个号码)", 0, null);
		this.redNumsView.setSelectAmountMax(this.duplexMode ? 12 : this.lotteryInfo.redCount);
		this.numsLayout.addView(this.redNumsView);
		
		this.blueNumsView = NumsView.createDefault(getActivity());
		this.blueNumsView.addRange(this.lotteryInfo.blueFlag, this.lotteryInfo.blueRange, false);
		this.blueNumsView.setHeader("蓝球号码", "(需要" + (this.duplexMode ? "至少" : "") + "选择" + this.lotteryInfo.blueCount + "个号码)", 0, null);
		this.blueNumsView.setSelectAmountMax(this.duplexMode ? 6 : this.lotteryInfo.blueCount);
		this.numsLayout.addView(this.blueNumsView);
		
		// When isEnabled is false for this config, the blue picker is only hidden. Its select
		// count stays 0, and validation still compares that count against blueCount.
		if (!TrendUtil.LotteryConfig2.isEnabled(this.lotteryInfo)) {
			this.blueNumsView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Re-inflates one row per stored group, showing its red and blue balls as non-clickable
	 * numbers with a delete button, then updates the label and the next button. Called after every
	 * add and every delete.
	 */
	private void refreshSelectedList() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		this.selectedNumsLayout.removeAllViews();
		this.selectedDesText.setVisibility(this.groups.size() > 0 ? View.VISIBLE : View.GONE);
		AppUtil.showToast(this.groups.size() > 0 ? "已选择了" + this.groups.size() + "组" : "当前没有已完成的预测号码", getActivity());
		
		for (int i = 0; i < this.groups.size(); i++) {
			RelativeLayout itemView = (RelativeLayout)inflater.inflate(LayoutRes.list_mynums_item, null);
			AppUtil.setTextIfNotEmpty(itemView.findViewById(IdRes.nums_type), this.duplexMode ? "复式" : "单注");
			
			NumsView numsView = (NumsView)itemView.findViewById(IdRes.nums_view);
			numsView.columns = 9;
			numsView.spacing = NumberUtils.dpToHalfPx(getActivity(), 2.0F);
			PredictionGroup group = this.groups.get(i);
			String[] redNums = group.redNums.split(",");
			for (int n = 0; n < redNums.length; n++) {
				numsView.addNumbers(new NumberView[]{NumberView.createRed(getActivity(), redNums[n], true)});
			}
			String[] blueNums = group.blueNums.split(",");
			for (int n = 0; n < blueNums.length; n++) {
				numsView.addNumbers(new NumberView[]{NumberView.createBlue(getActivity(), blueNums[n], true)});
			}
			numsView.setAllNumbersClickable(false);
			
			// Each row captures its own index. After a removal the whole list is rebuilt, so the
			// remaining rows get fresh indices; the bounds check skips an index that is out of
			// range.
			final int index = i;
			AppUtil.setClickListenerById(itemView, IdRes.btn_layout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index >= 0 && index < groups.size()) {
						groups.remove(index);
						refreshSelectedList();
					}
				}
			});
			
			this.selectedNumsLayout.addView(itemView);
		}
		
		
		// Duplex mode allows 2 groups and single mode allows 5. The next button is disabled once
		// the group count reaches maxGroups - 1 (4 of 5 in single mode). After that, the last
		// group can only come from the ok button, which adds the pending picks on submit.
		final int maxGroups = this.duplexMode ? 2 : 5; 
		this.selectedDesText.setText("已预测的号码组合(最多预测" + maxGroups + "组):");
		this.nextButton.setEnabled(this.groups.size() < maxGroups - 1);
		this.nextButton.setText(this.groups.size() >= maxGroups - 1 ? "(最多预测" + maxGroups + "组)" : "再预测一组");
	}
	
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == IdRes.next_btn) {
			// On success the pickers are cleared and re-enabled for the next group; on failure the
			// picks stay in place so the user can correct them.
			String err = validateAndAddGroup();
			if (!TextUtils.isEmpty(err)) {
				AppUtil.showToast(err, getActivity());
			} else {
				this.redNumsView.deselectAll();
				this.blueNumsView.deselectAll();
				this.redNumsView.enableAll();
				this.blueNumsView.enableAll();
				refreshSelectedList();
			}
		} else if (id == IdRes.ok_btn) {
			submitResult();
		}
	}
	
	/**
	 * Adds any pending picks as a final group, then finishes the activity with either a JSON
	 * result or RESULT_CANCELED.
	 */
	private void submitResult() {
		// Picks or groups without an issue number block the submit. With no picks and no groups,
		// the check passes and the activity finishes as cancelled.
		if (TextUtils.isEmpty(this.issueNo) && (this.groups.size() > 0 || this.redNumsView.getSelectCount() + this.blueNumsView.getSelectCount() > 0)) {
			AppUtil.showToast("未获取到预测的期数，请稍后重试", getActivity());
			return;
		}
		// Pending picks are validated and added as the last group; a validation error shows a
		// toast and aborts without finishing.
		if (this.redNumsView.getSelectCount() + this.blueNumsView.getSelectCount() > 0) {
			String err = validateAndAddGroup();
			if (!TextUtils.isEmpty(err)) {
				AppUtil.showToast(err, getActivity());
				return;
			}
		}
		
		if (this.groups.size() <= 0) {
			getActivity().setResult(Activity.RESULT_CANCELED);
		} else {
			StringBuilder resp = new StringBuilder();
			// Produces, for example,
			// {"lottery_key":"code","issue":"N","type":"flag","data":[["reds","blues"]]}. A
			// group's blue string is left out when it is empty.
			resp.append("{\"lottery_key\":\"" + this.predictionConfig.code + "\",\"issue\":\"" + this.issueNo + "\",\"type\":\"" + this.predictionFlag + "\",\"data\":[");
			for (int i = 0; i < this.groups.size(); i++) {
				resp.append("[\"" + this.groups.get(i).redNums + "\"");
				if (!TextUtils.isEmpty(this.groups.get(i).blueNums)) {
					resp.append(",\"" + this.groups.get(i).blueNums + "\"");
				}
				resp.append("]");
				if (i < this.groups.size() - 1) {
					resp.append(",");
				}
			}
			resp.append("]}");
			
			Intent intent = new Intent();
			intent.putExtra("result", resp.toString());
			getActivity().setResult(Activity.RESULT_OK, intent);
		}
		
		getActivity().finish();
	}
	
	@Override
	public String getPageName() {
		return "live_prediction";
	}
	
	/**
	 * Returns an error message, or an empty string after appending the selected numbers as a new
	 * group. Duplex mode needs at least the required count of each colour plus at least one extra
	 * ball overall: with redCount 6 and blueCount 1, 6+1 fails while 7+1 or 6+2 passes. Single
	 * mode needs exact counts.
	 */
	private String validateAndAddGroup() {
		if (this.duplexMode) {
			if (this.redNumsView.getSelectCount() < this.lotteryInfo.redCount) {
				return "红球需要至少选择" + this.lotteryInfo.redCount + "个";
			}
			if (this.blueNumsView.getSelectCount() < this.lotteryInfo.blueCount) {
				return "蓝球需要至少选择" + this.lotteryInfo.blueCount + "个";
			}
			if (this.redNumsView.getSelectCount() + this.blueNumsView.getSelectCount() < this.lotteryInfo.redCount + this.lotteryInfo.blueCount + 1) {
				return "红球和蓝球的总球数需要选择多于" + (this.lotteryInfo.redCount + this.lotteryInfo.blueCount) + "个";
			}
		} else {
			if (this.redNumsView.getSelectCount() != this.lotteryInfo.redCount) {
				return "红球需要选择" + this.lotteryInfo.redCount + "个";
			}
			if (this.blueNumsView.getSelectCount() != this.lotteryInfo.blueCount) {
				return "蓝球需要选择" + this.lotteryInfo.blueCount + "个";
			}
		}
		
		PredictionGroup group = new PredictionGroup();
		
		String redList = "";
		// Selected ball texts are read in picker order and joined with commas; for example, texts
		// 3, 11 and 25 give "3,11,25".
		ArrayList<NumberView> redItems = this.redNumsView.getSubItems();
		for (int i = 0; i < redItems.size(); i++) {
			if (redItems.get(i).isSelected()) {
				redList += redItems.get(i).getText().toString().trim();
				redList += ",";
			}
		}
		// The trailing comma is dropped; with no selection the string stays empty.
		if (redList.endsWith(",")) {
			redList = redList.substring(0, redList.length() - 1);
		}
		group.redNums = redList;
		
		String blueList = "";
		ArrayList<NumberView> blueItems = this.blueNumsView.getSubItems();
		for (int i = 0; i < blueItems.size(); i++) {
			if (blueItems.get(i).isSelected()) {
				blueList += blueItems.get(i).getText().toString().trim();
				blueList += ",";
			}
		}
		if (blueList.endsWith(",")) {
			blueList = blueList.substring(0, blueList.length() - 1);
		}
		group.blueNums = blueList;
		
		this.groups.add(group);
		return "";
	}
	
	/**
	 * One completed prediction; each field holds comma-separated ball texts, and blueNums is empty
	 * when no blue ball was picked.
	 */
	public class PredictionGroup {
		public String redNums;
		public String blueNums;
	}
	
}
