package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources;

import java.util.Arrays;
import java.util.List;

/**
 * Predicted numbers as balls in wrapping rows: "1,2,3" is one row, "1,2*3*4,5" one row per digit
 * position; numbers listed in the hit string are drawn as filled balls.
 */
public class PredictionNums extends LinearLayout {

	public PredictionNums(Context context) {
		this(context, null);
	}

	public PredictionNums(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/**
	 * Shows nums, marking those in hits (comma list; for the layered form entry i marks layer i).
	 * A predictName containing "蓝" selects the blue-ball style.
	 */
	public void showPrediction(Context context, String nums, String hits, String lotteryKey, String predictName, boolean center) {
		removeAllViews();
		if (context == null || nums == null) {
			return;
		}
		boolean blue = predictName != null && predictName.contains("蓝");
		String[] hitList = TextUtils.isEmpty(hits) ? new String[0] : hits.split(",");
		if (nums.contains("*")) {
			String[] layers = nums.split("\\*");
			for (int i = 0; i < layers.length; i++) {
				String hit = i < hitList.length ? hitList[i] : "";
				addRow(context, layers[i].split(","), Arrays.asList(hit), blue, center);
			}
		} else {
			addRow(context, nums.split(","), Arrays.asList(hitList), blue, center);
		}
	}

	private void addRow(Context context, String[] numbers, List<String> hits, boolean blue, boolean center) {
		FlowLayout row = new FlowLayout(context);
		int spacing = dp(5);
		row.setHorizontalSpacing(spacing);
		row.setVerticalSpacing(spacing);
		row.setCenter(center);
		int size = dp(26);
		for (String num : numbers) {
			if (TextUtils.isEmpty(num)) {
				continue;
			}
			TextView ball = new TextView(context);
			ball.setGravity(Gravity.CENTER);
			ball.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			ball.setText(num);
			if (hits.contains(num)) {
				ball.setTextColor(Color.WHITE);
				ball.setBackgroundResource(blue ? AppResources.ResourceDrawables.shap_bg_green_circle
						: AppResources.ResourceDrawables.shap_bg_red_circle);
			} else {
				ball.setTextColor(blue ? Color.rgb(74, 144, 226) : Color.rgb(217, 29, 54));
				ball.setBackgroundResource(blue ? AppResources.ResourceDrawables.bg_predict_num_blue
						: AppResources.ResourceDrawables.bg_predict_num_red);
			}
			row.addView(ball, new LayoutParams(size, size));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
