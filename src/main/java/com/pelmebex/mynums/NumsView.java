/*
 * Lays out NumberView children left to right in rows that wrap at the padded width. addNumbers
 * appends children to a private list that onMeasure and onLayout walk in order. onMeasure sizes
 * each child and counts rows, and onLayout places them.
 */
package com.pelmebex.mynums;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.view.NumberView;

import java.util.ArrayList;

public class NumsView extends ViewGroup {
    /**
     * Kept in step with the child views; removeAllViews clears it too.
     */
    private ArrayList<NumberView> views = new ArrayList<NumberView>();

    public int spacing = 5;
    public float scale = 2F;

    public NumsView(Context context) {
        super(context);

        initSpacing(context);
    }

    public NumsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSpacing(context);
    }

    private void initSpacing(Context context) {
        // Replaces the initializer value 5 in both constructors.
        spacing = NumberUtils.dpToHalfPx(context, 5F);
    }

    public void addNumbers(NumberView... numbers) {
        for (NumberView num : numbers) {
            if (num != null) {
                // index records the position within views, counted across all calls.
                num.index = views.size();
                views.add(num);
                addView(num);
            }
        }
        requestLayout();
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();

        views.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int rows = 1;
        int height = -1;

        int w = 0;
        for (int i = 0; i < views.size(); i++) {
            NumberView view = views.get(i);
            int h = (int) (view.getTextSize() * scale);
            height = Math.max(h, height);

            int itemWidth;
            // Brackets and plus signs are sized to their drawn text width; every other child gets
            // a square of side h.
            if("(".equals(view.getText().toString()) || ")".equals(view.getText().toString()) || "+".equals(view.getText().toString())){
                itemWidth = (int) view.getPaint().measureText(view.getText().toString());
                view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }else {
                itemWidth = h;
                view.measure(MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }

            w += itemWidth + spacing;

            //换行，单独占一行的数字不再换行

            if ((w - spacing) > (width - getPaddingLeft() - getPaddingRight()) && (w - spacing) > itemWidth) {
                w = 0;
                rows++;
                i--;
            }
        }

        // Rows are stacked with spacing between them, not after the last.
        int totalHeight = (height * rows) + (rows - 1) * spacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();

        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            int width = view.getMeasuredWidth();
            int height = view.getMeasuredHeight();

            // Wraps before placing a child that would cross the right padding, and again after
            // placing one that leaves x past it.
            if (x + width > getMeasuredWidth() - getPaddingRight()) {
                x = getPaddingLeft();
                y += height + spacing;
            }

            view.layout(x, y, x + width, y + height);
            x += width + spacing;

            if (x > getMeasuredWidth() - getPaddingRight()) {

                x = getPaddingLeft();
                y += height + spacing;
            }
        }
    }

}
