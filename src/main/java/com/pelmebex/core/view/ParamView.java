package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import android.widget.TextView;

/**
 * One selectable parameter cell of a ParamLayout: shows its name, carries its key and is drawn
 * red when selected.
 */
public class ParamView extends TextView {

	private static final int SELECTED_COLOR = Color.rgb(0xd8, 0x1e, 0x36);

	/** Key of the parameter this cell stands for. */
	public String key;
	/** Whether this is the default ("any") cell of its group. */
	public boolean isDefault;

	public ParamView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setPadding(8, 12, 8, 12);
		updateStyle();
	}

	public static ParamView createParamView(Context context, String key, boolean isDefault, String name) {
		ParamView view = new ParamView(context);
		view.key = key;
		view.isDefault = isDefault;
		view.setText(name);
		return view;
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		updateStyle();
	}

	private void updateStyle() {
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(6);
		bg.setStroke(2, isSelected() ? SELECTED_COLOR : Color.LTGRAY);
		bg.setColor(isSelected() ? SELECTED_COLOR : Color.WHITE);
		setBackgroundDrawable(bg);
		setTextColor(isSelected() ? Color.WHITE : Color.DKGRAY);
	}

	/** Short shrink-and-back feedback on tap. */
	public void animatePress() {
		animate().cancel();
		setScaleX(0.9f);
		setScaleY(0.9f);
		animate().scaleX(1f).scaleY(1f).setDuration(150).start();
	}
}
