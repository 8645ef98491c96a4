/*
 * ViewPager that can switch off user swiping while pages can still be changed from code.
 */
package com.pelmebex.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BannerViewPager extends ViewPager {

    private boolean scrollable = true;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 禁用时可以通过代码进行Page切换，否则禁止手动滚动
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When scrollable is false, both touch methods return false without calling the
        // superclass, so drags are neither intercepted nor handled, while setCurrentItem still
        // works.
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

}
