/*
 * A ViewPager that sizes its height to its tallest measured child and decides with its parent who
 * owns a touch gesture. It claims the gesture on down and while pages scroll. During moves it
 * hands the gesture back to the parent only when vertical travel exceeds horizontal travel. The
 * chosen height is remembered in maxChildHeight, which only grows, so the pager never shrinks when
 * shorter pages appear.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 增加嵌套 ViewPager 滑动体验.
 */
public class CompatScrollViewPager extends ViewPager {
    private int maxChildHeight = 0;

    private Boolean interceptFlag = false;
    int lastX = -1;
    int lastY = -1;

    public CompatScrollViewPager(Context context) {
        super(context);
        initPageListener();
    }

    public CompatScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageListener();
    }

    private void initPageListener() {
        this.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset,
                    final int positionOffsetPixels) {
                // Runs on every scroll frame, keeping the parent from taking over a page swipe
                // that is already in progress.
                CompatScrollViewPager.this.getParent().requestDisallowInterceptTouchEvent(
                        true);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    }

    /**
     * onMeasure():
     * 以子控件中最高者的高度作为自身高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Starts from the first child; with no children the loop never runs and this stays null,
        // so the size from super.onMeasure is kept.
        View tempView = getChildAt(0);
        // 如果ViewPager里面有多个子view，则求其中最大的view的高度作为ViewPager的高度
        for (int i = 0, count = getChildCount(); i < count; ++i) {
            View child = getChildAt(i);

            // measure the child if it is not gone
            if (child != null && child.getVisibility() != GONE) {
                // Each visible child is measured with the pager's own specs so its natural height
                // can be compared with the current tallest.
                child.measure(widthMeasureSpec, heightMeasureSpec);
                int h = child.getMeasuredHeight();
                if (h > tempView.getMeasuredHeight()) {
                    com.orhanobut.logger.Logger.d("" + h);
                    tempView = child;
                }
            }
        }


        if (tempView != null) {
            setMeasuredDimension(getMeasuredWidth(), resolveHeight(heightMeasureSpec, tempView));
        }
    }

    /**
     * @param tempView 取测量后高度最大的view的高度
     */
    private int resolveHeight(int measureSpec, View tempView) {
        int result = 0;
        int specSize = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int measureSize = MeasureSpec.getSize(measureSpec);
        // Example: an AT_MOST spec of 500 with a 600-pixel tallest child gives min(600, 500) =
        // 500; EXACTLY 300 gives 300 whatever the children; UNSPECIFIED gives maxChildHeight.
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = measureSize;
        } else {
            // Calculate the height according the views height
            if (tempView != null) {
                specSize = tempView.getMeasuredHeight();

                // maxChildHeight keeps the largest height seen across all measure passes, so later
                // passes with shorter children still return it.
                if (specSize > maxChildHeight) {
                    maxChildHeight = specSize;
                    result = maxChildHeight;
                } else {
                    result = maxChildHeight;
                }
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, measureSize);
            }
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int currentX = (int)ev.getRawX();
        int currentY = (int)ev.getRawY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 请求ViewPager的父view不要干涉触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                // lastX and lastY hold the raw position from the previous MOVE, start at -1 and
                // are not updated on DOWN.
                int previousX = lastX + 0;
                int previousY = lastY + 0;
                int absDistanceX = Math.abs(currentX - previousX);
                // Example: moving from (100, 200) to (130, 210) gives 30 horizontal against 10
                // vertical, so the pager keeps the gesture; equal distances also count as
                // horizontal.
                int absDistanceY = Math.abs(currentY - previousY);
                // 左右滑动时
                if (absDistanceX >= absDistanceY) {
                    // 请求ViewPager的父view不要干涉触摸事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // 请求ViewPager的父view一起可以处理触摸事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Stored after the decision so the next MOVE measures its distance from this
                // point.
                lastX = currentX;
                lastY = currentY;
                break;

            default:
                break;
        }
        // The event is always passed on, so the disallow requests change only the parent's
        // interception, not this pager's own handling.
        return super.dispatchTouchEvent(ev);
    }


}
