package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells a listener when the soft keyboard opens or closes, judged by the layout
 * shrinking or growing by more than a quarter of its height when the window resizes.
 */
public class SoftKeyBoardLinearLayout extends LinearLayout {

	/** Soft keyboard shown / hidden. */
	public interface InputWindowListener {
		void onShow();

		void onHide();
	}

	private InputWindowListener listener;

	public SoftKeyBoardLinearLayout(Context context) {
		super(context);
	}

	public SoftKeyBoardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInputWindowListener(InputWindowListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener == null || oldh == 0) {
			return;
		}
		if (oldh - h > oldh / 4) {
			listener.onShow();
		} else if (h - oldh > h / 4) {
			listener.onHide();
		}
	}
}
