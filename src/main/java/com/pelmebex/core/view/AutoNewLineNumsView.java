/*
 * A number grid that measures and lays out a list of NumberView items row by row, wrapping when
 * the next item would overflow the width, with an optional caption under each item and an optional
 * title layout on top. onMeasure and onLayout walk subItems and subItemsDes in parallel by index
 * and must apply the same wrap rule, or the measured height will not match the rows actually
 * placed. Clicks come in through onClick, go through setNumberSelected, which updates selection
 * and enabled states against selectAmountMax and lockedIndexes, and then notify the
 * SelectionListener. The item and caption lists are filled by callers through getSubItems and
 * getSubItemsDes.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.AppResources;

import java.util.ArrayList;

/**
 * nums view that auto adjust to new line
 */
public class AutoNewLineNumsView extends ViewGroup implements View.OnClickListener {
    // sub items
    private ArrayList<NumberView> subItems = new ArrayList<NumberView>();
    // des for sub items
    private ArrayList<TextView> subItemsDes = new ArrayList<TextView>();
    // locked sub id indexes
    public ArrayList<Integer> lockedIndexes = new ArrayList<Integer>();

    /**
     * Called after every selection change, once all enabled states have been updated.
     */
    private SelectionListener selectionListener;

    // max columns for one row
    public int maxColumns = 6;
    // spacing between sub items
    public int itemSpacing = 5;
    // ratio for the auto size sub item
    public float sizeRatio = 2;
    // whether show des to every sub item
    private boolean needShowDes = false;
    private int textSize = 16;

    public TextView desView, titleView;
    public LinearLayout titleLayout;

    /**
     * The default is so large that the selection limit is in effect off until setSelectAmountMax
     * is called.
     */
    private int selectAmountMax = 999999999;

    public AutoNewLineNumsView(Context context) {
        super(context);
        initDimens(context);
    }

    /**
     * Converts the default spacing and text size from dip to pixels, which replaces the raw field
     * defaults.
     */
    private void initDimens(Context context) {
        itemSpacing = CommonUtil.dip2px(context, 5.0F);
        textSize = CommonUtil.dip2px(context, 16.0F);
    }

    /**
     * get sub items
     */
    public ArrayList<NumberView> getSubItems() {
        return subItems;
    }

    /**
     * get sub items des
     */
    public ArrayList<TextView> getSubItemsDes() {
        return subItemsDes;
    }

    /**
     * Only unselected items are touched, so a selected item stays enabled even while the rest are
     * switched off at the limit.
     */
    public void setUnselectedNumsEnable(boolean enable) {
        if (subItems.size() > 0) {
            for (int i = 0; i < subItems.size(); i++) {
                NumberView numView = subItems.get(i);
                if (numView != null && !numView.isSelected()) {
                    numView.setEnabled(enable);
                }
            }
        }
    }

    /**
     * First re-enables every unselected item, then switches off the unselected ones listed in
     * lockedIndexes. Each locked index must be a valid position in subItems, or get throws.
     */
    public void disableLockedNums() {
        setUnselectedNumsEnable(true);
        NumberView numView;
        for (int i = 0; i < lockedIndexes.size(); i++) {
            numView = subItems.get(lockedIndexes.get(i));
            if (numView != null && !numView.isSelected()) {
                numView.setEnabled(false);
            }
        }
    }

    public void setAllNumbersClickable(boolean isClickable) {
        for (NumberView numberView : subItems) {
            if (numberView != null)
                numberView.setClickable(isClickable);
        }
    }

    public void setSelectAmountMax(int selectAmountMax) {
        this.selectAmountMax = selectAmountMax;
    }

    public int getSelectAmountMax() {
        return selectAmountMax;
    }

    /**
     * set number item selection state, this will disable other unselected number
     * if the selected count >= selectAmountMax
     *
     * @param selected to set selected or not
     */
    public void setNumberSelected(int index, boolean selected) {
        // Out-of-range indexes are ignored silently, and the listener is not told.
        if (index < 0 || index >= subItems.size())
            return;
        NumberView numberView = getSubItems().get(index);
        numberView.setSelected(selected);
        // A newly selected item is enabled first, so getSelectCount, which counts only enabled
        // selected items, includes it.
        if (selected)
            numberView.setEnabled(true);

        // Example with a max of 3: selecting a third number gives a count of 3, so all unselected
        // numbers are disabled. Deselecting one gives 2, so disableLockedNums re-enables them all
        // except the locked ones.
        if (getSelectCount() >= selectAmountMax) {
            setUnselectedNumsEnable(false);
        } else {
            disableLockedNums();
        }
        if (selectionListener != null)
            selectionListener.onNumberSelected(numberView, index);
    }

    /**
     * Counts items that are both selected and enabled, unlike getSelectNums, which ignores the
     * enabled state. Every entry must be non-null here.
     */
    public int getSelectCount() {
        int selectedCount = 0;
        for (NumberView numberView : subItems) {
            if (numberView.isSelected() && numberView.isEnabled())
                selectedCount++;
        }
        return selectedCount;
    }

