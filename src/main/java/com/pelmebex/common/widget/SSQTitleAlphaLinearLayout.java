/*
 * Linear layout that applies the touch fade helper at construction and stops its ancestors from
 * intercepting the touches that reach it.
 */
package com.pelmebex.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.pelmebex.common.util.TouchAlphaHelper;

/**
 * 不让父容器拦截子组件的触摸事件
 * 
 */
public class SSQTitleAlphaLinearLayout extends LinearLayout {

	public SSQTitleAlphaLinearLayout(Context context) {
		this(context, null);
	}

	public SSQTitleAlphaLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SSQTitleAlphaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TouchAlphaHelper.setFadeOnTouch(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Sent for every event, so once a gesture reaches this layout, a scrolling parent cannot
		// take it over.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
