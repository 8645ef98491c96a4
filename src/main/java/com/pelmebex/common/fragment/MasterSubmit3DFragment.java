/*
 * Runs a four-step wizard for publishing a 3D lottery prediction. Step 1 collects seven dan
 * numbers and step 2 collects two kill numbers, both in one shared NumsView. Step 3 collects five
 * numbers for each of three position rows, and step 4 shows a confirmation list. Taps in every
 * NumsView arrive at onNumberSelected, which records them in per-step lists in tap order.
 * refreshStep and applyStepSelection rebuild each view from those lists when the step changes, and
 * the submit button sends them to the server as a JSON string.
 */
package com.pelmebex.common.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.share.ShareContent;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.push.PushTagManager;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryResultManager;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.lottery.Lottery;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registers itself as the click listener, as the selection listener of the main view and every
 * position view, and as a listener on the LotteryResultManager singleton. Its onEvent does
 * nothing.
 */
public class MasterSubmit3DFragment extends FragmentBase implements
		View.OnClickListener, EventCallback, NumsView.SelectionListener {

	private View rootView;
	protected LinearLayout numsLayout;
	private LinearLayout numbersRootLayout;
	LotteryResultManager lotteryHelper;
	protected NumsView mainNumsView;
	/**
	 * Filled by addPositionViews. Indices 0, 1 and 2 are read everywhere as hundreds, tens and
	 * units.
	 */
	protected ArrayList<NumsView> positionViews = new ArrayList<NumsView>();
	protected TrendUtil.LotteryConfig2 trendData = null;

	private ImageView backBtn;
	private TextView resultView;
	private TextView saveBtn, submitBtn;
	private TextView titleView;
	private TextView selectedCountView;
	private RelativeLayout redTitleLayout;
	private CheckBox shareCheckBox;
	private LinearLayout shareContainer, resultContainer;
	private String lotteryKey;

	/**
	 * Wizard state runs from 1 to 4. Save moves it forward, and back or onBackPressed moves it
	 * backward. Every branch below keys on this value.
	 */
	private int step = 1;

	// 算号的数据
	private ArrayList<Integer> danNums = new ArrayList<Integer>();
	/**
	 * Each list keeps numbers in tap order and drops a value when it is deselected.
	 * buildResultTexts reads prefixes of these lists, so the first numbers tapped are the ones
	 * every shorter mode uses.
	 */
	private ArrayList<Integer> killNums = new ArrayList<Integer>();
	private ArrayList<Integer> hundredsNums = new ArrayList<Integer>();
	private ArrayList<Integer> tensNums = new ArrayList<Integer>();
	private ArrayList<Integer> unitsNums = new ArrayList<Integer>();

	/**
	 * Eleven labels, paired by index with the eleven strings buildResultTexts returns. The two
	 * must stay in the same order.
	 */
	private String[] modeNames = { "独胆", "双胆", "三胆", "杀一", "杀二",
			"五码组选", "六码组选", "七码组选", "定位3*3*3", "定位4*4*4 ", "定位5*5*5 ", };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(AppResources.LayoutRes.fragment_master_3dselection, null);

		// The fragment needs arguments carrying "lotterykey". Without them, getString is called on
		// null and onCreateView throws; the key is sent with the submit request.
		Bundle b = this.getArguments();
		lotteryKey = b.getString("lotterykey");

		setupTitle(rootView,"独胆");
		TextView setBtn = (TextView) rootView.findViewById(AppResources.IdRes.set_btn);
		setBtn.setOnClickListener(this);
		setBtn.setText("");
		setBtn.setBackgroundResource(AppResources.DrawableRes.btn_title_bg);


		// lotteryType must be set on the shared manager before it is read back to pick trendData.
		// trendData in turn drives the ranges in setupNumsViews and addPositionViews.
		lotteryHelper = LotteryResultManager.getInstance();
		lotteryHelper.lotteryType = TrendUtil
				.getCode(Lottery.LotteryType.FUCAI3D);
		lotteryHelper.addListener(this);
		this.trendData = TrendUtil.getConfig(TrendUtil
				.fromCode(lotteryHelper.lotteryType));

		numbersRootLayout = (LinearLayout) rootView
				.findViewById(AppResources.IdRes.numbersRootLayout);
		numsLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.nums_layout);
		mainNumsView = (NumsView) rootView.findViewById(AppResources.IdRes.selection_reds_view);
		backBtn = (ImageView) rootView.findViewById(AppResources.IdRes.back_btn);
		resultView = (TextView) rootView.findViewById(AppResources.IdRes.result_view);
		saveBtn = (TextView) rootView.findViewById(AppResources.IdRes.save_btn);
		titleView = (TextView) rootView.findViewById(AppResources.IdRes.title_view);
		redTitleLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes.red_title_layout);
		selectedCountView = (TextView) rootView.findViewById(AppResources.IdRes.numberTextView);
		resultContainer = (LinearLayout) rootView.findViewById(AppResources.IdRes.containerLayout);
		// Same id as setBtn above, so the title button also acts as the submit button. onClick
		// only submits when step is 4.
		submitBtn = (TextView) rootView.findViewById(AppResources.IdRes.set_btn);
		shareCheckBox = (CheckBox) rootView.findViewById(AppResources.IdRes.checkbox_share);
		shareContainer = (LinearLayout) rootView.findViewById(AppResources.IdRes.checkbox_share_container);
		// Tapping the text next to the checkbox toggles the checkbox in onClick.
		AppUtil.setClickListenerById(rootView, AppResources.IdRes.checkbox_share_txt, this);

		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		setupNumsViews();
		// This must run after setupNumsViews and after numsLayout is looked up, because it reads
		// trendData and adds rows to numsLayout.
		addPositionViews();
		return rootView;
	}

	@Override
	public String getPageName() {
		return "select_3d";
	}

	/**
	 * Swaps the number pickers for a list of mode label and result text pairs. removeAllViews
	 * keeps the list from doubling when step 4 is reached again after going back to step 3.
	 */
	private void showResultConfirm() {
		shareContainer.setVisibility(View.VISIBLE);
		numbersRootLayout.setVisibility(View.GONE);
		resultContainer.setVisibility(View.VISIBLE);
		setupTitle(this.rootView, "选号结果确认");
		submitBtn.setText("提交");
		submitBtn.setVisibility(View.VISIBLE);
		ArrayList<String> strings = buildResultTexts();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		resultContainer.removeAllViews();
		// strings comes from buildResultTexts and has exactly modeNames.length entries, so get(i)
		// stays in bounds. The shared params give only the label rows their top margin.
		for(int i=0;i<modeNames.length;i++){
			String modeName=modeNames[i];
			String content=strings.get(i);
			TextView type=new TextView(this.getActivity());
			type.setTextSize(16);
			type.setTextColor(Color.parseColor("#888888"));
			type.setText(modeName);

			TextView label=new TextView(this.getActivity());
			label.setTextSize(18);
			label.setTextColor(Color.parseColor("#4a4a4a"));
			label.setText(content);
			resultContainer.addView(type, params);
			resultContainer.addView(label);
		}
	}

	/**
	 * Needs at least 7 dan numbers, 2 kill numbers and 5 numbers in each position list, or a get
	 * call throws IndexOutOfBoundsException. It only runs at step 4, after the save checks in
	 * onClick. Each mode uses a prefix: 1, 2 or 3 dans, 1 or 2 kills, 5, 6 or 7 dans, then 3, 4 or
	 * 5 per position.
	 */
	private ArrayList<String> buildResultTexts() {
		ArrayList<String> ret = new ArrayList<String>();

		// 独胆
		String dandanResult = "";
		dandanResult = dandanResult + String.valueOf(danNums.get(0));

		// 双胆
		String shuangdanResult = "";
		shuangdanResult = shuangdanResult + String.valueOf(danNums.get(0))
				+ "  " + String.valueOf(danNums.get(1));

		// 三胆
		String sandanResult = "";
		sandanResult = sandanResult + String.valueOf(danNums.get(0)) + "  "
				+ String.valueOf(danNums.get(1)) + "  "
				+ String.valueOf(danNums.get(2));

		// 杀一
		String shayiResult = "";
		shayiResult = shayiResult + String.valueOf(killNums.get(0));

		// 杀二
		String sha2Result = "";
		sha2Result = sha2Result + String.valueOf(killNums.get(0)) + "  "
				+ String.valueOf(killNums.get(1));

		// 五码
		String wumaResult = "";
		wumaResult = wumaResult + String.valueOf(danNums.get(0)) + "  "
				+ String.valueOf(danNums.get(1)) + "  "
				+ String.valueOf(danNums.get(2)) + "  "
				+ String.valueOf(danNums.get(3)) + "  "
				+ String.valueOf(danNums.get(4));

		// 六码
		String liuMaResult = "";
		liuMaResult = liuMaResult + String.valueOf(danNums.get(0)) + "  "
				+ String.valueOf(danNums.get(1)) + "  "
				+ String.valueOf(danNums.get(2)) + "  "
				+ String.valueOf(danNums.get(3)) + "  "
				+ String.valueOf(danNums.get(4)) + "  "
				+ String.valueOf(danNums.get(5));

		// 七码
		String qiMaResult = "";
		qiMaResult = qiMaResult + String.valueOf(danNums.get(0)) + "  "
				+ String.valueOf(danNums.get(1)) + "  "
				+ String.valueOf(danNums.get(2)) + "  "
				+ String.valueOf(danNums.get(3)) + "  "
				+ String.valueOf(danNums.get(4)) + "  " + String.valueOf(danNums.get(5))
				+ "  " + String.valueOf(danNums.get(6));

		// 定位
		String dingWeiResult = "";
		// With hundreds [4,7,1,9,2], tens [0,3,5,6,8] and units [1,2,3,4,5], the first line is "4
		// 7  1   *  0  3  5   *  1  2  3  ".
		dingWeiResult = dingWeiResult + formatNums(hundredsNums, 3) + " *  "
				+ formatNums(tensNums, 3) + " *  " + formatNums(unitsNums, 3);

		String dingWeiResult1 = "";
		dingWeiResult1 = dingWeiResult1 + formatNums(hundredsNums, 4) + " *  "
				+ formatNums(tensNums, 4) + " *  " + formatNums(unitsNums, 4);

		String dingWeiResult2 = "";
		dingWeiResult2 = dingWeiResult2 + formatNums(hundredsNums, 5) + " *  "
				+ formatNums(tensNums, 5) + " *  " + formatNums(unitsNums, 5);

		ret.add(dandanResult);
		ret.add(shuangdanResult);
		ret.add(sandanResult);
		ret.add(shayiResult);
		ret.add(sha2Result);
		ret.add(wumaResult);
		ret.add(liuMaResult);
		ret.add(qiMaResult);
		ret.add(dingWeiResult);
		ret.add(dingWeiResult1);
		ret.add(dingWeiResult2);
		return ret;
	}

	/**
	 * Takes the first length entries, each followed by two spaces. For example [4,7,1,9,2] with
	 * length 3 gives "4  7  1  ". It throws if the list is shorter than length.
	 */
	private String formatNums(ArrayList<Integer> nums, int length) {
		String result = "";
		for (int i = 0; i < length; i++) {
			result = result + String.valueOf(nums.get(i)) + "  ";
		}
		return result;
	}

	/**
	 * Rebuilds the widgets for steps 1 to 3 from the stored lists. Step 4 is drawn by
	 * showResultConfirm instead, so this method does nothing for it.
	 */
	private void refreshStep() {
		if (step == 1) {
			updateSelectedCount(danNums.size());
			redTitleLayout.setVisibility(View.VISIBLE);
			mainNumsView.setVisibility(View.VISIBLE);
			numsLayout.setVisibility(View.GONE);
			mainNumsView.setVisibility(View.VISIBLE);
			shareContainer.setVisibility(View.GONE);
			titleView
					.setText("选出7个胆码，先选出最可能出现的号码，再选次可能出现的号码，以此类推");
			setupTitle(rootView, "选出胆码");
			saveBtn.setText("下一步");

			showStepNums(step);
			// Re-enables the dan numbers that applyStepSelection(2) disabled, before the dan
			// selections are restored below.
			mainNumsView.enableAll();
			applyStepSelection(step);
		}else if(step==2){
			updateSelectedCount(killNums.size());
			shareContainer.setVisibility(View.GONE);
			numsLayout.setVisibility(View.GONE);
			mainNumsView.setVisibility(View.VISIBLE);
			showStepNums(step);
			redTitleLayout.setVisibility(View.VISIBLE);
			mainNumsView.setVisibility(View.VISIBLE);
			titleView.setText("选出2个杀码，优先选出最不可能出现的号码，然后选出次不可能出现的号码");
			applyStepSelection(step);
			setupTitle(rootView, "选出杀码");
			saveBtn.setText("下一步");
		}else if(step==3){
			// Total across the three position lists, matching the count onNumberSelected shows
			// during step 3.
			updateSelectedCount(hundredsNums.size()+tensNums.size()+unitsNums.size());
			numsLayout.setVisibility(View.VISIBLE);
			positionViews.get(0).enableAll();
			positionViews.get(1).enableAll();
			positionViews.get(2).enableAll();
			// Clears the position rows first, so that applyStepSelection(3) can rebuild them only
			// from the lists. goBackStep empties those lists, so a fresh visit to step 3 starts
			// with nothing selected.
			positionViews.get(0).deselectAll();
			positionViews.get(1).deselectAll();
			positionViews.get(2).deselectAll();
			mainNumsView.setVisibility(View.GONE);
			titleView.setText("选出百位十位个位上最可能出现的5个数字，先选出最可能出现的号码，再选次可能出现的号码，以此类推");
			redTitleLayout.setVisibility(View.GONE);
			mainNumsView.setVisibility(View.GONE);
			shareContainer.setVisibility(View.GONE);
			setupTitle(rootView, "选出定位码");
			resultView.setText("");
			saveBtn.setText("查看选号结果");
			showStepNums(step);
			applyStepSelection(step);
		}
	}

	protected void setupNumsViews() {
		// 设置开奖号码范围
		mainNumsView.columns = 5;
		mainNumsView.spacing = NumberUtils.dpToHalfPx(getActivity(), 4);
		mainNumsView.itemSizeRatio = 2.5f;
		mainNumsView.addRange(this.trendData.redPick, this.trendData.redRange,
				true, false);
		mainNumsView.setSelectionListener(this);
		mainNumsView.setAllNumbersClickable(true);
	}

	protected void addPositionViews() {
		// Later code reads positionViews.get(0) to get(2), so this difference must be at least 3.
		int numOfPositions = trendData.hidden - trendData.singleFlag;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < numOfPositions; i++) {
			LinearLayout itemLayout = (LinearLayout) inflater.inflate(
					AppResources.LayoutRes.selection_item_layout, null);
			TextView title = (TextView) itemLayout.findViewById(AppResources.IdRes.item_title);
			title.setText(NumberUtils.toVerticalText(NumberUtils
					.positionName(trendData.redCount, i)));
			AppUtil.setChildVisibility(itemLayout, AppResources.IdRes.item_subtitle, View.GONE);

			// Integer division splits the range over two rows. For example, a range from 0 to 9
			// gives (9 - 0 + 1) / 2 = 5 columns.
			int columnsNum = (trendData.redRange - trendData.redPick + 1) / 2;
			NumsView numsView = (NumsView) itemLayout
					.findViewById(AppResources.IdRes.item_nums);
			numsView.configure(columnsNum,
					NumberUtils.dpToHalfPx(getActivity(), 4), 0, 2.5f);
			numsView.addRange(trendData.redPick, trendData.redRange, true,
					false);
			numsView.setSelectionListener(this);
			numsLayout.addView(itemLayout);

			positionViews.add(numsView);
		}

	}

	@Override
	public boolean onBackPressed() {
		return this.goBackStep();
	}

	/**
	 * Returns true when it changed the step and false at step 1. At step 1, onClick finishes the
	 * activity.
	 */
	private boolean goBackStep() {
		boolean isHandle = false;
		if (step == 3) {
			step = 2;
			isHandle = true;
			// The position lists are cleared after the redraw, but the position rows keep their
			// selections until refreshStep(3) deselects them.
			refreshStep();

			hundredsNums.clear();
			unitsNums.clear();
			tensNums.clear();
		} else if (step == 2) {
			step = 1;
			isHandle = true;
			// refreshStep runs while killNums still holds the kill numbers. That lets
			// applyStepSelection(1) deselect them in the shared view before the list is emptied.
			refreshStep();
			hundredsNums.clear();
			unitsNums.clear();
			tensNums.clear();
			killNums.clear();
		} else if (step == 4) {
			step = 3;
			isHandle = true;
			numbersRootLayout.setVisibility(View.VISIBLE);
			resultContainer.setVisibility(View.GONE);
			submitBtn.setVisibility(View.GONE);
		} else {
			isHandle = false;
		}
		return isHandle;
	}

	private void updateSelectedCount(int count) {
		if(selectedCountView!=null){
			selectedCountView.setText("已经选了" + count + "个号码");
		}
	}

	/**
	 * Builds a comma-joined summary for the given step. At step 3, a star follows each non-empty
	 * position. For example, hundreds [1,2], empty tens and units [5] give "1,2*5".
	 */
	private void showStepNums(int step) {
		if (step == 1) {
			StringBuffer sBuffer = new StringBuffer();
			for (int i = 0; i < danNums.size(); i++) {
				sBuffer.append("" + String.valueOf(danNums.get(i)));
				if (i != danNums.size() - 1) {
					sBuffer.append(",");
				}
			}
			resultView.setText(sBuffer.toString());
		} else if (step == 2) {
			StringBuffer sBuffer = new StringBuffer();
			for (int i = 0; i < killNums.size(); i++) {
				sBuffer.append("" + String.valueOf(killNums.get(i)));
				if (i != killNums.size() - 1) {
					sBuffer.append(",");
				}
			}
			resultView.setText(sBuffer.toString());
		} else if (step == 3) {
			StringBuffer sBuffer = new StringBuffer();
			for (int i = 0; i < hundredsNums.size(); i++) {
				sBuffer.append("" + String.valueOf(this.hundredsNums.get(i)));
				if (i != hundredsNums.size() - 1) {
					sBuffer.append(",");
				}
			}
			if(hundredsNums.size()!=0){
				sBuffer.append("*");
			}

			for (int i = 0; i < tensNums.size(); i++) {
				sBuffer.append("" + String.valueOf(this.tensNums.get(i)));
				if (i != tensNums.size() - 1) {
					sBuffer.append(",");
				}
			}
			if(tensNums.size()!=0){
				sBuffer.append("*");
			}

			for (int i = 0; i < unitsNums.size(); i++) {
				sBuffer.append("" + String.valueOf(this.unitsNums.get(i)));
				if (i != unitsNums.size() - 1) {
					sBuffer.append(",");
				}
			}

			resultView.setText(sBuffer.toString());
		}
	}

	/**
	 * Pushes the stored lists back into the views. Selection marks are restored, and numbers used
	 * in an earlier step are disabled in later views.
	 */
	private void applyStepSelection(int step) {
		if (step == 1) {
			for (int i = 0; i < danNums.size(); i++) {
					NumberView dan = mainNumsView
							.getNumber(danNums.get(i));
					dan.setSelected(true);
			}
			for (int i = 0; i < killNums.size(); i++) {
					NumberView kill = mainNumsView
							.getNumber(killNums.get(i));
					kill.setSelected(false);
			}
		} else if (step == 2) {
			for (int i = 0; i < killNums.size(); i++) {
					NumberView kill = mainNumsView
							.getNumber(killNums.get(i));
					kill.setSelected(true);
			}
			for (int i = 0; i < danNums.size(); i++) {
				NumberView damn = mainNumsView
						.getNumber(danNums.get(i));
				damn.setEnabled(false);
			}
		} else if (step == 3) {
		// Kill numbers cannot be picked in any position row.
		for (int i = 0; i < killNums.size(); i++) {
			for(int j=0;j<positionViews.size();j++){
				NumberView kill=positionViews.get(j).getNumber(killNums.get(i));
				kill.setEnabled(false);
			}
		}
			// 回显
			for (int i = 0; i < hundredsNums.size(); i++) {
				NumberView nub = positionViews.get(0).getNumber(
						hundredsNums.get(i));
				nub.setSelected(true);
			}
			for (int i = 0; i < tensNums.size(); i++) {
				NumberView nub = positionViews.get(1).getNumber(
						tensNums.get(i));
				nub.setSelected(true);
			}
			for (int i = 0; i < unitsNums.size(); i++) {
				NumberView nub = positionViews.get(2).getNumber(
						unitsNums.get(i));
				nub.setSelected(true);
			}
		}
		
	}

	/**
	 * For example, [4,7,1,9,2] with length 5 gives "4,7,1,9,2", and length 0 gives "". It throws
	 * if the list holds fewer than length entries.
	 */
	private String joinNumsWithComma(ArrayList<Integer> nums, int length) {
		String result = "";
		for (int i = 0; i < length; i++) {
			if (i == length - 1) {
				result = result + String.valueOf(nums.get(i));
			} else {
				result = result + String.valueOf(nums.get(i)) + ",";
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// The share option belongs only to step 4, so it is hidden before any step change.
		if (v.getId() == AppResources.IdRes.back_btn) {
			shareContainer.setVisibility(View.GONE);
			if (goBackStep()) {
				// 停留在本页面，由于步骤变化而修改页面
			} else {
				getActivity().finish();
			}
		}
		
		else if (v.getId() ==AppResources.IdRes.checkbox_share_txt) {
			shareCheckBox.setChecked(!shareCheckBox.isChecked());
		}

		// 动作：提交定位到服务器
		else if (v.getId() ==AppResources.IdRes.set_btn && step == 4) {
			String danStr = "";
			for (int i = 0; i < danNums.size(); i++) {
				if (i != danNums.size() - 1) {
					danStr = danStr + String.valueOf(danNums.get(i)) + ",";
				} else {
					danStr = danStr + String.valueOf(danNums.get(i));
				}
			}
			String killStr = "";
			for (int i = 0; i < killNums.size(); i++) {
				if (i != killNums.size() - 1) {
					killStr = killStr + String.valueOf(killNums.get(i)) + ",";
				} else {
					killStr = killStr + String.valueOf(killNums.get(i));
				}
			}

			// 定位：格式为 1,2,3*1,2,3*1,2,3
			JSONObject jsonObject = new JSONObject();
			String dingweiInfo = "";
			// Each position sends its first 5 numbers, the count the step 3 save check demands.
			dingweiInfo = dingweiInfo + joinNumsWithComma(hundredsNums, 5)
					+ "*" + joinNumsWithComma(tensNums, 5) + "*"
					+ joinNumsWithComma(unitsNums, 5);
			try {
				jsonObject.put("dan", danStr);
				jsonObject.put("sha", killStr);
				jsonObject.put("dingwei", dingweiInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String content = jsonObject.toString();
			// Stays disabled until one of the callbacks below runs. Both callbacks enable it
			// again.
			submitBtn.setEnabled(false);

			ApiRequester.getInstance()
			.publishMasterV2(1, new ResponseListener() {

				@Override
				public boolean onError(int requestId, Object arg1,
						Object arg2) {
					submitBtn.setEnabled(true);
					AppUtil.showToast("提交失败，请检查网络或者重新提交～", getActivity());
					return true;
				}

				@Override
				public void onSuccess(int requestId, Object arg1, Object arg2) {
					// Sets the push tag only while the fragment still has a context. After that,
					// it stops without UI work if the activity is gone.
					if (getContext() != null) {
						 PushTagManager.getInstance().setTag2(getContext(), "g_master", 1);
					}
					submitBtn.setEnabled(true);
					if (getActivity() == null) {
						return;
					}
					AppUtil.showToast("提交成功", getActivity());
					// The share text holds the app name and the current user's name, and the link
					// is built from the package name. Dismissing the share dialog finishes the
					// activity, just as the unchecked path does at once.
					if (shareCheckBox.isChecked()) {
						String text = "我在"
								+ getString(AppResources.StringRes.app_name)
								+ "（官方版）中发布了本期福彩3D预测。"
								+ " 点击链接下载应用后搜索 \""
								+ User.getCurrent().name
								+ "\"，查看我的所有预测。";
						ShareContent content = new ShareContent(
								"",
								text,
								text,
								"http://a.app.qq.com/o/simple.jsp?pkgname="
										+ getContext().getPackageName());

						DialogHelper.showShareDialogWithListener(
				getActivity(), content,
								"分享到QQ空间等社交网络，大幅提高你的销量以及知名度。",
								new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(
											DialogInterface dialog) {
										if (getActivity() != null) {
											getActivity().finish();
										}
									}
								});
					} else {
						getActivity().finish();
					}
				}
			}, lotteryKey, content);

		}

		// Checks the current step's count before moving on. A failed check shows a toast and
		// leaves step unchanged.
		if (v.getId() ==AppResources.IdRes.save_btn) {

			if (step == 1) {
				int danCount = mainNumsView.getSelectNums().size();
				if (danCount != 7) {
					AppUtil.showToast("必须选出7个号码!", getActivity());
				} else {
					step = 2;
					refreshStep();
				}
			} else if (step == 2) {
				// Counts only enabled selections, because the disabled dan numbers are still
				// selected in the same view.
				int killCount = mainNumsView.getEnableSelectNums().size();
				if (killCount != 2) {
					AppUtil.showToast("必须选出2个号码!", getActivity());
				} else {
					step = 3;
					refreshStep();
				}

			} else if (step == 3) {
				NumsView numsViewHundreds = positionViews.get(0);
				NumsView numsViewTens = positionViews.get(1);
				NumsView numsViewUnits = positionViews.get(2);

				// Checks hundreds, then tens, then units. The first row without exactly 5 numbers
				// stops the check.
				ArrayList<Integer> hTempNums = numsViewHundreds
						.getEnableSelectNums();
				if (hTempNums.size() != 5) {
					AppUtil.showToast("百位必须选出了5个号码", getActivity());
					return;
				}

				ArrayList<Integer> tTempNums = numsViewTens
						.getEnableSelectNums();
				if (tTempNums.size() != 5) {
					AppUtil.showToast("十位必须选出了5个号码", getActivity());
					return;
				}

				ArrayList<Integer> uTempNums = numsViewUnits
						.getEnableSelectNums();
				if (uTempNums.size() != 5) {
					AppUtil.showToast("个位必须选出了5个号码", getActivity());
					return;
				}
				step = 4;
				showResultConfirm();

			}
		}
	}

	@Override
	public void onNumberSelected(NumberView numberView, int number) {
		if (step == 1) {

			ArrayList<Integer> sTempNums = mainNumsView.getSelectNums();
			this.updateSelectedCount(sTempNums.size());
			if (sTempNums.size() == 7) {
				AppUtil.showToast("已经选出了7个号码", getActivity());
			}
			// nub is an Integer, so remove below is ArrayList.remove(Object) and drops the value.
			// Deselecting 3 removes the entry 3, not the item at index 3. The label text must
			// parse as an integer.
			Integer nub = Integer.valueOf(numberView.getText().toString());
			if (numberView.isSelected()) {
				danNums.add(nub);
			} else {
				danNums.remove(nub);
			}
			showStepNums(step);
		} else if (step == 2) {
			ArrayList<Integer> enableSNums = mainNumsView
					.getEnableSelectNums();
			this.updateSelectedCount(enableSNums.size());
			if (enableSNums.size() == 2) {
				AppUtil.showToast("已经选出了2个号码", getActivity());
			}
			Integer nub = Integer.valueOf(numberView.getText().toString());
			if (numberView.isSelected()) {
				killNums.add(nub);
			} else {
				killNums.remove(nub);
			}
			showStepNums(step);
		} else if (step == 3) {
			// Disables the kill numbers again in every position row on each tap.
			for (int i = 0; i < killNums.size(); i++) {
				for(int j=0;j<positionViews.size();j++){
					NumberView kill=positionViews.get(j).getNumber(killNums.get(i));
					kill.setEnabled(false);
				}
			}

			NumsView numsViewHundreds = positionViews.get(0);
			NumsView numsViewTens = positionViews.get(1);
			NumsView numsViewUnits = positionViews.get(2);

			this.updateSelectedCount(numsViewHundreds.getEnableSelectNums()
					.size()
					+ numsViewTens.getEnableSelectNums().size()
					+ numsViewUnits.getEnableSelectNums().size());

			Integer nub = Integer.valueOf(numberView.getText().toString());
			// Finds which position row owns the tapped view through getSubItems. A tap matching
			// none of the three rows changes no list.
			if (numsViewHundreds.getSubItems().contains(numberView)) {
				ArrayList<Integer> hTempNums = numsViewHundreds
						.getEnableSelectNums();
				if (hTempNums.size() == 5) {
					AppUtil.showToast("百位已经选出了5个号码", getActivity());
				}

				if (numberView.isSelected()) {
					hundredsNums.add(nub);
				} else {
					hundredsNums.remove(nub);
				}

			} else {
				if (numsViewTens.getSubItems().contains(numberView)) {
					ArrayList<Integer> tTempNums = numsViewTens
							.getEnableSelectNums();
					if (tTempNums.size() == 5) {
						AppUtil.showToast("十位已经选出了5个号码", getActivity());
					}
					if (numberView.isSelected()) {
						tensNums.add(nub);
					} else {
						tensNums.remove(nub);
					}
				} else {
					if (numsViewUnits.getSubItems().contains(numberView)) {
						ArrayList<Integer> uTempNums = numsViewUnits
								.getEnableSelectNums();
						if (uTempNums.size() == 5) {
							AppUtil.showToast("个位已经选出了5个号码", getActivity());
						}
						if (numberView.isSelected()) {
							unitsNums.add(nub);
						} else {
							unitsNums.remove(nub);
						}
					}
				}
			}
			showStepNums(step);

		}
	}

	@Override
	public void onEvent(int eventId, Object... params) {

	}
}
