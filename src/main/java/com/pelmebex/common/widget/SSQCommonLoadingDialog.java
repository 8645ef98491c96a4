/*
 * Builds a loading dialog through a Builder that records the Back-key and outside-touch cancel
 * options. The dialog copies them in its constructor and applies them in onCreate, after setting
 * the loading layout.
 */
package com.pelmebex.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.core.AppResources;

public class SSQCommonLoadingDialog extends Dialog {
	private Context context;
	private boolean cancelable;
	private boolean canceledOnTouchOutside;
	private String message;
	private TextView messageView;

	/**
	 * Private, so instances come only from Builder.build(). The window style is fixed, and the
	 * context field comes from the builder.
	 */
	private SSQCommonLoadingDialog(Context context, Builder b) {
		super(context, AppResources.StyleRes.dialog_version_update);
		this.context = b.context;
		this.message = b.message;
		this.cancelable = b.cancelable;
		this.canceledOnTouchOutside = b.canceledOnTouchOutside;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run first, because applyOptions writes to messageView.
		initView();
		applyOptions();
	}

	private void initView() {
		setContentView(AppResources.LayoutRes.dialog_loading);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(AppResources.LayoutRes.dialog_loading, null, false);
		messageView = (TextView) dialogView.findViewById(AppResources.IdRes.tv_dialog_common_desc);
	}

	private void applyOptions() {
		setCancelable(this.cancelable);
		setCanceledOnTouchOutside(this.canceledOnTouchOutside);
		// A null or empty message leaves the layout's own text in place.
		if (!TextUtils.isEmpty(this.message)) {
			messageView.setText(message);
		}
	}

	/**
	 * Both flags start false, the Java default, so a dialog built without the setters cannot be
	 * closed by Back or an outside tap.
	 */
	public static class Builder {
		private Context context;
		private boolean cancelable;
		private boolean canceledOnTouchOutside;
		private String message;

		public Builder(Context context) {
			this.context = context;
		}

		/** 弹出框是否可点击返回键消失，默认为不可 */
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/** 弹出框是否可点击弹出框外空间消失，默认为不可 */
		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			this.canceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		public SSQCommonLoadingDialog build() {
			return new SSQCommonLoadingDialog(context, this);
		}
	}
}
