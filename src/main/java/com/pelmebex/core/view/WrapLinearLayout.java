/*
 * Arranges children in a grid of fixed-size cells, wrapping to a new row when the width runs out
 * and centering each child in its cell. onMeasure limits each child to the cell size plus gap and
 * sizes itself from the column and row counts. onLayout recomputes the column count from the final
 * bounds and places children left to right, then top to bottom. Cell size and gap are in pixels.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WrapLinearLayout extends ViewGroup {

    private int cellWidth = 60;
    private int cellHeight = 60;
    private int gap = 10;

    public WrapLinearLayout(Context context) {
        super(context);
    }

    public WrapLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The stored width already includes one gap, and measure and layout each add another gap on
     * top of it.
     */
    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth + gap;
        requestLayout();
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight + gap;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = cellWidth;
        int height = cellHeight;
        // With less width than one full cell, column is 0, and every child then starts a new row
        // because columnIndex is always at least column - 1.
        int column = (r - l) / (width + gap);
        if (column < 0) column = 1;
        int count = getChildCount();
        int columnIndex = 0;
        int x = 0;
        int y = 0;
        int i;
        for (i = 0; i < count; i++) {
            View v = getChildAt(i);
            int cw = v.getMeasuredWidth();
            int ch = v.getMeasuredHeight();
            // Centers the child, e.g. a 40-wide child in a 60 cell gets 10 of padding on each
            // side.
            int paddingx = (width - cw) / 2;
            int paddingy = (height - ch) / 2;
            v.layout(x + paddingx, y + paddingy,
                    x + paddingx + cw + gap, y + paddingy + ch + gap);
            if (columnIndex >= column - 1) {
                columnIndex = 0;
                x = 0;
                y += height + gap;
            } else {
                columnIndex++;
                x += width + gap;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = MeasureSpec.makeMeasureSpec(cellWidth + gap, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(cellHeight + gap, MeasureSpec.AT_MOST);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            v.measure(widthSpec, heightSpec);
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 300, cellWidth 60 and gap 10 give 4 columns; 9 children then give 3 rows
        // and a height of 3 times 70, or 210, before resolveSize.
        int column = width / (cellWidth + gap);
        if (column <= 0) column = 1;
        int row = getChildCount() % column == 0 ? getChildCount() / column : getChildCount() / column + 1;
        int widthSize = resolveSize(cellWidth * column + gap * column, widthMeasureSpec);
        int heightSize = resolveSize(cellHeight * row + gap * row, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }
}
