package com.pelmebex.core.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with an optional title, a content text and two buttons (positive "确定" and
 * negative "取消"); the click listener gets DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE.
 */
public class Dialog1 extends Dialog {

	private TextView titleView;
	private TextView contentView;
	private Button positiveButton;
	private Button negativeButton;
	private DialogInterface.OnClickListener buttonClickListener;

	public Dialog1(Context context) {
		super(context);
		init();
	}

	public Dialog1(Context context, int theme) {
		super(context, theme);
		init();
	}

	/** Builds the title, content and button row as this dialog's content view. */
	private void init() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		int pad = dp(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad / 2);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		root.addView(titleView);
		contentView = new TextView(context);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		contentView.setTextColor(Color.DKGRAY);
		contentView.setGravity(Gravity.CENTER);
		contentView.setPadding(0, pad, 0, pad);
		root.addView(contentView);
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		positiveButton = new Button(context);
		positiveButton.setText("确定");
		negativeButton = new Button(context);
		negativeButton.setText("取消");
		buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(DialogInterface.BUTTON_POSITIVE);
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick(DialogInterface.BUTTON_NEGATIVE);
			}
		});
		setContentView(root);
	}

	private void onButtonClick(int which) {
		if (buttonClickListener != null) {
			buttonClickListener.onClick(this, which);
		} else {
			dismiss();
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getContext().getResources().getDisplayMetrics());
	}

	public Dialog1 setTitleText(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		return this;
	}

	public Dialog1 hideTitle() {
		titleView.setVisibility(View.GONE);
		return this;
	}

	public Dialog1 setContentText(String content) {
		contentView.setText(content);
		return this;
	}

	public Dialog1 setInputType(int inputType) {
		contentView.setInputType(inputType);
		return this;
	}

	public Dialog1 setButtonTexts(String positive, String negative) {
		positiveButton.setText(positive);
		negativeButton.setText(negative);
		return this;
	}

	public Dialog1 setButtonsVisible(boolean positiveVisible, boolean negativeVisible) {
		positiveButton.setVisibility(positiveVisible ? View.VISIBLE : View.GONE);
		negativeButton.setVisibility(negativeVisible ? View.VISIBLE : View.GONE);
		return this;
	}

	public Dialog1 setButtonClickListener(DialogInterface.OnClickListener listener) {
		buttonClickListener = listener;
		return this;
	}

	/** Shows message under title (no title when null) with a single confirm button. */
	public static Dialog1 showDialog(String title, String message, Context context) {
		Dialog1 dialog = new Dialog1(context);
		if (title == null) {
			dialog.hideTitle();
		} else {
			dialog.setTitleText(title);
		}
		dialog.setContentText(message).setButtonsVisible(true, false);
		dialog.show();
		return dialog;
	}
}