    /**
     * Parses each selected item's text as an integer, so item text must be a plain number or
     * Integer.valueOf throws NumberFormatException.
     */
    public ArrayList<Integer> getSelectNums() {
        ArrayList<Integer> selectItems = new ArrayList<Integer>();
        int size = subItems.size();
        NumberView subItem;
        for (int i = 0; i < size; i++) {
            subItem = subItems.get(i);
            if (subItem != null && subItem.isSelected()) {
                selectItems.add(Integer.valueOf(subItem.getText().toString()));
            }
        }
        return selectItems;
    }

    /**
     * Returns positions in subItems, not the numbers shown.
     */
    public ArrayList<Integer> getSelectIndexs() {
        ArrayList<Integer> selectItems = new ArrayList<Integer>();
        int size = subItems.size();
        NumberView subItem;
        for (int i = 0; i < size; i++) {
            subItem = subItems.get(i);
            if (subItem != null && subItem.isSelected()) {
                selectItems.add(i);
            }
        }
        return selectItems;
    }

    /**
     * Same as getSelectNums, but skips selected items that are disabled.
     */
    public ArrayList<Integer> getEnableSelectNums() {
        ArrayList<Integer> selectItems = new ArrayList<Integer>();
        int size = subItems.size();
        NumberView subItem;
        for (int i = 0; i < size; i++) {
            subItem = subItems.get(i);
            if (subItem != null && subItem.isSelected() && subItem.isEnabled()) {
                selectItems.add(Integer.valueOf(subItem.getText().toString()));
            }
        }
        return selectItems;
    }

    @Override
    public void removeAllViews() {
        // Clearing both lists keeps measure and layout from walking views that are no longer
        // children.
        super.removeAllViews();
        subItems.clear();
        subItemsDes.clear();
    }

    public void setNeedShowDes(boolean needShow) {
        // Captions change row height, so a new layout pass is requested.
        this.needShowDes = needShow;
        requestLayout();
    }

