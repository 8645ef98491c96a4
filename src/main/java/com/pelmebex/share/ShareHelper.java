package com.pelmebex.share;

import android.app.Dialog;
import android.content.Context;

/**
 * 分享对话框的一次分享：记录结果，成功后关闭对话框。最近一次分享可由 getInstance 取得，以便把 QQ 的 onActivityResult 交给它
 */
public class ShareHelper extends ShareUiListener {

	private static ShareHelper instance;

	public ShareHelper(Context context, ShareContent content, Dialog dialog) {
		super(context, content, dialog);
		instance = this;
	}

	public static ShareHelper getInstance() {
		return instance;
	}

	public ShareUiListener getUiListener() {
		return this;
	}
}
