/*
 * Shows the trend chart settings screen and writes each choice to both PreferenceHelper and the
 * TrendConfig singleton as soon as it changes. onCreateView binds six issue-count labels and seven
 * toggles, and hides the two base-only rows when the isBase argument is false. It then restores
 * every control from the stored preference, falling back to the current TrendConfig value.
 * selectIssue handles the single-choice issue count and onCheckedChanged routes each toggle by
 * view id. Both persist at once, so the save button only closes the host activity with RESULT_OK.
 */
package com.pelmebex.common.trendv2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.ToggleButton;

public class TrendSettingFragment extends FragmentBase implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private ToggleButton showNToggle;
    private ToggleButton duplicateToggle;

    private PreferenceHelper settings;

    /**
     * The six labels form a single-choice group, and selectIssue keeps at most one of them
     * selected.
     */
    private TextView issue30Label;
    private TextView issue50Label;
    private TextView issue100Label;
    private TextView issue200Label;
    private TextView issue300Label;
    private TextView issue500Label;

    private ToggleButton scaleToggle;
    private ToggleButton horizontalToggle;
    private ToggleButton pickToggle;
    private ToggleButton statisticsToggle;
    private ToggleButton missToggle;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewRoot = inflater.inflate(LayoutRes.fragment_trend_setting, container, false);

		// getArguments() must be non-null here. A missing isBase key reads as false, which hides
		// the pick and statistics rows and their divider lines below.
		boolean isBase = getArguments().getBoolean("isBase");

        setupTitle(viewRoot, "走势图设置");
		settings = PreferenceHelper.getInstance();
		
		issue30Label = (TextView)viewRoot.findViewById(IdRes.issue30);
		issue50Label = (TextView)viewRoot.findViewById(IdRes.issue50);
		issue100Label = (TextView)viewRoot.findViewById(IdRes.issue100);
		issue200Label = (TextView)viewRoot.findViewById(IdRes.issue200);
		issue300Label = (TextView)viewRoot.findViewById(IdRes.issue300);
		issue500Label = (TextView)viewRoot.findViewById(IdRes.issue500);
		
		missToggle = (ToggleButton) viewRoot.findViewById(IdRes.toggle_miss); 
		duplicateToggle = (ToggleButton) viewRoot.findViewById(IdRes.toggle_chonghao); 
		pickToggle = (ToggleButton) viewRoot.findViewById(IdRes.toggle_xuanhao); 
		statisticsToggle = (ToggleButton) viewRoot.findViewById(IdRes.toggle_datastatistics); 
		scaleToggle = (ToggleButton) viewRoot.findViewById(IdRes.toggle_need_scale); 
		showNToggle = (ToggleButton) viewRoot.findViewById(IdRes.toggle_showN); 
		horizontalToggle = (ToggleButton) viewRoot.findViewById(IdRes.toggle_support_horizontal); 

		AppUtil.setChildVisibility(viewRoot, IdRes.layout_xuanhao, isBase ? View.VISIBLE : View.GONE);
		AppUtil.setChildVisibility(viewRoot, IdRes.layout_datastatistics, isBase ? View.VISIBLE : View.GONE);
		AppUtil.setChildVisibility(viewRoot, IdRes.line_xuanhao, isBase ? View.VISIBLE : View.GONE);
		AppUtil.setChildVisibility(viewRoot, IdRes.line_datastatistics, isBase ? View.VISIBLE : View.GONE);
		
		// Listeners are attached before the stored states are applied below. So any change that
		// setChecked reports runs onCheckedChanged and writes the same value back to preferences
		// and TrendConfig.
		missToggle.setOnCheckedChangeListener(this);
		duplicateToggle.setOnCheckedChangeListener(this);
		pickToggle.setOnCheckedChangeListener(this);
		statisticsToggle.setOnCheckedChangeListener(this);
		scaleToggle.setOnCheckedChangeListener(this);
		showNToggle.setOnCheckedChangeListener(this);
		horizontalToggle.setOnCheckedChangeListener(this);
		
		// The stored issue count wins over the TrendConfig value, and selectIssue writes it back.
		// For example, a stored 100 selects issue100Label and sets TrendConfig to 100. A stored
		// value outside the six choices leaves no label selected.
		selectIssue(settings.getIntOrDefault(TrendConfig.KEY_ISSUE_AMOUNT, TrendConfig.getInstance().getIssueAmount()));
		
		missToggle.setChecked(settings.getBooleanOrDefault(TrendConfig.KEY_SHOW_MISS, TrendConfig.getInstance().isShowMiss()));
		duplicateToggle.setChecked(settings.getBooleanOrDefault(TrendConfig.KEY_SHOW_REPEAT, TrendConfig.getInstance().isShowRepeat()));
		pickToggle.setChecked(settings.getBooleanOrDefault(TrendConfig.KEY_SHOW_NUMS_BAR, TrendConfig.getInstance().isShowNumsBar()));
		statisticsToggle.setChecked(settings.getBooleanOrDefault(TrendConfig.KEY_SHOW_DATA_STATISTICS, TrendConfig.getInstance().isShowDataStatistics()));
		scaleToggle.setChecked(settings.getBooleanOrDefault(TrendConfig.KEY_NEED_SCALE, TrendConfig.getInstance().isNeedScale()));
		showNToggle.setChecked(settings.getBooleanOrDefault(TrendConfig.KEY_SHOW_N, TrendConfig.getInstance().isShowN()));
		horizontalToggle.setChecked(settings.getBooleanOrDefault(TrendConfig.KEY_SUPPORT_HORIZONTAL, TrendConfig.getInstance().isSupportHorizontal()));

        // The title bar button is labelled as the save button and made visible, since this screen
        // uses it to close.
        AppUtil.setTextIfNotEmpty(viewRoot.findViewById(IdRes.set_btn), "保存");
        AppUtil.setChildVisibility(viewRoot, IdRes.set_btn, View.VISIBLE);

        // The six labels reach selectIssue through onClick. The toggles are not in this list
        // because they report through onCheckedChanged.
        AppUtil.setClickListenerForIds(viewRoot, this, new int[]{
                IdRes.set_btn, IdRes.issue30, IdRes.issue50,
                IdRes.issue100, IdRes.issue200, IdRes.issue300,
                IdRes.issue500
        });

		return viewRoot;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.issue30) {
			selectIssue(30);
		} else if (v.getId() == IdRes.issue50) {
			selectIssue(50);
		} else if (v.getId() == IdRes.issue100) {
			selectIssue(100);
		} else if (v.getId() == IdRes.issue200) {
			selectIssue(200);
		} else if (v.getId() == IdRes.issue300) {
			selectIssue(300);
		} else if (v.getId() == IdRes.issue500) {
			selectIssue(500);
		} else if (v.getId() == IdRes.set_btn) {
	    	// Nothing is written here, because every choice was already persisted when it was
	    	// made. The button only reports RESULT_OK to the caller and closes the activity.
	    	getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
		} 
	}

	/**
	 * Clears all six labels first so the group stays single-choice. Then it selects the matching
	 * label and stores the count in both preferences and the live config.
	 */
	private void selectIssue(int issue) {
		issue30Label.setSelected(false);
		issue50Label.setSelected(false);
		issue100Label.setSelected(false);
		issue200Label.setSelected(false);
		issue300Label.setSelected(false);
		issue500Label.setSelected(false);
		
		switch (issue) {
		case 30:
			issue30Label.setSelected(true);
			settings.putInt(TrendConfig.KEY_ISSUE_AMOUNT, 30);
			TrendConfig.getInstance().setIssueAmount(30);
			break;
		case 50:
			issue50Label.setSelected(true);
			settings.putInt(TrendConfig.KEY_ISSUE_AMOUNT, 50);
			TrendConfig.getInstance().setIssueAmount(50);
			break;
		case 100:
			issue100Label.setSelected(true);
			settings.putInt(TrendConfig.KEY_ISSUE_AMOUNT, 100);
			TrendConfig.getInstance().setIssueAmount(100);
			break;
		case 200:
			issue200Label.setSelected(true);
			settings.putInt(TrendConfig.KEY_ISSUE_AMOUNT, 200);
			TrendConfig.getInstance().setIssueAmount(200);
			break;
		case 300:
			issue300Label.setSelected(true);
			settings.putInt(TrendConfig.KEY_ISSUE_AMOUNT, 300);
			TrendConfig.getInstance().setIssueAmount(300);
			break;
		case 500:
			issue500Label.setSelected(true);
			settings.putInt(TrendConfig.KEY_ISSUE_AMOUNT, 500);
			TrendConfig.getInstance().setIssueAmount(500);
			break;

		// Any other count leaves every label unselected and changes neither preferences nor
		// TrendConfig.
		default:
			break;
		}
	}

	/**
	 * Each toggle id maps to one preference key and the matching TrendConfig setter, which keeps
	 * the stored and in-memory values equal. An unknown id is ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id == IdRes.toggle_miss) {
			settings.putBoolean(TrendConfig.KEY_SHOW_MISS, isChecked);
			TrendConfig.getInstance().setShowMiss(isChecked);
		} else if (id == IdRes.toggle_chonghao) {
			settings.putBoolean(TrendConfig.KEY_SHOW_REPEAT, isChecked);
			TrendConfig.getInstance().setShowRepeat(isChecked);
		} else if (id == IdRes.toggle_xuanhao) {
			settings.putBoolean(TrendConfig.KEY_SHOW_NUMS_BAR, isChecked);
			TrendConfig.getInstance().setShowNumsBar(isChecked);
		} else if (id == IdRes.toggle_datastatistics) {
			settings.putBoolean(TrendConfig.KEY_SHOW_DATA_STATISTICS, isChecked);
			TrendConfig.getInstance().setShowDataStatistics(isChecked);
		} else if (id == IdRes.toggle_need_scale) {
			settings.putBoolean(TrendConfig.KEY_NEED_SCALE, isChecked);
			TrendConfig.getInstance().setNeedScale(isChecked);
		} else if (id == IdRes.toggle_showN) {
			settings.putBoolean(TrendConfig.KEY_SHOW_N, isChecked);
			TrendConfig.getInstance().setShowN(isChecked);
		} else if (id == IdRes.toggle_support_horizontal) {
			settings.putBoolean(TrendConfig.KEY_SUPPORT_HORIZONTAL,	isChecked);
			TrendConfig.getInstance().setSupportHorizontal(isChecked);
		}
	}

}
