/*
 * Arranges children left to right and starts a new row when the next one would cross the right
 * padding edge. onMeasure walks the visible children to sum row widths and heights into the
 * group's size, and onLayout repeats the walk with the final width to place each child. Both use
 * the two gap fields read in the constructor, and both cast every child's params to
 * MarginLayoutParams, which the generateLayoutParams overrides supply.
 */
package com.pelmebex.kotlin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.AppResources;

public class AutoNewLineViewGroup extends ViewGroup {

    /**
     * Pixel gap between neighbouring children in a row, never placed before a row's first child.
     */
    protected float horizontalSpace = 0f;

    /**
     * Pixel gap between the bottom of one row and the top of the next.
     */
    protected float verticalSpace = 0f;


    public AutoNewLineViewGroup(Context context) {
        this(context, null, 0);
    }

    public AutoNewLineViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoNewLineViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Both gaps are read as pixel dimensions and default to 0; the array is recycled right
        // after and must not be used again.
        TypedArray array = context.obtainStyledAttributes(attrs, AppResources.styleable.AutoNewLineViewGroup);
        horizontalSpace = array.getDimension(AppResources.styleable.AutoNewLineViewGroup_horizontalSpace, 0f);
        verticalSpace = array.getDimension(AppResources.styleable.AutoNewLineViewGroup_vertivalSpace, 0f);

        array.recycle();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;

        // currentWidth and currentHeight hold the open row's width and its tallest child, while
        // maxWidth and maxHeight collect the finished rows.
        int currentWidth = 0;
        int currentHeight = 0;
        int elementOnRow = 0;

        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            // A GONE last child must still close the open row here, because the close step at the
            // bottom of the loop is skipped.
            if (child.getVisibility() == GONE) {
                if (i == childCount - 1) {
                    maxWidth = Math.max(maxWidth, currentWidth);
                    maxHeight += currentHeight;
                }
                continue;
            }

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            float space = elementOnRow > 0 ? horizontalSpace : 0f;
            // Example: inner width 100, horizontalSpace 10, verticalSpace 5, three children 40 by
            // 20. The first two form a row of 90. The third needs 10+90+40=140, so that row closes
            // with maxHeight 25, and the last row brings the content to 90 by 45.
            if (space + (currentWidth + childWidth) > widthSize - getPaddingLeft() - getPaddingRight()) {
                // the child starts a new row
                maxWidth = Math.max(maxWidth, currentWidth);
                maxHeight = (int) (maxHeight + (currentHeight + verticalSpace));
                elementOnRow = 0;
            } else {
                // From here on childWidth and childHeight hold the open row's size, not the
                // child's own.
                childWidth = currentWidth + childWidth;
                if (elementOnRow > 0) {
                    childWidth = (int) (childWidth + horizontalSpace);
                }
                childHeight = Math.max(currentHeight, childHeight);
            }

            if (i == childCount - 1) {
                maxWidth = Math.max(childWidth, maxWidth);
                maxHeight += childHeight;
            }

            currentWidth = childWidth;
            currentHeight = childHeight;
            elementOnRow++;
        }

        // Only EXACTLY keeps the parent's size; the other modes use the content size plus padding,
        // with no clamping.
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : maxWidth + getPaddingLeft() + getPaddingRight(),
                heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight + getPaddingTop() + getPaddingBottom());
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;

        int curWidth = getPaddingLeft();
        int curHeight = getPaddingTop();

        int maxHeight = 0;
        int elementOnRow = 0;

        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = layoutParams.leftMargin + child.getMeasuredWidth() + layoutParams.rightMargin;

            // curWidth already includes the gap added after the previous child, so this test
            // counts it as onMeasure's space term does.
            if (curWidth + childWidth + getPaddingRight() > width) {
                curWidth = getPaddingLeft();
                curHeight += maxHeight + verticalSpace;
                maxHeight = 0;
                elementOnRow = 0;
            }

            child.layout(layoutParams.leftMargin + curWidth, layoutParams.topMargin + curHeight,
                    layoutParams.leftMargin + curWidth + child.getMeasuredWidth(),
                    layoutParams.topMargin + curHeight + child.getMeasuredHeight());

            int childHeight = layoutParams.topMargin + child.getMeasuredHeight() + layoutParams.bottomMargin;

            curWidth += childWidth;
            // elementOnRow resets at each wrap, so this equality holds only when every child is
            // visible and on the first row, and then the final child gets no trailing gap; +=
            // truncates the float gap to int.
            if (elementOnRow != childCount - 1) {
                curWidth += horizontalSpace;
            }
            maxHeight = Math.max(maxHeight, childHeight);

            elementOnRow++;
        }
    }

    /**
     * Together these three overrides give every child MarginLayoutParams, which onMeasure and
     * onLayout cast to.
     */
    @Override public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }
}
