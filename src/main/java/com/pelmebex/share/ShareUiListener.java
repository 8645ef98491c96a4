package com.pelmebex.share;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;

import com.pelmebex.common.config.CommonBase;
import com.pelmebex.core.util.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Records the outcome of one share for a given ShareContent. QQ's SDK calls the IUiListener
 * methods, and notifySuccess and notifyFailure let other channels feed the same path. Success logs
 * an event and dismisses the share dialog, while errors and cancels only log.
 */
public class ShareUiListener implements IUiListener {

	private ShareContent shareInfo;
	private Application app;
	private Dialog dialog;
	
	public ShareUiListener(Context context, ShareContent shareInfo, Dialog dialog) {
		// Keeps the application context so the listener does not hold the caller's Activity.
		this.app = (Application) context.getApplicationContext(); 
		this.shareInfo = shareInfo;
		this.dialog = dialog;
	}

	@Override
	public void onComplete(Object arg0) {
		recordSuccess(shareInfo, app);
	}

	@Override
	public void onError(UiError arg0) {
		recordFailure(shareInfo, app);
	}

	@Override
	public void onCancel() {
		recordFailure(shareInfo, app);		
	}
	
	public void notifyFailure() {
		onError(null);
	}
	
	public void notifySuccess() {
		onComplete(null);
	}
	
	private void recordSuccess(ShareContent shareInfo, Context act) {		
		// The event label joins pageType and channel with a hyphen, so shareInfo must be non-null
		// here.
		CommonBase.logEvent("SHARE", "ok-page-type",
				shareInfo.pageType + "-" + shareInfo.channel, act);

		LogUtils.verbose("share", "Share ok - type:" + shareInfo.channel 
				+ ", page:" + shareInfo.pageType);

		if (dialog != null) {
			dialog.dismiss();
		}
		// Cleared so that a second success does not dismiss again.
		dialog = null;
	}
	
	private void recordFailure(ShareContent shareInfo, Context act) {
		CommonBase.logEvent("SHARE", "fail-page-type",
				shareInfo.pageType + "-" + shareInfo.channel, act);

		LogUtils.verbose("share", "Share failed - type:" + shareInfo.channel 
				+ ", page:" + shareInfo.pageType);
	}
}
