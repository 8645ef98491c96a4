/*
 * Lays out TextView items side by side in equal-width cells and paints a segmented control behind
 * them: an outer border, an inset fill, a highlight under the selected item and border-colored
 * dividers. onMeasure computes the shared itemWidth that onLayout and onDraw reuse, so those
 * depend on a prior measure pass. A tap on an item goes through onClick into setSelectSome, which
 * updates each item's selected state and notifies the listener.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;

import java.util.ArrayList;

public class SegmentLayout extends LinearLayout implements View.OnClickListener {
    /**
     * Receives the chosen index, even when that item was already selected.
     */
    public static interface SegmentSelectionListener {
        public void onSegmentSelected(int index);
    }

    private SegmentSelectionListener selectionListener;

    private TextView selectedView = null;
    private ArrayList<TextView> subItems = new ArrayList<>();
    /**
     * Width of one cell in pixels, set in onMeasure and read by onLayout and onDraw.
     */
    private int itemWidth = 0;
    private volatile int selectedIndex = 0;
    private Paint paint = null;
    public int fillColor = 0xffffffff;
    public int selectedItemColor = 0xffdcdcdc;
    public int borderColor = 0xffc8c7c7;

    public SegmentLayout(Context context) {
        super(context);
        init();
    }

    public SegmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);

        // A background, even a fully transparent one, lets the framework call onDraw for this
        // ViewGroup, which draws the segment frame.
        setBackgroundColor(0x00000000);

        clearItems();
    }

    public void setSegmentSelectionListener(SegmentSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void addItem(Context context, String itemTitle) {
        if (context == null || itemTitle == null) return;

        TextView tv = createItemView(context, itemTitle);
        attachItem(tv);
    }

    /**
     * Registers this layout as the item's click listener so taps reach onClick; a null item is
     * skipped but a layout pass is still requested.
     */
    public void attachItem(TextView item) {
        if (item != null) {
            item.setOnClickListener(this);
            subItems.add(item);
            this.addView(item);
        }
        requestLayout();
    }

    public void clearItems() {
        subItems.clear();
        removeAllViews();
    }

    public ArrayList<TextView> getSubItems() {
        return subItems;
    }

    /**
     * Deselects every item, then selects and reports the one at targetIndex. An index at or past
     * the item count does nothing; a negative index deselects all without a callback.
     */
    public void setSelectSome(int targetIndex) {
        if (subItems != null && subItems.size() > 0 && targetIndex < subItems.size()) {
            for (int i = 0; i < subItems.size(); i++) {
                TextView tv = subItems.get(i);
                tv.setSelected(false);
                if (targetIndex == i) {
                    selectedIndex = i;
                    tv.setSelected(true);
                    if (selectionListener != null) {
                        selectionListener.onSegmentSelected(targetIndex);
                    }
                }
            }
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (subItems.size() > 0) {
            // Content width is split evenly with the remainder dropped, e.g. width 301, padding 0
            // and 3 items gives 100 per cell.
            itemWidth = (width - getPaddingLeft() - getPaddingRight()) / subItems.size();
        }else{
            itemWidth = width - getPaddingLeft() - getPaddingRight();
        }
        // measure subitems
        int subItemIndex = 0;
        int height = 0;
        for (TextView item : subItems) {
            if (item != null) {
                // Item height is 1.25 times the text size plus vertical padding, e.g. 40px text
                // with 30px top and bottom padding gives 50 + 60 = 110.
                int textHeight = (int) (1.25f * item.getTextSize());
                int itemHeightPadding = item.getPaddingTop() + item.getPaddingBottom();
                item.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(textHeight + itemHeightPadding, MeasureSpec.EXACTLY));
                // subItemIndex stays below the item count, so only the first item adds to the
                // height and all items share one row.
                if (subItemIndex % subItems.size() == 0) {
                    height += textHeight + itemHeightPadding;
                }
                subItemIndex++;
            }
        }
        // measure itself
        height += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean isChanged, int l, int t, int r, int b) {
        int offsetTop = getPaddingTop();
        int offsetLeft = getPaddingLeft();
        int subItemIndex = 0;
        for (TextView item : subItems) {
            if (item != null) {
                // Cells advance left by itemWidth; the wrap branch runs only after the last item,
                // since the counter reaches the item count there.
                item.layout(offsetLeft, offsetTop, offsetLeft + itemWidth, offsetTop + item.getMeasuredHeight());
                subItemIndex++;
                // update position
                if (subItemIndex % subItems.size() == 0) {
                    offsetTop += item.getMeasuredHeight();// set to new line
                    offsetLeft = getPaddingLeft();
                } else {
                    offsetLeft += itemWidth;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // ourPadding is both the inset of the fill inside the border and the width of each
        // divider; ourRadius rounds every corner.
        int ourPadding = NumberUtils.dpToHalfPx(getContext(), 3);
        int ourRadius = NumberUtils.dpToHalfPx(getContext(), 12);
        paint.setColor(borderColor);
        canvas.drawRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()), ourRadius, ourRadius, paint);
        paint.setColor(fillColor);
        canvas.drawRoundRect(new RectF(getPaddingLeft() + ourPadding, getPaddingTop() + ourPadding, getWidth() - getPaddingRight() - ourPadding, getHeight() - getPaddingBottom() - ourPadding), ourRadius, ourRadius, paint);

        int selectedOffsetTop = getPaddingTop() + ourPadding;
        int selectedOffsetLeft = getPaddingLeft() + ourPadding;
        int selectedRight = getWidth() - getPaddingRight() - ourPadding;
        int selectedBottom = getHeight() - getPaddingBottom() - ourPadding;

        for (int index = 0; index < subItems.size(); index++) {
            TextView tv = subItems.get(index);
            if (tv.isSelected()) {
                paint.setColor(selectedItemColor);
                // First item: the rounded rectangle rounds its left corners, and the plain
                // rectangle over its right part squares off the other corners.
                if (index == 0) {
                    canvas.drawRoundRect(new RectF(selectedOffsetLeft, selectedOffsetTop, selectedOffsetLeft + itemWidth - ourPadding, selectedBottom), ourRadius, ourRadius, paint);
                    canvas.drawRect(new RectF(selectedOffsetLeft + ourRadius, selectedOffsetTop, selectedOffsetLeft + itemWidth - ourPadding, selectedBottom), paint);
                } else if (index == subItems.size() - 1) {
                    // The last item mirrors the first, with rounded right corners and square left
                    // ones.
                    canvas.drawRoundRect(new RectF(selectedRight - itemWidth + ourPadding, selectedOffsetTop, selectedRight, selectedBottom), ourRadius, ourRadius, paint);
                    canvas.drawRect(new RectF(selectedRight - itemWidth + ourPadding, selectedOffsetTop, selectedRight - ourRadius, selectedBottom), paint);
                }else{
                    // Middle cells are plain rectangles offset by index times itemWidth, stopping
                    // ourPadding short of the next divider.
                    canvas.drawRect(new RectF(selectedOffsetLeft + itemWidth * index, selectedOffsetTop, selectedOffsetLeft + itemWidth * (index + 1) - ourPadding, selectedBottom), paint);
                }
            }
            if(index>0){
                paint.setColor(borderColor);
                canvas.drawRect(new RectF(selectedOffsetLeft - ourPadding + itemWidth * index, selectedOffsetTop, selectedOffsetLeft + itemWidth * index, selectedBottom), paint);
            }
        }
        // The item views are drawn after onDraw returns, so their text sits on top of this frame.
        super.onDraw(canvas);
    }

    @Override
    public void onClick(View view) {
        // The cast holds because attachItem only accepts TextViews; views not in the list are
        // ignored.
        TextView target = (TextView) view;
        for (int index = 0; index < subItems.size(); index++) {
            if (subItems.get(index).equals(target)) {
                setSelectSome(index);
                break;
            }
        }
    }

    /**
     * Builds a centered 15sp label colored black3, with top and bottom padding that onMeasure adds
     * to the cell height.
     */
    public static TextView createItemView(Context context, String title) {
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(context.getResources().getColor(AppResources.ColorRes.black3));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        int itemPadding = NumberUtils.dpToHalfPx(context, 30);
        tv.setPadding(0, itemPadding, 0, itemPadding);
        return tv;
    }
}
