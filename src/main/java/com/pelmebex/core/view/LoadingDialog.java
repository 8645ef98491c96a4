/*
 * Builds a cancelable loading dialog from a layout resource with an optional message line; the
 * static factories apply the loading dialog style and hide the message view when the text is
 * empty.
 */
package com.pelmebex.core.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.core.AppResources;

public class LoadingDialog extends Dialog {
	
	private TextView messageView;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		initViews(context);
	}
	
	public LoadingDialog(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context) {
		setContentView(AppResources.LayoutRes.loading_dialog);
		setCancelable(true);
		// The dialog can be dismissed with back or by touching outside it.
		setCanceledOnTouchOutside(true);
		messageView = (TextView) findViewById(AppResources.IdRes.des_view);
	}
	
	public void setMessage(String message, int visibility) {
		// messageView is null when the layout has no view with that id, and then the message is
		// silently not shown.
		if (messageView != null) {
			messageView.setText(message);
			messageView.setVisibility(visibility);
		}
	}
	
	public static LoadingDialog create(Context context) {
		return createWithMessage(context, "正在加载...");
	}
	
	public static LoadingDialog createWithMessage(Context context, String message) {
		LoadingDialog dialog = new LoadingDialog(context, AppResources.StyleRes.load_dialog_style);
		if (!TextUtils.isEmpty(message)) {
			dialog.setMessage(message, View.VISIBLE);
		} else {
			// Null or empty messages hide the view with GONE so it takes no space in the dialog.
			dialog.setMessage("", View.GONE);
		}
		
		return dialog;
	}

}
