/*
 * A loading Dialog that shows a progress layout with an optional message line. The static
 * createDialog factories build it with the loading style and always set a visible message.
 */
package com.pelmebex.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.AppResources;

public class NewCommonLoadingDialog extends Dialog {

	private TextView messageView;

	public NewCommonLoadingDialog(Context context) {
		this(context, AppResources.StyleResource.load_dialog_style);
		initView();
	}

	public NewCommonLoadingDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	private void initView() {
		// Failures here are only logged and leave messageView null, so setMessage then does
		// nothing rather than throwing.
		try {
			setContentView(AppResources.LayoutResource.loading_dialog);
			// Both the back key and a touch outside the dialog dismiss it.
			setCancelable(true);
			setCanceledOnTouchOutside(true);
			messageView = (TextView) findViewById(AppResources.IdResource.des_view);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setMessage(String msg, int visibility) {
		if (messageView != null) {
			messageView.setText(msg);
			messageView.setVisibility(visibility);
		}
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * 初始化一个normal model dialog
	 * 
	 */
	public static NewCommonLoadingDialog createDialog(Context context) {
		String loadingmsg = ResourceUtil
				.getString(AppResources.StringResource.loading);
		return createDialog(context, loadingmsg);
	}

	/**
	 * 初始化带有消息的normal model dialog
	 * 
	 */
	public static NewCommonLoadingDialog createDialog(
			final Context context, final String msg) {
		final NewCommonLoadingDialog loading = new NewCommonLoadingDialog(
				context, AppResources.StyleResource.load_dialog_style);
		// A null or empty msg falls back to the built-in loading text, so the message line never
		// shows blank.
		loading.setMessage(TextUtils.isEmpty(msg) ? "加载中..." : msg,
				View.VISIBLE);
		return loading;
	}

}
