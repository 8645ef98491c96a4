/*
 * A FrameLayout that inflates the common status layout into itself and hands every loading, empty,
 * error and retry request to a ViewStatusManager built over it. Construction must finish first,
 * since each public method dereferences the manager created in the constructor. While
 * needIntercept is true the view consumes every touch that reaches its onTouchEvent.
 */
package com.pelmebex.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.view.ViewStatusManager;

public class CommonViewStatusLayout extends FrameLayout {

	private ViewStatusManager viewStatusManager;
	
	/**
	 * Defaults to true, so touches are consumed until setNeedIntercept(false) is called.
	 */
	private boolean needIntercept = true;
	
	public CommonViewStatusLayout(Context context) {
		this(context,null);
	}
	
	public CommonViewStatusLayout(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CommonViewStatusLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The layout is inflated before the manager is created, so the manager is built over a
		// view that already holds the inflated children.
		LayoutInflater.from(context).inflate(AppResources.LayoutResource.common_view_status_layout, this);
		initViewStatusManager();
	}
	
	private void initViewStatusManager() {
		viewStatusManager = new ViewStatusManager(this);
	}
	
	public void setOnClickToRetry(ViewStatusManager.OnRetryListener listener) {
		viewStatusManager.setOnRetryListener(listener);
	}
	
	public void setNeedIntercept(boolean need){
		needIntercept = need;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks the event as handled, so it is not passed on to views underneath;
		// with false the FrameLayout default handling applies.
		return needIntercept ? true:super.onTouchEvent(event);
	}

	public void showLoading(){
		viewStatusManager.showLoading();
	}
	public void showEmpty(String message){
		viewStatusManager.showEmpty(message);
	}
	public void showEmpty(String message,boolean showRetry){
		// A null or empty message is replaced by the default no-data text and then shown through
		// showStatus rather than the manager's showEmpty.
		viewStatusManager.showStatus(message == null || message.length() == 0 ? "暂无数据" : message, showRetry);
	}
	public void showError(String message,boolean showRetry){
		viewStatusManager.showError(message, showRetry);
	}
	public void showNetworkError(){
		viewStatusManager.showError("无网络，请检查网络", true);
	}
	public void showNoNetwork(){
		// Alias of showNetworkError, with the same fixed no-network text and retry button.
		showNetworkError();
	}
	public void showServerError(String message,boolean showRetry){
		viewStatusManager.showError(message, showRetry);
	}

	/**
	 *
	 * @param message 提示 信息
	 * @param showButton 是否显示 按钮
	 */
	public  void showStatus(String message, boolean showButton) {
		viewStatusManager.showStatus(message, showButton);

	}

	public ViewStatusManager getViewStatusManager(){
		return viewStatusManager;
	}
}