    public void setTitle(String title) {
        // An empty title is ignored and leaves the title view as it was; titleView must be
        // assigned by the caller beforehand.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setTextColor(getResources().getColor(AppResources.ColorResource.black));
            titleView.setVisibility(VISIBLE);
        }
    }

    public void setTitleFlag(int drawable) {
        // Puts the drawable to the left of the title text. Any failure, such as a bad resource id
        // or an unset titleView, is caught and only logged.
        try {
            Drawable flagDrawable = getResources().getDrawable(drawable);
            titleView.setCompoundDrawablesWithIntrinsicBounds(flagDrawable, null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setDes(String des) {
        if (desView != null && !TextUtils.isEmpty(des)) {
            desView.setText(des);
            desView.setVisibility(VISIBLE);
        }
    }

    /**
     * Like setTitleFlag, but puts the drawable to the right of the description text.
     */
    public void setDesFlag(int drawable) {
        try {
            Drawable flagDrawable = getResources().getDrawable(drawable);
            desView.setCompoundDrawablesWithIntrinsicBounds(null, null, flagDrawable, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof NumberView) {
            NumberView numberView = (NumberView) v;
            // Toggles using the item's own index field, which must match its position in subItems
            // for the right item to change.
            setNumberSelected(numberView.index, !v.isSelected());
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface SelectionListener {
        void onNumberSelected(NumberView numberView, int index);
    }

    public String getSubItemsString() {
        if (subItems == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        int size = subItems.size();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(subItems.get(i).getText());
        }
        return stringBuilder.toString();
    }

    /**
     * Two views are equal when their concatenated item texts match. An empty text makes this
     * false, even when a view is compared with itself.
     */
    public boolean equals(Object other) {
        return (other instanceof AutoNewLineNumsView)
                && !TextUtils.isEmpty(getSubItemsString())
                && getSubItemsString().equals(
                ((AutoNewLineNumsView) other).getSubItemsString());
    }

    /**
     * Uses the same concatenated text as equals, so equal views give equal hash codes.
     */
    public int hashCode() {
        return getSubItemsString().hashCode();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every child is measured with an exact size, both wide and high.
        int widthMode = MeasureSpec.EXACTLY;
        int subWidth;
        int rowOffset = 0;
        // A running maximum over all items so far; it is never reset per row.
        int maxSubHeight = -1;
        int subDesHeight;
        int measuredHeight = 0;
        boolean isNewLineItem = true;
        int contentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (titleLayout != null) {
            // The title adds textSize * sizeRatio plus padding to this view's height, while the
            // title layout itself is measured at textSize * 2 plus padding.
            int titleHeight = (int) (titleView.getTextSize() * sizeRatio)
                    + titleLayout.getPaddingTop() + titleLayout.getPaddingBottom();
            measuredHeight += titleHeight;
            int layoutHeight = (int) (titleView.getTextSize() * 2.0F)
                    + titleLayout.getPaddingTop() + titleLayout.getPaddingBottom();
            titleLayout.measure(MeasureSpec.makeMeasureSpec(contentWidth, widthMode),
                    MeasureSpec.makeMeasureSpec(layoutHeight, widthMode));
        }
        NumberView subView;
        TextView subDesView;
        for (int i = 0; i < subItems.size(); i++) {
            subDesHeight = 0;
            subView = subItems.get(i);
            if (subView != null) {
                // Items are square, with side textSize * sizeRatio, e.g. 48px * 2 = 96px.
                // rowOffset tracks the position along the current row, as onLayout places items.
                subWidth = (int) (subView.getTextSize() * sizeRatio);
                subView.measure(MeasureSpec.makeMeasureSpec(subWidth, widthMode),
                        MeasureSpec.makeMeasureSpec(subWidth, widthMode));
                if (subWidth > maxSubHeight) {
                    maxSubHeight = subWidth;
                }
                rowOffset += subWidth;
            } else {
                subWidth = 0;
            }
            if (subItemsDes.size() > i) {
                subDesView = subItemsDes.get(i);
                if (subDesView != null) {
                    // A caption takes 1.5 times its text size in height and the item's width;
                    // hidden or empty captions are measured at zero.
                    if (needShowDes && !TextUtils.isEmpty(subDesView.getText().toString())) {
                        subDesHeight = (int) (subDesView.getTextSize() * 1.5f);
                        subDesView.measure(MeasureSpec.makeMeasureSpec(subWidth, widthMode),
                                MeasureSpec.makeMeasureSpec(subDesHeight, widthMode));
                    } else {
                        subDesHeight = 0;
                        subDesView.measure(MeasureSpec.makeMeasureSpec(0, widthMode),
                                MeasureSpec.makeMeasureSpec(0, widthMode));
                    }
                }
            }
            // The first item always opens a row. Later rows open with the same wrap rule as
            // onLayout uses.
            if (isNewLineItem) {
                // Each row adds the tallest item height so far, the caption height of the item
                // that opens the row, and one spacing.
                measuredHeight += maxSubHeight + subDesHeight + itemSpacing;
                isNewLineItem = false;
            }
            // rowOffset already includes this item. Example: width 600, no padding, items 96 and
            // spacing 15: offsets after each item are 96, 207, 318, 429, 540, and 540 > 504 ends
            // the row after the fifth item.
            if (getPaddingLeft() + rowOffset > MeasureSpec.getSize(widthMeasureSpec) - subWidth) {
                isNewLineItem = true;
                rowOffset = 0;
            } else {
                rowOffset += itemSpacing;
            }
        }

        if (titleLayout != null) {
            measuredHeight += titleLayout.getPaddingTop() + titleLayout.getPaddingBottom();
        }
        measuredHeight += getPaddingTop() + getPaddingBottom();
        // The width is the size given by the parent's spec, padding included.
        int measuredWidth = resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec);
        setMeasuredDimension(measuredWidth,
                measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions follow the same pass as onMeasure: title first, then items left to right,
        // wrapping on the matching test.
        int currentTop = getPaddingTop();
        int currentLeft = getPaddingLeft();
        int maxSubViewHeight = -1;
        if (titleLayout != null) {
            int titleViewHeight = titleLayout.getMeasuredHeight()
                    + titleLayout.getPaddingBottom();
            titleLayout.layout(currentLeft, titleLayout.getPaddingTop() + currentTop,
                    getMeasuredWidth() - getPaddingRight(), currentTop + titleViewHeight);
            currentTop += titleViewHeight;
        }
        for (int i = 0; i < subItems.size(); i++) {
            NumberView subView = subItems.get(i);
            int subViewWidth = 0;
            int subViewHeight = 0;
            int right;
            if (subView != null) {
                subViewWidth = subView.getMeasuredWidth();
                subViewHeight = subView.getMeasuredHeight();
                right = currentLeft + subViewWidth;
                if (subViewHeight > maxSubViewHeight) {
                    maxSubViewHeight = subViewHeight;
                }
                // Each item is centred vertically within the tallest item height seen so far.
                subView.layout(currentLeft, (maxSubViewHeight - subViewHeight) / 2 + currentTop,
                        right, currentTop + maxSubViewHeight);
            } else {
                right = currentLeft;
            }
            int desTop = currentTop + subViewHeight;
            int subDesViewHeight = 0;
            if (subItemsDes.size() > i) {
                TextView view = subItemsDes.get(i);
                if (view != null) {
                    if (needShowDes) {
                        subDesViewHeight = view.getMeasuredHeight();
                        // The caption sits directly below its own item's measured height and takes
                        // the item's horizontal span.
                        view.layout(currentLeft, desTop,
                                right, desTop + subDesViewHeight);
                    } else {
                        subDesViewHeight = 0;
                        // Hidden captions get zero bounds, so they take no space and are not
                        // drawn.
                        view.layout(0, 0, 0, 0);
                    }
                }
            }
            // With no padding this matches the measure test. Example: width 600, item 96: right
            // edges 96, 207, 318, 429, then 540 > 504 moves the next item to a new row.
            if (right > r - l - subViewWidth) {
                currentTop = currentTop + subDesViewHeight + maxSubViewHeight + itemSpacing;
                currentLeft = getPaddingLeft();
            } else {
                currentLeft = currentLeft + itemSpacing + subViewWidth;
            }
        }
    }
}
