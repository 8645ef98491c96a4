package com.pelmebex.core.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose programmatic page changes all go through setCurrentItemInternal, so subclasses
 * can change how a page switch scrolls.
 */
public class CommonViewpager extends ViewPager {

	public CommonViewpager(Context context) {
		super(context);
	}

	public CommonViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item) {
		setCurrentItemInternal(item, true, false, 0);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		setCurrentItemInternal(item, smoothScroll, false, 0);
	}

	/** Switches to item; always and velocity are accepted for subclasses and not used here. */
	protected void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
		super.setCurrentItem(item, smoothScroll);
	}
}
