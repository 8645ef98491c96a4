package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Bottom input bar for comments and replies: hidden until showEdit, it hands the typed text to the
 * caller's listener on send and hides again.
 */
public class EditView extends LinearLayout {

	/** Called with the typed text when send is tapped. */
	public interface OnEnterClickListener {
		void onEnterClick(View v, String content);
	}

	/** Told when the input (and its soft keyboard) opens and closes. */
	public interface OnSoftKeyScrollListener {
		void onKeyboardShow();

		void onKeyboardHide();
	}

	private final EditText input;
	private final Button sendButton;
	private OnEnterClickListener onEnterClickListener;
	private OnSoftKeyScrollListener onSoftKeyScrollListener;

	public EditView(Context context) {
		this(context, null);
	}

	public EditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.WHITE);
		input = new EditText(context);
		addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		sendButton = new Button(context);
		sendButton.setText("发送");
		addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = input.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					return;
				}
				OnEnterClickListener listener = onEnterClickListener;
				hideEdit();
				if (listener != null) {
					listener.onEnterClick(v, content);
				}
			}
		});
		setVisibility(GONE);
	}

	public void setOnSoftKeyScrollListener(OnSoftKeyScrollListener listener) {
		onSoftKeyScrollListener = listener;
	}

	/** Opens the bar with hint as the placeholder and focuses the input. */
	public void showEdit(String hint, OnEnterClickListener listener) {
		onEnterClickListener = listener;
		input.setHint(hint);
		input.setText("");
		setVisibility(VISIBLE);
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
		}
		if (onSoftKeyScrollListener != null) {
			onSoftKeyScrollListener.onKeyboardShow();
		}
	}

	/** Clears and closes the bar and its keyboard. */
	public void hideEdit() {
		onEnterClickListener = null;
		input.setText("");
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
		setVisibility(GONE);
		if (onSoftKeyScrollListener != null) {
			onSoftKeyScrollListener.onKeyboardHide();
		}
	}
}
