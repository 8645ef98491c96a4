/*
 * A ViewPager with user swiping turned off: locked starts true and nothing in the class changes
 * it, so both touch handlers return false, the pager never intercepts or consumes a touch, and
 * pages change only through calls from code.
 */
package com.pelmebex.core.view.webview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

	private boolean locked = true;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return locked ? false : super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return locked ? false : super.onInterceptTouchEvent(ev);
	}
}
