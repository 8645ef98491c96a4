/*
 * Lays out an optional icon with a title to its right, then a grid of text cells below them in a
 * fixed number of columns. The setters both record each view and attach it as a child. onMeasure
 * sizes the icon, title and cells, and onLayout places them from those measured sizes, so layout
 * relies on a measure pass having run first. Both spacings start as 18 and are replaced in every
 * constructor by 18 dp converted through NumberUtils.dpToPx.
 */
package com.pelmebex.common.trend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;

import java.util.ArrayList;

public class TrendListItemView extends ViewGroup {
    private ImageView icon = null;
    private TextView title = null;
    /**
     * Grid cells in display order; null entries are skipped by both measure and layout.
     */
    private ArrayList<TextView> views = new ArrayList<>();

    /**
     * Used as a divisor and modulus in both passes, so it must stay above zero.
     */
    public int columns = 3;
    private int verticalSpacing = 18;
    private int horizontalSpacing = 18;

    public TrendListItemView(Context context) {
        super(context);
        initDimens();
    }

    public TrendListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }

    public TrendListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDimens();
    }

    private void initDimens() {
        verticalSpacing = NumberUtils.dpToPx(getContext(), 18.0F);
        horizontalSpacing = NumberUtils.dpToPx(getContext(), 18.0F);
    }

    /**
     * Each call attaches the image as another child, while the field keeps only the latest one.
     */
    public void setIcon(ImageView image) {
        icon = image;
        addView(icon);
    }

    /**
     * A null title is ignored; otherwise the text colour is forced to black1, replacing any colour
     * the caller set.
     */
    public void setTitle(TextView text) {
        if (text != null)
        {
            title = text;
            title.setTextColor(getResources().getColor(AppResources.ColorRes.black1));
            addView(title);
        }
    }


    public void addViews(TextView ...vws) {
        for (TextView v : vws)
        {
            views.add(v);
            addView(v);
        }
    }

    public void clearViews() {
        views.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED spec lets the icon take its own size in both directions and each cell its
        // own height.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = 0;
        if (icon != null)
        {
            icon.measure(w, w);
        }

        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

        // With an UNSPECIFIED width this branch is skipped, so neither title nor cells are
        // measured and the height is only padding plus any trailing spacing.
        if (widthMode == View.MeasureSpec.EXACTLY || widthMode == View.MeasureSpec.AT_MOST)
        {
            if (title != null)
            {
                // The title row takes the icon's height; with no icon hh is 0 and the title gets a
                // height of 0.
                int ww = 0;
                int hh = 0;

                if (icon != null)
                {
                    ww = icon.getMeasuredWidth();
                    hh = hh + icon.getMeasuredHeight();

                }

                title.measure(View.MeasureSpec.makeMeasureSpec(width - ww, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(Math.max(0, hh - getPaddingTop()), View.MeasureSpec.EXACTLY));
                h = hh;
            }
            else
            {
                h = 0;
            }

            h += verticalSpacing;

            int gapWidth = this.horizontalSpacing * (columns - 1);

            // Integer division drops the remainder, e.g. width 1000, spacing 36 and 3 columns give
            // gaps of 72 and cells of (1000 - 72) / 3 = 309.
            int cellWidth = (width - gapWidth) / columns;
            int count = 0;

            for (TextView view : views)
            {
                if (view != null)
                {
                    view.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY), w);

                    // the first cell of each row adds that row's height
                    if ((count % columns == 0))
                    {
                        h = h + view.getMeasuredHeight() + verticalSpacing;
                    }
                    count++;
                }
            }
        }

        if (views.size() > 0)
            h = h + verticalSpacing;

        // The measured width excludes horizontal padding, while the height includes vertical
        // padding.
        setMeasuredDimension(width, getPaddingTop() + getPaddingBottom() + h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int top = getPaddingTop();
        int left = getPaddingLeft();

        if (icon != null)
        {
            icon.layout(left, top, left + icon.getMeasuredWidth(), top + icon.getMeasuredHeight());
            left = left + icon.getMeasuredWidth();
        }

        if (title != null)
        {
            title.layout(left, top, left + title.getMeasuredWidth(), title.getMeasuredHeight() + top);
            // Only the title height moves the grid down, so with an icon but no title the cells
            // start one spacing below the top padding.
            top = top + title.getMeasuredHeight();
        }

        top += verticalSpacing; // next row
        left = getPaddingLeft();

        int gapWidth = this.horizontalSpacing * (columns - 1);
        // Cells share the inner width left after the gaps, as in onMeasure.
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight() - gapWidth) / columns;
        int count = 0;

        for (TextView view : views)
        {
            if (view != null)
            {
                // Each cell keeps its measured width, but the next one starts cellWidth plus
                // spacing to the right; after every columns-th cell, e.g. the third with 3
                // columns, left resets and top drops by that cell's height plus spacing.
                view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
                count++;

                if (count % columns == 0)
                {
                    left = getPaddingLeft();
                    top = top + view.getMeasuredHeight() + verticalSpacing;
                }
                else
                {
                    left = left + cellWidth + horizontalSpacing;
                }
            }
        }
    }
}
