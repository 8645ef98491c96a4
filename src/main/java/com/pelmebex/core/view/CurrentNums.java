package com.pelmebex.core.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * Predicted numbers of a past issue: the hit numbers are marked, or, when the record carries no
 * hit list, the predicted numbers that appear in the draw result.
 */
public class CurrentNums extends PredictionNums {

	public CurrentNums(Context context) {
		super(context);
	}

	public CurrentNums(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addNumViews(Context context, String nums, String hits, String openResult, String predictName) {
		String marks = hits;
		if (TextUtils.isEmpty(marks) && !TextUtils.isEmpty(openResult) && !TextUtils.isEmpty(nums)) {
			StringBuilder sb = new StringBuilder();
			String drawn = "," + openResult.replaceAll("[^0-9]+", ",") + ",";
			for (String num : nums.split("[,*]")) {
				if (!TextUtils.isEmpty(num) && drawn.contains("," + num + ",")) {
					sb.append(sb.length() > 0 ? "," : "").append(num);
				}
			}
			marks = sb.toString();
		}
		showPrediction(context, nums, marks, null, predictName, false);
	}
}
