/*
 * Runs a three-step picker in which a user ranks 22 red numbers, then picks 6 numbers to exclude,
 * then reviews and submits both lists for the QILECAI lottery type. The step field drives
 * everything: updateStep, syncNumsSelection, showSelectionResult, handleBack and the save button
 * all branch on it. onNumberSelected mirrors the grid's selection into redNumbers or killNumbers
 * in tap order, and that order is the ranking. The confirmation screen takes prefixes of those
 * lists. The submit button posts the lists as comma-joined strings through ApiRequester.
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
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.lottery.Lottery;
import com.pelmebex.share.ShareContent;

import java.util.ArrayList;

import org.json.JSONObject;

public class MasterSubmitQLCFragment extends FragmentBase implements View.OnClickListener, EventCallback, NumsView.SelectionListener {
	/**
	 * Shared singleton; onCreateView overwrites its lotteryType and registers this fragment as a
	 * listener.
	 */
	LotteryResultManager dataHelper;
	protected NumsView redNumsView;
	protected NumsView blueNumsView;
	private RelativeLayout redTitleLayout;
	private TextView resultView;
	private TextView titleView;
	private TextView cleanButton;
	private TextView saveButton;
	private RelativeLayout blueTitleLayout;
	private View rootView;
	private ImageView backButton;
	private TextView numberText;
	private CheckBox shareCheckBox;
	private LinearLayout shareContainer;
	private LinearLayout numbersLayout;
	private LinearLayout containerLayout;
	private TextView setButton;
	protected TrendUtil.LotteryConfig2 trendInfo = null;

	/**
	 * 1 is ranking red numbers, 2 is picking numbers to exclude, 3 is the confirmation screen;
	 * nothing sets any other value.
	 */
	private int step = 1;
	/**
	 * Numbers in the order they were tapped, so index 0 is the top pick; onNumberSelected keeps it
	 * in step with the red grid during step 1.
	 */
	private ArrayList<Integer> redNumbers = new ArrayList<>();
	private ArrayList<Integer> killNumbers = new ArrayList<>();
	/**
	 * Eight labels paired by index with the eight strings from buildResultTexts, so the two must
	 * stay the same length and order.
	 */
	private String[] optionNames = new String[] {"\u72ec\u80c6", "\u53cc\u80c6", "\u4e09\u80c6", "12\u7801", "18\u7801", "22\u7801",
			"\u6740\u4e09", "\u6740\u516d"};
	private User user = User.getCurrent();
	/**
	 * Stays empty when there is no current user, so the preference key is then just its prefix.
	 */
	private String userTag = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(AppResources.LayoutRes.fragment_master_selection_qilecai, null);
		super.setupTitle(rootView, "\u9009\u51fa\u80c6\u7801");
		TextView btnView = (TextView) rootView.findViewById(AppResources.IdRes.set_btn);
		btnView.setOnClickListener(this);
		btnView.setText(""); // 去掉按钮上的文本
		btnView.setBackgroundResource(AppResources.DrawableRes.btn_title_bg);
		// The type is set before getConfig reads it back through fromCode, and trendInfo must
		// exist before setupNumsViews uses its ranges.
		dataHelper = LotteryResultManager.getInstance();
		dataHelper.lotteryType = TrendUtil.getCode(Lottery.LotteryType.QILECAI);
		
		dataHelper.addListener(this);
		trendInfo = TrendUtil.getConfig(TrendUtil.fromCode(dataHelper.lotteryType));		
		numbersLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.numbersLayout);
		redNumsView = (NumsView) rootView.findViewById(AppResources.IdRes.selection_reds_view);
		backButton = (ImageView) rootView.findViewById(AppResources.IdRes.back_btn);
		blueNumsView = (NumsView) rootView.findViewById(AppResources.IdRes.selection_blues_view);
		resultView = (TextView) rootView.findViewById(AppResources.IdRes.result_view);
		cleanButton = (TextView) rootView.findViewById(AppResources.IdRes.clean_btn);
		saveButton = (TextView) rootView.findViewById(AppResources.IdRes.save_btn);
		titleView = (TextView) rootView.findViewById(AppResources.IdRes.title_view);
		redTitleLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes.red_title_layout);
		blueTitleLayout = (RelativeLayout) rootView.findViewById(AppResources.IdRes.blue_title_layout);
		numberText = (TextView) rootView.findViewById(AppResources.IdRes.numberTextView);
		containerLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.containerLayout);
		setButton = (TextView) rootView.findViewById(AppResources.IdRes.set_btn);
		shareCheckBox = (CheckBox)rootView.findViewById(AppResources.IdRes.checkbox_share);
		shareContainer = (LinearLayout) rootView.findViewById(AppResources.IdRes.checkbox_share_container);
		AppUtil.setClickListenerById(rootView, AppResources.IdRes.checkbox_share_txt, this);

		cleanButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		setButton.setOnClickListener(this);
		// step starts at 1 and updateStep is not called here, so the first screen is whatever the
		// layout shows by default.
		setupNumsViews();
		
		if (user != null) {			
			userTag = user.id;
		}
		
		// Only writes the flag; nothing shown here reads it to display anything.
		if (!PreferenceHelper.getInstance().getBooleanAfterInit(getActivity(), "show_guide" + userTag)) {
			PreferenceHelper.getInstance().putBoolean("show_guide" + userTag, true);
		}
		return rootView;
	}
	
	/**
	 * Swaps the number grid for a summary list and turns set_btn into the submit button, which
	 * onClick only honours while step is 3.
	 */
	private void showConfirmStep() {
		shareContainer.setVisibility(View.VISIBLE);
		numbersLayout.setVisibility(View.GONE);
		containerLayout.setVisibility(View.VISIBLE);
		setupTitle(rootView, "\u9009\u53f7\u7ed3\u679c\u786e\u8ba4");
		setButton.setText("\u63d0\u4ea4");
		setButton.setVisibility(View.VISIBLE);
		ArrayList<String> resultTexts = buildResultTexts();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 20, 0, 0);
		// Clearing first keeps rows from piling up when the user goes back to step 2 and returns
		// here again.
		containerLayout.removeAllViews();
		for (int i = 0; i < optionNames.length; i++) {
			String optionName = optionNames[i];
			String result = resultTexts.get(i);
			TextView nameTextView = new TextView(getActivity());
			nameTextView.setTextSize(16f);
			nameTextView.setTextColor(Color.parseColor("#888888"));
			nameTextView.setText(optionName);
			TextView valueTextView = new TextView(getActivity());
			valueTextView.setTextSize(18f);
			valueTextView.setTextColor(Color.parseColor("#4a4a4a"));
			valueTextView.setText(result);
			// The top-margin params go only on the label, so each label/value pair is spaced from
			// the pair above it.
			containerLayout.addView(nameTextView, params);
			containerLayout.addView(valueTextView);
		}
		
	}

	/**
	 * Builds each summary as a prefix of a ranked list. With redNumbers starting [9, 4, 21, ...],
	 * the first three texts are "9", "9 4" and "9 4 21". The 12/18/22 texts are space-separated
	 * with a trailing space. It needs at least 22 red and 6 excluded entries or get() throws,
	 * which the save-button checks guarantee as long as the lists mirror the grid.
	 */
	private ArrayList<String> buildResultTexts() {
		ArrayList<String> resultTexts = new ArrayList<>();
		
		String danText = "" + String.valueOf(redNumbers.get(0));
		String shuangdanText = String.valueOf(redNumbers.get(0)) + " " + String.valueOf(redNumbers.get(1));
		String sandanText = String.valueOf(redNumbers.get(0)) + " " + String.valueOf(redNumbers.get(1)) + " " +
				String.valueOf(redNumbers.get(2));
		String da12maText = "";
		for (int i = 0; i < 12; i++) {
			da12maText += String.valueOf(redNumbers.get(i)) + " ";
		}
		String da18maText = "";
		for (int i = 0; i < 18; i++) {
			da18maText += String.valueOf(redNumbers.get(i)) + " ";
		}
		String da22maText = "";
		for (int i = 0; i < 22; i++) {
			da22maText += String.valueOf(redNumbers.get(i)) + " ";
		}
		String sasanText = "";
		for (int i = 0; i < 3; i++) {
			sasanText += String.valueOf(killNumbers.get(i)) + " ";
		}
		String sasanliuText = "";
		for (int i = 0; i < 6; i++) {
			sasanliuText += String.valueOf(killNumbers.get(i)) + " ";
		}
		resultTexts.add(danText);
		resultTexts.add(shuangdanText);
		resultTexts.add(sandanText);
		resultTexts.add(da12maText);
		resultTexts.add(da18maText);
		resultTexts.add(da22maText);
		resultTexts.add(sasanText);
		resultTexts.add(sasanliuText);
		return resultTexts;
	}

	


	/**
	 * Shows the ranking or exclusion screen for the current step and restores grid state from the
	 * lists. Both steps use redNumsView; only the hint text, title, button label and which list is
	 * shown differ.
	 */
	private void updateStep() {
		if (step == 1) {
			showSelectedCount(redNumbers.size());
			redTitleLayout.setVisibility(View.VISIBLE);
			redNumsView.setVisibility(View.VISIBLE);
			blueTitleLayout.setVisibility(View.GONE);
			blueNumsView.setVisibility(View.GONE);		
			shareContainer.setVisibility(View.GONE);
			titleView.setText("\u8bf7\u6839\u636e\u53f7\u7801\u51fa\u73b0\u7684\u53ef\u80fd\u6027\u4ece\u5927\u5230\u5c0f\uff0c\u5148\u9009\u6700\u53ef\u80fd\u51fa\u73b0\u7684\u53f7\u7801\uff0c\u518d\u9009\u6b21\u53ef\u80fd\u51fa\u73b0\u7684\u53f7\u7801\uff0c\u4f9d\u6b64\u7c7b\u63a8\uff0c\u6700\u7ec8\u9009\u51fa22\u4e2a\u53f7\u7801\u3002");
			setupTitle(rootView, "\u9009\u51fa\u80c6\u7801");
			saveButton.setText("\u4e0b\u4e00\u6b65");
			showSelectionResult(step);
			// Re-enables numbers that step 2 disabled, so returning to step 1 lets the user edit
			// the ranking again.
			redNumsView.enableAll();
			syncNumsSelection(step);
		} else if (step == 2) {
			showSelectedCount(killNumbers.size());
			showSelectionResult(step);
			redTitleLayout.setVisibility(View.VISIBLE);
			redNumsView.setVisibility(View.VISIBLE);
			blueTitleLayout.setVisibility(View.GONE);
			blueNumsView.setVisibility(View.GONE);		
			shareContainer.setVisibility(View.GONE);
			titleView.setText("\u8bf7\u9009\u51fa6\u4e2a\u4f60\u60f3\u8981\u6740\u6389\u7684\u53f7\u7801\uff0c\u5148\u9009\u6700\u4e0d\u53ef\u80fd\u51fa\u73b0\u7684\uff0c\u518d\u9009\u6b21\u4e0d\u53ef\u80fd\u51fa\u73b0\u7684\uff0c\u4f9d\u6b64\u7c7b\u63a8\u3002");
			syncNumsSelection(step);
			setupTitle(rootView, "\u9009\u51fa\u6740\u7801");
			saveButton.setText("\u67e5\u770b\u9009\u53f7\u7ed3\u679c");
		}
	}

	/**
	 * Both grids are laid out seven per row. The blue grid is built but stays hidden in every
	 * step, and is only ever deselected.
	 */
	protected void setupNumsViews() {
		redNumsView.columns = 7;
		redNumsView.spacing = NumberUtils.dpToHalfPx(getActivity(), 4.0F);
		redNumsView.itemSizeRatio = 2.5f;
		redNumsView.addRange(trendInfo.redPick, trendInfo.redRange, true);
		redNumsView.setSelectionListener(this);
		redNumsView.setAllNumbersClickable(true);
		
		blueNumsView.columns = 7 ;
		blueNumsView.spacing = NumberUtils.dpToHalfPx(getActivity(), 4.0F);
		blueNumsView.itemSizeRatio = 2.5f;
		blueNumsView.addRange(trendInfo.blueFlag, trendInfo.blueRange, false);
		blueNumsView.setSelectionListener(this);
		redNumsView.setAllNumbersClickable(true);
	}

	/**
	 * Registered with dataHelper, but events are ignored.
	 */
	@Override
	public void onEvent(int eventId, Object... v) {
	}

	@Override
	public String getPageName() {
		return "select_dan_ma";
	}

	@Override
	public boolean onBackPressed() {
		return handleBack();
	}


	/**
	 * Steps back one screen and returns false at step 1 so the caller can leave the page. The kill
	 * list is cleared only after updateStep, because syncNumsSelection(1) needs those entries to
	 * deselect them on the grid. Going from 3 to 2 only toggles layouts; both lists and the grid
	 * keep their step 2 state.
	 */
	private boolean handleBack() {
		if (step == 2) {
			step = 1;
			updateStep();
			killNumbers.clear();
		} else if (step == 3) {
			step = 2;
			numbersLayout.setVisibility(View.VISIBLE);
			containerLayout.setVisibility(View.GONE);
			setButton.setVisibility(View.GONE);
		} else {
			return false;
		}
		return true;
	}	
	
	private void showSelectedCount(int count) {
		// Guards against a layout without the count view.
		if (numberText != null) {
			numberText.setText("\u5df2\u7ecf\u9009\u4e86" + count + "\u4e2a\u53f7\u7801");
		}
	}

	/**
	 * Joins the current step's list with commas in tap order, e.g. [3, 17, 8] becomes "3,17,8";
	 * other steps leave the text unchanged.
	 */
	private void showSelectionResult(int step) {
		switch (step) {
		case 1:
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < redNumbers.size(); i++) {
				sb.append("" + String.valueOf(redNumbers.get(i)));
				if (i != redNumbers.size() - 1) {
					sb.append(",");
				}
			}
			resultView.setText(sb.toString());
			break;
		case 2:
			StringBuffer sb2 = new StringBuffer();
			for (int i = 0; i < killNumbers.size(); i++) {
				sb2.append("" + String.valueOf(killNumbers.get(i)));
				if (i != killNumbers.size() - 1) {
					sb2.append(",");
				}
			}
			
			resultView.setText(sb2.toString());
			break;
		default:
			break;
		}
		
	}

	/**
	 * Numbers are 1-based and grid indices 0-based, so number 7 maps to index 6. In step 2 the
	 * ranked numbers stay selected but are disabled. getEnableSelectNums then counts only the
	 * exclusion picks, and they cannot be tapped again.
	 */
	private void syncNumsSelection(int step) {
		switch (step) {
		case 1:
			for (int i = 0; i < redNumbers.size(); i++) {
				redNumsView.getNumber(redNumbers.get(i) - 1).setSelected(true);
			}
			for (int i = 0; i < killNumbers.size(); i++) {
				redNumsView.getNumber(killNumbers.get(i) - 1).setSelected(false);
			}
			blueNumsView.deselectAll();
			break;
		case 2:
			for (int i = 0; i < killNumbers.size(); i++) {
				redNumsView.getNumber(killNumbers.get(i) - 1).setSelected(true);
			}
			for (int i = 0; i < redNumbers.size(); i++) {
				redNumsView.getNumber(redNumbers.get(i) - 1).setEnabled(false);
			}
			blueNumsView.deselectAll();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Back in steps 2 and 3 moves one step back; at step 1 the activity is closed.
		if (view.getId() == AppResources.IdRes.back_btn) {
			shareContainer.setVisibility(View.GONE);
			if (!handleBack()) {
				getActivity().finish();
			}			
		} 
		else if (view.getId() == AppResources.IdRes.checkbox_share_txt) {
			// Lets the label toggle the checkbox as if it were part of it.
			shareCheckBox.setChecked(!shareCheckBox.isChecked());
		} else if (view.getId() == AppResources.IdRes.set_btn && step == 3) {
			// Comma-joined in rank order, e.g. [5, 12, 30] becomes "5,12,30"; the exclusion list
			// is built the same way below.
			String hong_dan = "";
			for (int i = 0; i < redNumbers.size(); i++) {
				if (i != redNumbers.size() - 1) {
					hong_dan += String.valueOf(redNumbers.get(i)) + ",";
				} else {
					hong_dan += String.valueOf(redNumbers.get(i));
				}
				
			}
			String hong_sha = "";
			for (int i = 0; i < killNumbers.size(); i++) {
				if (i != killNumbers.size() - 1) {
					hong_sha += String.valueOf(killNumbers.get(i)) + ",";
				} else {
					hong_sha += String.valueOf(killNumbers.get(i));
				}
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("hong_dan", hong_dan);
				jsonObject.put("hong_sha", hong_sha);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String body = jsonObject.toString();
			// Disabled until a reply arrives so repeated taps cannot send the same submission
			// twice; both callbacks re-enable it.
			setButton.setEnabled(false);
			ApiRequester.getInstance().publishMasterV3(1, new ResponseListener() {

				@Override
				public void onSuccess(int requestId, Object obj, Object userData) {
					if (getContext() != null) {
						PushTagManager.getInstance().setTag2(getContext(), "g_master", 1);
					}					
					setButton.setEnabled(true);
					// The button is re-enabled first, then the callback stops if the fragment has
					// left its activity before the reply.
					if (getActivity() == null) {
						return;
					}
					AppUtil.showToast("\u63d0\u4ea4\u6210\u529f", getActivity());
					// With sharing ticked, the activity closes only when the share dialog is
					// dismissed; otherwise it closes at once.
					if (shareCheckBox.isChecked()) {
						String targetLink = "http://a.app.qq.com/o/simple.jsp?pkgname="+ getContext().getPackageName();
						String shareContent = "\u6211\u5728" + getString(AppResources.StringRes.app_name) + "\uff08\u5b98\u65b9\u7248\uff09\u4e2d\u53d1\u5e03\u4e86\u672c\u671f\u5927\u4e50\u900f\u9884\u6d4b\u3002 \u70b9\u51fb\u94fe\u63a5\u4e0b\u8f7d\u5e94\u7528\u540e\u641c\u7d22 \"" + User.getCurrent().name + "\"\uff0c\u67e5\u770b\u6211\u7684\u6240\u6709\u9884\u6d4b\u3002";
						ShareContent shareContent2 = new ShareContent("", shareContent, shareContent,targetLink );
						DialogHelper.showShareDialogWithListener(getActivity(), shareContent2, "\u5206\u4eab\u5230QQ\u7a7a\u95f4\u7b49\u793e\u4ea4\u7f51\u7edc\uff0c\u5927\u5e45\u63d0\u9ad8\u4f60\u7684\u9500\u91cf\u4ee5\u53ca\u77e5\u540d\u5ea6\u3002", new DialogInterface.OnDismissListener() {
							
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
				public boolean onError(int requestId, Object error, Object userData) {
					setButton.setEnabled(true);
					AppUtil.showToast("\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u6216\u8005\u91cd\u65b0\u63d0\u4ea4", getActivity());
					return true;
				}
			}, TrendUtil.getCode(Lottery.LotteryType.QILECAI), body);
		}
		
		// A separate if chain from the one above, so a set_btn click is checked against clean and
		// save too.
		if (view.getId() == AppResources.IdRes.clean_btn) {
			resultView.setText("");
			showSelectedCount(0);
			// Clears only the current step's list and its grid marks; at step 3 only the text and
			// count reset.
			if (step == 1) {
				for (int i = 0; i < redNumbers.size(); i++) {
					redNumsView.getNumber(redNumbers.get(i) - 1).setSelected(false);
				}
				redNumbers.clear();
			} else if (step == 2) {
				for (int i = 0; i < killNumbers.size(); i++) {
					redNumsView.getNumber(killNumbers.get(i) - 1).setSelected(false);
				}
				killNumbers.clear();
			}
			
		} else if(view.getId() == AppResources.IdRes.save_btn) {
			// do check
			if (step == 1) {
				// Counts the grid rather than redNumbers; the two agree because every toggle goes
				// through onNumberSelected.
				if (redNumsView.getSelectNums().size() != 22) {
					AppUtil.showToast("\u5fc5\u987b\u9009\u51fa22\u4e2a\u53f7\u7801", getActivity());
				} else {
					step = 2;
					updateStep();
				} 
			} else if (step == 2) {
				// Counts only enabled selections, i.e. the exclusion picks, since the ranked
				// numbers are disabled in step 2.
				if (redNumsView.getEnableSelectNums().size() != 6) {
					AppUtil.showToast("\u5fc5\u987b\u9009\u51fa6\u4e2a\u53f7\u7801", getActivity());
				} else {
					step = 3;
					showConfirmStep();
				}
			}
		}
		
	}

	@Override
	public void onNumberSelected(NumberView view, int index) {
		if (step == 1) {
			ArrayList<Integer> selectNums = redNumsView.getSelectNums();
			showSelectedCount(selectNums.size());
			if (selectNums.size() >= 22) {
				AppUtil.showToast("\u5df2\u7ecf\u9009\u51fa\u4e8622\u4e2a\u53f7\u7801", getActivity());
			}
			// Relies on the number view's text being the plain number.
			Integer number = Integer.valueOf(view.getText().toString());
			if (view.isSelected()) {
				redNumbers.add(number);
			} else {
				// Passing an Integer calls remove(Object), which deletes that value; an int would
				// call remove(int) and delete by position instead.
				redNumbers.remove(number);
			}
			showSelectionResult(1);
		} else if (step == 2) {
			ArrayList<Integer> selectNums = redNumsView.getEnableSelectNums();
			showSelectedCount(selectNums.size());
			if (selectNums.size() >= 6) {
				AppUtil.showToast("\u5df2\u7ecf\u9009\u51fa\u4e866\u4e2a\u53f7\u7801", getActivity());
			}
			Integer number = Integer.valueOf(view.getText().toString());
			if (view.isSelected()) {
				killNumbers.add(number);
			} else {
				killNumbers.remove(number);
			}
			showSelectionResult(2);
		}
	}
	
	
	


}
