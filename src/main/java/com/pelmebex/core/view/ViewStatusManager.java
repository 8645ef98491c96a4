package com.pelmebex.core.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a loading, empty or error state (with an optional retry button) inside a status layout.
 */
public class ViewStatusManager {

	/** Called when the user taps the retry button. */
	public interface OnRetryListener {
		void onRetry();
	}

	private final ProgressBar progressBar;
	private final TextView messageView;
	private final Button retryButton;
	private OnRetryListener onRetryListener;

	public ViewStatusManager(ViewGroup statusLayout) {
		LinearLayout content = new LinearLayout(statusLayout.getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		progressBar = new ProgressBar(statusLayout.getContext());
		messageView = new TextView(statusLayout.getContext());
		messageView.setTextColor(Color.GRAY);
		messageView.setGravity(Gravity.CENTER);
		retryButton = new Button(statusLayout.getContext());
		retryButton.setText("重新加载");
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRetryListener != null) {
					showLoading();
					onRetryListener.onRetry();
				}
			}
		});
		content.addView(progressBar);
		content.addView(messageView);
		content.addView(retryButton);
		statusLayout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		showLoading();
	}

	public void setOnRetryListener(OnRetryListener listener) {
		onRetryListener = listener;
	}

	public void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);
	}

	public void showEmpty(String message) {
		showStatus(TextUtils.isEmpty(message) ? "暂无数据" : message, false);
	}

	public void showError(String message, boolean showRetry) {
		showStatus(TextUtils.isEmpty(message) ? "加载失败" : message, showRetry);
	}

	/** Shows the error carried by the request (a message string) with a retry button for the listener. */
	public void showRetry(Object error, OnRetryListener listener) {
		setOnRetryListener(listener);
		showError(error instanceof String ? (String) error : "", listener != null);
	}

	public void showStatus(String message, boolean showButton) {
		progressBar.setVisibility(View.GONE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
		retryButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
	}
}
