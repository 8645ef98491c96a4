/*
 * Runs a four-step number-picking wizard for the DALETOU lottery, then a confirmation page, and
 * submits the picks. Steps 1 to 4 share one title, hint, count and pad layout: step 1 picks 20 red
 * numbers, step 2 picks 6 red numbers to kill, step 3 picks 6 blue numbers, and step 4 picks 3
 * blue numbers to kill. Taps reach onNumberSelected, which keeps the four lists in tap order. The
 * save button checks each step's count, and refreshStep redraws the shared views. At step 5,
 * showResultPage shows eleven labelled lines made from the list prefixes, and the set button posts
 * the four lists as comma-joined JSON fields through ApiRequester.publishMasterV2.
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
import com.pelmebex.core.AppResources.DrawableRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.push.PushTagManager;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryResultManager;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.lottery.Lottery;

import java.util.ArrayList;

import org.json.JSONObject;

public class MasterSubmitDaletouFragment extends FragmentBase implements
		View.OnClickListener, EventCallback, NumsView.SelectionListener {
	private TextView submitBtn;
	/**
	 * Shared singleton: onCreateView sets its lotteryType and registers this fragment as a
	 * listener, and trendInfo is derived from that lotteryType.
	 */
	LotteryResultManager selectionManager;
	protected NumsView redNumsView;
	protected NumsView blueNumsView;
	private RelativeLayout redTitleLayout;
	private TextView resultView;
	private TextView titleView;
	private TextView cleanBtn;
	private TextView saveBtn;
	private RelativeLayout blueTitleLayout;
	private View rootView;
	private ImageView backBtn;
	private TextView countText;
	private CheckBox shareCheckBox;
	private LinearLayout shareContainer;
	private LinearLayout numbersLayout;
	private LinearLayout resultContainer;
	/**
	 * Supplies the red and blue ranges used by setupNumsViews, so it must be set before that call.
	 */
	protected TrendUtil.LotteryConfig2 trendInfo = null;
	// 1: red dan, 2: red kill, 3: blue dan, 4: blue kill, 5: result confirmation
	private int step = 1;
	/**
	 * Each list holds the numbers shown on the pad, in the order they were tapped.
	 * buildResultStrings takes prefixes of these lists, so the order carries meaning.
	 * restoreSelection maps number n to pad index n - 1.
	 */
	private ArrayList<Integer> redDanList = new ArrayList<>();
	private ArrayList<Integer> redKillList = new ArrayList<>();
	private ArrayList<Integer> blueDanList = new ArrayList<>();
	private ArrayList<Integer> blueKillList = new ArrayList<>();
	/**
	 * Eleven labels paired by index with the eleven strings from buildResultStrings. Both must
	 * keep the same length and order, or showResultPage mislabels lines or reads past the list.
	 */
	private String []optionNames = {"红球独胆","红球双胆","红球三胆","红球10码","红球20码"
	,"红球杀三","红球杀六","蓝球定一","蓝球定二","蓝球定六","蓝球杀三"};

	private User user = User.getCurrent();
	private String userId = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.fragment_master_selection_daletou,
				null);
		setupTitle(rootView, "选出红球胆码");
		// This is the same view that is later stored in submitBtn. Its text is cleared here, and
		// showResultPage sets it again at step 5.
		TextView setView = (TextView) rootView.findViewById(IdRes.set_btn);
		setView.setOnClickListener(this);
		setView.setText("");
		setView.setBackgroundResource(DrawableRes.btn_title_bg);
		selectionManager = LotteryResultManager.getInstance();
		// The type code must be set before trendInfo is looked up, because the config is resolved
		// from selectionManager.lotteryType.
		selectionManager.lotteryType =  TrendUtil.getCode(Lottery.LotteryType.DALETOU);
		selectionManager.addListener(this);
		trendInfo = TrendUtil.getConfig(TrendUtil.fromCode(selectionManager.lotteryType));
		numbersLayout = (LinearLayout)rootView.findViewById(AppResources.IdRes.numbersLayout);

		redNumsView = (NumsView) rootView.findViewById(IdRes.selection_reds_view);
		backBtn = (ImageView) rootView.findViewById(IdRes.back_btn);
		blueNumsView = (NumsView) rootView.findViewById(IdRes.selection_blues_view);
		resultView = (TextView) rootView.findViewById(IdRes.result_view);
		cleanBtn = (TextView) rootView.findViewById(IdRes.clean_btn);
		saveBtn = (TextView) rootView.findViewById(IdRes.save_btn);
		titleView = (TextView) rootView.findViewById(IdRes.title_view);
		redTitleLayout = (RelativeLayout) rootView.findViewById(IdRes.red_title_layout);
		blueTitleLayout = (RelativeLayout) rootView.findViewById(IdRes.blue_title_layout);
		countText = (TextView) rootView.findViewById(IdRes.numberTextView);
		resultContainer = (LinearLayout)rootView.findViewById(IdRes.containerLayout);
		submitBtn = (TextView)rootView.findViewById(IdRes.set_btn);

		shareCheckBox = (CheckBox) rootView.findViewById(IdRes.checkbox_share);
		shareContainer = (LinearLayout) rootView.findViewById(IdRes.checkbox_share_container);

		AppUtil.setClickListenerById(rootView, IdRes.checkbox_share_txt, this);

		cleanBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		// Needs trendInfo and both pads found above, so it cannot move earlier.
		setupNumsViews();
		// User.getCurrent() is read once when the field is initialised, so userId reflects the
		// user at the time the fragment was created.
		if (user!=null){
			userId = user.id;
		}
		// The flag key is "show_guide" plus userId. When there is no user, userId stays empty, so
		// all such sessions share one key. An existing true value is left untouched.
		if (!PreferenceHelper.getInstance().getBooleanAfterInit(getActivity(),"show_guide"+userId)){
			PreferenceHelper.getInstance().putBoolean("show_guide"+userId,true);
		}
		return rootView;
	}

	@Override
	public String getPageName(){
		return  "select_red_dan_ma_daletou";
	}

	/**
	 * Called once step 4 validates. It swaps the pad for the result container and rebuilds it.
	 * removeAllViews stops a second visit, after backing out of step 5, from duplicating rows. The
	 * one LayoutParams object, with its top margin of 20, is applied only to the label views.
	 */
	private void showResultPage(){
		shareContainer.setVisibility(View.VISIBLE);
		numbersLayout.setVisibility(View.GONE);
		resultContainer.setVisibility(View.VISIBLE);
		setupTitle(rootView, "选号结果确认");
		submitBtn.setText("提交");
		submitBtn.setVisibility(View.VISIBLE);
		ArrayList<String>strings = buildResultStrings();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 20,0, 0);
		resultContainer.removeAllViews();
		for (int i = 0;i < optionNames.length;i ++){
			String name = optionNames[i];
			String number = strings.get(i);
			TextView textView = new TextView(getActivity());
			textView.setTextSize(16);
			textView.setTextColor(Color.parseColor("#888888"));
			textView.setText(name);
			TextView textView1 = new TextView(getActivity());
			textView1.setTextSize(18);
			textView1.setTextColor(Color.parseColor("#4a4a4a"));
			textView1.setText(number);
			resultContainer.addView(textView, layoutParams);
			resultContainer.addView(textView1);
		}
	}

	private ArrayList<String> buildResultStrings(){
		ArrayList<String> strings = new ArrayList<>();
		String line1 = "";
		line1 += String.valueOf(redDanList.get(0));
		String line2 = String.valueOf(redDanList.get(0)) + " "+String.valueOf(redDanList.get(1));
		String line3 = String.valueOf(redDanList.get(0)) + " "+String.valueOf(redDanList.get(1)) + " "+String.valueOf(redDanList.get(2));
		String line4= "";
		for (int i = 0;i < 10;i ++){
			line4 += String.valueOf(redDanList.get(i)) + " ";
		}
		String line5 = "";
		for (int i = 0;i < 20;i ++){
			line5+= String.valueOf(redDanList.get(i)) + " ";
		}
		String line6 = "";
		for (int i = 0;i < 3;i ++){
			line6 += String.valueOf(redKillList.get(i)) + " ";
		}
		String line7 = "";
		for (int i = 0;i < 6;i ++){
			line7+= String.valueOf(redKillList.get(i)) + " ";
		}
		String  line8 = "";
		line8 += String.valueOf(blueDanList.get(0));
		String line9 = "";
		for(int i = 0;i < 2;i ++){
			line9+=  String.valueOf(blueDanList.get(i)) + " ";
		}
		String line10 = "";
		for(int i = 0;i < 6;i ++){
			line10+=  String.valueOf(blueDanList.get(i)) + " ";
		}
		String line11 = "";
		for (int i = 0;i < 3;i ++){
			line11+= String.valueOf(blueKillList.get(i)) + " ";
		}
		strings.add(line1);
		strings.add(line2);
		strings.add(line3);
		strings.add(line4);
		strings.add(line5);
		strings.add(line6);
		strings.add(line7);
		strings.add(line8);
		strings.add(line9);
		strings.add(line10);
		strings.add(line11);
		return strings;
	}
	/**
	 * Redraws the shared views for steps 1 to 4. Step 5 is drawn only by showResultPage, and any
	 * other value changes nothing. Steps 1 and 3 call enableAll first, so that numbers disabled at
	 * steps 2 and 4 become pickable again after going back.
	 */
	private void refreshStep() {
		if (step == 1) {
			updateSelectedCount(redDanList.size());
			redTitleLayout.setVisibility(View.VISIBLE);
			redNumsView.setVisibility(View.VISIBLE);
			blueTitleLayout.setVisibility(View.GONE);
			blueNumsView.setVisibility(View.GONE);
			shareContainer.setVisibility(View.GONE);

			titleView
					.setText("请根据红球号码出现的可能性从大到小，先选最可能出现的号码，再选次可能出现的号码，依此类推，最终选出20个号码。");
			setupTitle(rootView, "选出红球胆码");
			saveBtn.setText("下一步");
			showSelectedText(step);
			redNumsView.enableAll();
			restoreSelection(step);
		} else if (step == 2) {
			updateSelectedCount(redKillList.size());
			showSelectedText(step);
			redTitleLayout.setVisibility(View.VISIBLE);
			redNumsView.setVisibility(View.VISIBLE);
			blueTitleLayout.setVisibility(View.GONE);
			blueNumsView.setVisibility(View.GONE);
			shareContainer.setVisibility(View.GONE);

			titleView
					.setText("请选出6个你想要杀掉的红球号码，先选最不可能出现的，再选次不可能出现的，依此类推。");
			restoreSelection(step);
			setupTitle(rootView, "选出红球杀码");
			saveBtn.setText("下一步");
		} else if (step == 3) {
			updateSelectedCount(blueDanList.size());
			redTitleLayout.setVisibility(View.GONE);
			redNumsView.setVisibility(View.GONE);
			shareContainer.setVisibility(View.GONE);

			blueTitleLayout.setVisibility(View.VISIBLE);
			blueNumsView.setVisibility(View.VISIBLE);
			blueNumsView.enableAll();
			titleView
					.setText("请根据蓝球号码出现的可能性从大到小，先选最可能出现的号码，再选次可能出现的号码，依此类推，最终选出6个号码。");
			setupTitle(rootView, "选出蓝球胆码");
			saveBtn.setText("下一步");
			showSelectedText(step);
			restoreSelection(step);
		} else if (step == 4) {
			updateSelectedCount(blueKillList.size());
			titleView.setText("请选出3个你想要杀掉的蓝球号码，先选最不可能出现的，再选次不可能出现的，依此类推。");
			redTitleLayout.setVisibility(View.GONE);
			shareContainer.setVisibility(View.GONE);

			redNumsView.setVisibility(View.GONE);
			blueTitleLayout.setVisibility(View.VISIBLE);
			blueNumsView.setVisibility(View.VISIBLE);
			setupTitle(rootView, "选出蓝球杀码");
			// Cleared here, then rewritten by showSelectedText below.
			resultView.setText("");
			saveBtn.setText("查看选号结果");
			showSelectedText(step);
			restoreSelection(step);
		}
	}

	/**
	 * Both pads use 7 columns, a 4 dp spacing passed through dpToHalfPx, and an item size ratio of
	 * 2.5. The third argument of addRange is true for red and false for blue.
	 */
	protected void setupNumsViews() {
		redNumsView.columns = 7;
		redNumsView.spacing = NumberUtils.dpToHalfPx(getActivity(), 4);
		redNumsView.itemSizeRatio = 2.5f;

		redNumsView.addRange(trendInfo.redPick, trendInfo.redRange, true);		
		redNumsView.setSelectionListener(this);
		redNumsView.setAllNumbersClickable(true);
		
		blueNumsView.columns = 7;
		blueNumsView.spacing = NumberUtils.dpToHalfPx(getActivity(), 4);
		blueNumsView.itemSizeRatio = 2.5f;

		blueNumsView.addRange(trendInfo.blueFlag, trendInfo.blueRange, false);
		blueNumsView.setSelectionListener(this);
		redNumsView.setAllNumbersClickable(true);
	}

	/**
	 * Left empty. The fragment is still registered with selectionManager as its EventCallback.
	 */
	@Override
	public void onEvent(int event, Object... params) {
		
	}

	@Override
	public boolean onBackPressed() {
		// Returns false only when step is 1 or outside 2 to 5; every other step is handled inside
		// the wizard.
		return handleBack();
	}

	/**
	 * Leaving step n clears that step's list and the lists of all later steps, and keeps the list
	 * of the step returned to. refreshStep runs before the clears, so restoreSelection can still
	 * deselect the leaving step's numbers using the full list. Going from step 5 to step 4 only
	 * swaps the layouts back and keeps every list and the pad state.
	 */
	private boolean handleBack(){
		boolean needCheck = true;
		if (step == 4){
			step -= 1;
			refreshStep();
			blueKillList.clear();
		}else if (step == 3) {
			step -= 1;
			refreshStep();
			blueKillList.clear();
			blueDanList.clear();

		} else if (step == 2) {
			step -= 1;
			refreshStep();
			blueKillList.clear();
			blueDanList.clear();
			redKillList.clear();
		}else if (step == 5){
			step = 4;
			numbersLayout.setVisibility(View.VISIBLE);
			resultContainer.setVisibility(View.GONE);
			submitBtn.setVisibility(View.GONE);
		} else {
			needCheck = false;
		}
		return needCheck;
	}

	/**
	 * Guarded because the count view may be absent from the layout.
	 */
	private void updateSelectedCount(int count) {
		if (countText != null)
			countText.setText("已经选了" + count + "个号码");
	}

	/**
	 * Joins the given step's list with commas and no trailing comma; for example [3, 17, 8] gives
	 * "3,17,8", and an empty list gives "". The parameter hides the step field.
	 */
	private void showSelectedText(int step) {
		switch (step) {
		case 1:
			StringBuffer stringA = new StringBuffer();
			for (int i = 0; i < redDanList.size(); i++) {
				stringA.append(redDanList.get(i) + "");
				if (i != redDanList.size() - 1) {
					stringA.append(",");
				}
			}
			resultView.setText(stringA.toString());
			break;
		case 2:
			StringBuffer stringB = new StringBuffer();
			for (int i = 0; i < redKillList.size(); i++) {
				stringB.append(redKillList.get(i) + "");
				if (i != redKillList.size() - 1) {
					stringB.append(",");
				}
			}
			resultView.setText(stringB.toString());
			break;
		case 3:
			StringBuffer stringC = new StringBuffer();
			for (int i = 0; i < blueDanList.size(); i++) {
				stringC.append(blueDanList.get(i) + "");
				if (i != blueDanList.size() - 1) {
					stringC.append(",");
				}
			}
			resultView.setText(stringC.toString());
			break;
		case 4:
			StringBuffer stringD = new StringBuffer();
			for (int i = 0; i < blueKillList.size(); i++) {
				stringD.append(blueKillList.get(i) + "");
				if (i != blueKillList.size() - 1) {
					stringD.append(",");
				}
			}
			resultView.setText(stringD.toString());
			break;

		}

	}

	/**
	 * Step 1 reselects the red dan numbers and clears any red kill marks. Step 2 reselects the red
	 * kill numbers and disables the red dan numbers, which stay selected, so they cannot be picked
	 * as kills. Steps 3 and 4 repeat the same pattern on the blue pad.
	 */
	private void restoreSelection(int step) {
		if (step == 1) {
			for (int i = 0; i < redDanList.size(); i++) {
				redNumsView.getNumber(redDanList.get(i) - 1).setSelected(true);
			}
			for (int i = 0; i < redKillList.size(); i++) {
				redNumsView.getNumber(redKillList.get(i) - 1).setSelected(false);
			}
			blueNumsView.deselectAll();
		}else if (step == 2){
			for (int i = 0; i < redKillList.size(); i++) {
				redNumsView.getNumber(redKillList.get(i) - 1).setSelected(true);
			}
			for (int i = 0; i< redDanList.size();i++){
				redNumsView.getNumber(redDanList.get(i) - 1).setEnabled(false);
			}
			blueNumsView.deselectAll();
		} else if (step == 3) {
			for (int i = 0; i < blueDanList.size(); i++) {
				blueNumsView.getNumber(blueDanList.get(i) - 1).setSelected(true);
			}
			for (int i = 0; i < blueKillList.size(); i++) {
				blueNumsView.getNumber(blueKillList.get(i) - 1).setSelected(
						false);
			}
		} else if (step == 4) {
			for (int i = 0; i < blueKillList.size(); i++) {
				blueNumsView.getNumber(blueKillList.get(i) - 1).setSelected(
						true);
			}
			for (int i = 0;i < blueDanList.size();i ++){
				blueNumsView.getNumber(blueDanList.get(i) - 1).setEnabled(false);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// handleBack returns false only at step 1, so the back button then closes the host
		// activity.
		if (v.getId() == IdRes.back_btn) {
			shareContainer.setVisibility(View.GONE);
			boolean needCheck = handleBack();
			if (needCheck) {
				return;
			} else {
				getActivity().finish();
			}
		}else if (v.getId() == IdRes.checkbox_share_txt) {
			// Tapping the text beside the checkbox toggles it.
			shareCheckBox.setChecked(!shareCheckBox.isChecked());
		} else if (v.getId() == IdRes.set_btn){
			// The set button does nothing before step 5.
			if (step == 5 ){
				String redDanStr = "";
				for (int i = 0;i < redDanList.size(); i ++){
					if(i != redDanList.size() - 1 ){
						redDanStr += "" + redDanList.get(i) + ",";
					}else redDanStr += "" + redDanList.get(i);
				}
				String redShaStr = "";
				for (int i = 0;i < redKillList.size(); i ++){
					if (i != redKillList.size() - 1 ){
						redShaStr += "" + redKillList.get(i) + ",";
					}else {
						redShaStr += "" + redKillList.get(i);

					}
				}
				String blueDanStr = "";
				for (int i = 0; i < blueDanList.size(); i++) {
					if (i != blueDanList.size() - 1) {
						blueDanStr += "" + blueDanList.get(i) + ",";
					} else blueDanStr += "" + blueDanList.get(i);

				}
				String blueShaStr = "";
				for (int i = 0; i < blueKillList.size(); i++) {
					if (i != blueKillList.size() - 1) {
						blueShaStr += "" + blueKillList.get(i) + ",";
					} else {
						blueShaStr += "" + blueKillList.get(i);
					}
				}
				// If a put call throws, the exception is only printed, and whatever fields were
				// already added are still sent.
				JSONObject object = new JSONObject();
				try{
					object.put("hong_dan",redDanStr);
					object.put("hong_sha",redShaStr);
					object.put("lan_dan",blueDanStr);
					object.put("lan_sha",blueShaStr);
				}catch (Exception e){
					e.printStackTrace();
				}
				String result = object.toString();
				// Disabled while the request is pending. Both callbacks re-enable it, so one tap
				// sends at most one request.
				submitBtn.setEnabled(false);
				ApiRequester.getInstance().publishMasterV2( 1,new ResponseListener() {
					@Override
					public void onSuccess(int requestId, Object result, Object data) {
						// The push tag is set only while a context is available.
						if (getContext() != null) {
							PushTagManager.getInstance().setTag2(getContext(), "g_master", 1);
						}
						submitBtn.setEnabled(true);
						// The fragment may be detached by the time the response arrives; the
						// button has already been re-enabled above.
						if (getActivity() == null) {
							return;
						}
						AppUtil.showToast("提交成功", getActivity());
						// When sharing is checked, the activity closes only after the share dialog
						// is dismissed; otherwise it closes at once. The share text reads
						// User.getCurrent() at this moment, not the user field.
						if (shareCheckBox.isChecked()) {
							String content = "我在" + getString(AppResources.StringRes.app_name) + "（官方版）中发布了本期大乐透预测。 点击链接下载应用后搜索 \"" + User.getCurrent().name+"\"，查看我的所有预测。";
							DialogHelper.showShareDialogWithListener(getActivity(),
									new ShareContent("", content, content, "http://a.app.qq.com/o/simple.jsp?pkgname=" + getContext().getPackageName()),
									"分享到QQ空间等社交网络，大幅提高你的销量以及知名度。", new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											if (getActivity() != null) {
												getActivity().finish();
											}
										}
									});
						} else {
							getActivity().finish();
						}
					}

					@Override
					public boolean onError(int requestId, Object error, Object data) {
						submitBtn.setEnabled(true);
						AppUtil.showToast("提交失败，请检查网络或者重新提交", getActivity());
						// Shows a failure toast and returns true after re-enabling the button.
						return true;
					}

				}, TrendUtil.getCode(Lottery.LotteryType.DALETOU),result);
			}
		}
		// A separate if-chain from the one above, but each view has its own id, so only one branch
		// runs per click. Clear resets only the current step's list and its marks; at step 5 it
		// only blanks the result text and the count.
		if (v.getId() == IdRes.clean_btn) {
			resultView.setText("");
			updateSelectedCount(0);
			if (step == 1) {
				for (int i = 0; i < redDanList.size(); i++)
					redNumsView.getNumber(redDanList.get(i) - 1).setSelected(false);
				redDanList.clear();
			}else if (step == 2) {
				for (int i = 0; i < redKillList.size(); i++)
					redNumsView.getNumber(redKillList.get(i) - 1).setSelected(false);
				redKillList.clear();
			} else if (step == 3) {
				for (int i = 0; i < blueDanList.size(); i++)
					blueNumsView.getNumber(blueDanList.get(i) - 1).setSelected(false);
				blueDanList.clear();
			} else if (step == 4) {
				for (int i = 0; i < blueKillList.size(); i++)
					blueNumsView.getNumber(blueKillList.get(i) - 1).setSelected(
							false);
				blueKillList.clear();
			}
		} else if (v.getId() == IdRes.save_btn) {
			// Step 1 counts every selected red number. Steps 2 and 4 keep the dan numbers selected
			// but disabled on the same pad, so those counts use getEnableSelectNums instead.
			if (step == 1) {
				if (redNumsView.getSelectNums().size() != 20) {
					AppUtil.showToast("必须选出20个号码", getActivity());
				} else {
					step = 2;
					refreshStep();

				}
			}else if (step == 2){
				if (redNumsView.getEnableSelectNums().size() != 6) {
					AppUtil.showToast("必须选出6个号码", getActivity());
				} else {
					step = 3;
					refreshStep();

				}
			} else if (step == 3) {
				if (blueNumsView.getEnableSelectNums().size() != 6) {
					AppUtil.showToast("必须选出6个号码", getActivity());
				} else {
					step = 4;
					refreshStep();
				}
			} else if (step == 4) {
				if (blueNumsView.getEnableSelectNums().size() != 3) {
					AppUtil.showToast("必须选出3个号码", getActivity());
				} else {
					// step must be 5 before showResultPage, because the set button and handleBack
					// rely on it.
					step = 5;
					showResultPage();

				}
			}
		}

	}

	/**
	 * Runs after a tap toggles a number. The toasts only warn once a target count is reached; they
	 * do not block further picks. The label text is parsed as a decimal number. Because num is an
	 * Integer, remove(num) removes by value rather than by index, so un-tapping 7 removes the
	 * entry 7 and keeps the rest in order.
	 */
	@Override
	public void onNumberSelected(NumberView numberView, int number) {
		if (step == 1) {
			ArrayList<Integer> nums = redNumsView.getSelectNums();
			updateSelectedCount(nums.size());
			if (nums.size() >= 20) {
				AppUtil.showToast("已经选出了20个号码", getActivity());
			}

			Integer num = Integer.valueOf(numberView.getText().toString());
			if (numberView.isSelected())
				redDanList.add(num);
			else
				redDanList.remove(num);

			showSelectedText(step);
		}else if (step == 2){
			ArrayList<Integer> nums = redNumsView.getEnableSelectNums();
			updateSelectedCount(nums.size());
			if (nums.size() >= 6) {
				AppUtil.showToast("已经选出了6个号码", getActivity());
			}

			Integer num = Integer.valueOf(numberView.getText().toString());
			if (numberView.isSelected())
				redKillList.add(num);
			else
				redKillList.remove(num);

			showSelectedText(step);
		} else if (step == 3) {
			ArrayList<Integer> nums = blueNumsView.getEnableSelectNums();
			updateSelectedCount(nums.size());
			if (nums.size() >= 6) {
				AppUtil.showToast("已经选出了6个号码", getActivity());
			}
			Integer num = Integer.valueOf(numberView.getText().toString());
			if (numberView.isSelected())
				blueDanList.add(num);
			else
				blueDanList.remove(num);
			showSelectedText(step);
		} else if (step == 4) {
			ArrayList<Integer> nums = blueNumsView.getEnableSelectNums();
			updateSelectedCount(nums.size());
			if (nums.size() >= 3) {
				AppUtil.showToast("已经选出了3个号码", getActivity());
			}
			Integer num = Integer.valueOf(numberView.getText().toString());
			if (numberView.isSelected())
				blueKillList.add(num);
			else
				blueKillList.remove(num);
			showSelectedText(step);
		}

	}

}
