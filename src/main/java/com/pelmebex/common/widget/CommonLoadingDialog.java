/*
 * Shows a dialog built from the shared loading layout that back or an outside touch can dismiss,
 * and looks up its message view.
 */
package com.pelmebex.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.pelmebex.core.AppResources;

/**
 * 公共加载对话框
 */
public class CommonLoadingDialog extends Dialog {

	private TextView messageView;

	public CommonLoadingDialog(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		setContentView(AppResources.LayoutRes.common_loading_dialog_container);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		messageView = (TextView) findViewById(AppResources.IdRes.des_view);
	}

}
