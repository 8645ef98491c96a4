/*
 * Lays out NumberView buttons in a grid with a fixed number of columns, optionally under an
 * inflated title header and with a caption under each number. addNumbers and addRange index the
 * numbers and route their clicks to onClick, which toggles selection through setNumberSelected.
 * setNumberSelected applies selectMax by disabling unselected numbers once the count of selected
 * and enabled numbers reaches it, then notifies the SelectionListener. onMeasure and onLayout both
 * walk numberViews in order, so captions pair with numbers by list position.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.FlipAnimation;

import java.util.ArrayList;

public class NumsView extends ViewGroup implements View.OnClickListener {
    /**
     * List order matches each view's index field and its grid position.
     */
    private ArrayList<NumberView> numberViews = new ArrayList<NumberView>();
    /**
     * Paired with numbers by position; only captions whose position has a number are measured and
     * placed.
     */
    private ArrayList<TextView> descViews = new ArrayList<TextView>();
    /**
     * Read by refreshEnabledState and cleared by resetSelection(true); no method in this class
     * adds entries.
     */
    public ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
    private SelectionListener selectionListener;
    public LinearLayout titleLayout;
    public TextView titleView;
    public TextView subtitleView;
    /**
     * Numbers per row; onMeasure and onLayout use it as a divisor, so it must not be zero.
     */
    public int columns = 6;
    public int spacing = 5;
    /**
     * Side of each number square as a multiple of its text size.
     */
    public float itemSizeRatio = 2;
    private boolean showDes = false;
    private int margin = 16;    //default is 16dp, will be convert to half px
    /**
     * Large default, so the selection limit has no effect unless setSelectAmountMax lowers it.
     */
    private int selectMax = 999999999;

    public NumsView(Context context) {
        super(context);
        init(context);
    }

    public NumsView(Context context, int columns, int spacingPxHalf, int paddingPxHalf) {
        super(context);
        init(context);
        // Applied after init, so these arguments replace the spacing that init derived from dp.
        this.columns = columns;
        this.spacing = spacingPxHalf;
        // The same value pads all four sides.
        this.setPadding(paddingPxHalf, paddingPxHalf, paddingPxHalf, paddingPxHalf);
    }

    public NumsView(Context context, int columns, int spacingPxHalf, int paddingPxHalf, float itemSizePercent) {
        super(context);
        init(context);
        this.columns = columns;
        this.spacing = spacingPxHalf;
        this.itemSizeRatio = itemSizePercent;
        this.setPadding(paddingPxHalf, paddingPxHalf, paddingPxHalf, paddingPxHalf);
    }

    public NumsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public NumsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void configure(int columns, int spacingPxHalf, int paddingPxHalf, float itemSizePercent) {
        this.columns = columns;
        this.spacing = spacingPxHalf;
        this.itemSizeRatio = itemSizePercent;
        this.setPadding(paddingPxHalf, paddingPxHalf, paddingPxHalf, paddingPxHalf);
    }

    private void init(Context ctx) {
        // Defaults for the inflating constructors; the int constructors overwrite spacing
        // afterwards.
        spacing = NumberUtils.dpToHalfPx(ctx, 5);
        margin = NumberUtils.dpToHalfPx(ctx, 16);
    }

    public void addNumbers(NumberView... vs) {
        for (NumberView v : vs) {
            if (v != null) {
                // Set to the list size before the add, so the first number gets 0 and each index
                // equals its list position for onClick and getNumber.
                v.index = numberViews.size();
                numberViews.add(v);
                addView(v);
                // Every added number reports its clicks to this group.
                v.setOnClickListener(this);
            }
        }
        requestLayout();
    }

    public void addDescs(TextView... vs) {
        for (TextView v : vs) {
            if (v != null) {
                // Overrides any color set earlier, including the one createDescView applies.
                v.setTextColor(getResources().getColor(AppResources.ColorRes.gray4));
                descViews.add(v);
                addView(v);
            }
        }
        requestLayout();
    }

    public static TextView createDescView(Context context, String string) {
        TextView textView = new TextView(context);
        textView.setText(string);
        textView.setGravity(Gravity.CENTER);
        int color = context.getResources().getColor(AppResources.ColorRes.gray2);
        textView.setTextColor(color);
        // The single-argument setTextSize uses scaled-pixel units.
        textView.setTextSize(14);
        return textView;
    }

    public NumberView getNumber(int index) {
        if (index < 0 || index >= numberViews.size()) {
            return null;
        }
        return numberViews.get(index);
    }

    public ArrayList<NumberView> getSubItems() {
        return numberViews;
    }

    public ArrayList<TextView> getSubItemsDes() {
        return descViews;
    }

    public void deselectAll() {
        for (NumberView v : numberViews) {
            // Enabled state is left as it is; only the selection flag changes.
            v.setSelected(false);
        }
    }

    /**
     * 设置没有选中的号码的按钮是否可点
     */
    public void setUnselectedNumsEnable(boolean enable) {
        if (numberViews.size() > 0) {
            for (int i = 0; i < numberViews.size(); i++) {
                NumberView view = numberViews.get(i);
                if (view != null) {
                    // Selected numbers keep their enabled state, so they stay clickable and can
                    // still be deselected when the limit is reached.
                    if (!view.isSelected()) {
                        view.setEnabled(enable);
                    }
                }
            }
        }
    }

    /**
     * 刷新选号按钮的状态（已选中|可点）
     */
    public void refreshEnabledState() {
        // Re-enables every unselected number first, then disables the listed indexes that are not
        // selected. An index outside numberViews makes get throw.
        setUnselectedNumsEnable(true);
        for (int i = 0; i < selectedIndexes.size(); i++) {
            NumberView view = numberViews.get(selectedIndexes.get(i));
            if (view != null) {
                if (!view.isSelected()) {
                    view.setEnabled(false);
                }
            }
        }
    }

    public void enableAll() {
        for (NumberView v : numberViews) {
            if (v != null) {
                v.setEnabled(true);
            }
        }
    }

    public void setAllNumbersClickable(boolean enable) {
        for (NumberView v : numberViews) {
            if (v != null) {
                v.setClickable(enable);
            }
        }
    }

    public void setSelectAmountMax(int max) {
        selectMax = max;
    }

    public int getSelectAmountMax() {
        return selectMax;
    }

    public void setNumberSelected(int index, boolean selected) {
        if (index >= 0 && index < numberViews.size()) {
            NumberView view = getSubItems().get(index);
            view.setSelected(selected);
            // A newly selected number is forced enabled, so getSelectCount counts it.
            if (selected) view.setEnabled(true);
            // With selectMax 6, the sixth selection makes the count 6, which disables all
            // unselected numbers. Deselecting one drops the count to 5 and refreshEnabledState
            // re-enables them.
            if (getSelectCount() >= selectMax) {
                setUnselectedNumsEnable(false);

            } else {
                refreshEnabledState();
            }
            // Fires for both selecting and deselecting, after the enabled states are updated.
            if (selectionListener != null) {
                selectionListener.onNumberSelected(view, index);
            }
        }
    }

    public void setNumberEnabled(int index, boolean enabled) {
        if (index >= 0 && index < numberViews.size()) {
            // Ignored while the limit is reached, so the lock on unselected numbers cannot be
            // undone here.
            if (getSelectCount() < selectMax) {
                NumberView view = getSubItems().get(index);
                view.setEnabled(enabled);
            }
        }
    }

    public int getSelectCount() {
        int count = 0;
        for (NumberView v : numberViews) {
            // Only views that are both selected and enabled count toward selectMax.
            if (v.isSelected() && v.isEnabled()) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<Integer> getSelectNums() {
        int amount = numberViews.size();
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < amount; i++) {
            NumberView view = numberViews.get(i);
            if (view != null) {
                if (view.isSelected()) {
                    // Parses the label as a decimal integer; "07" gives 7. Non-numeric labels,
                    // such as those from addFixedItems, make this throw NumberFormatException.
                    result.add(Integer.valueOf(view.getText().toString()));
                }
            }
        }
        return result;
    }

    public ArrayList<Integer> getSelectIndexs() {
        int amount = numberViews.size();
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < amount; i++) {
            NumberView view = numberViews.get(i);
            if (view != null) {
                if (view.isSelected()) {
                    // Returns list positions, not label values.
                    result.add(i);
                }
            }
        }
        return result;
    }

    public ArrayList<Integer> getEnableSelectNums() {
        int amount = numberViews.size();
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (int i = 0; i < amount; i++) {
            NumberView view = numberViews.get(i);
            if (view != null) {
                // Same filter as getSelectCount: selected and enabled.
                if (view.isSelected() && view.isEnabled()) {
                    result.add(Integer.valueOf(view.getText().toString()));
                }
            }
        }
        return result;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Clears the lists after the children are removed, so no stale number can be looked up by
        // index. titleLayout keeps its reference.
        numberViews.clear();
        descViews.clear();
    }

    public void setNeedShowDes(boolean showDescriptions) {
        this.showDes = showDescriptions;
        requestLayout();
    }

    public void setTitle(String title) {
        // A null or empty title is ignored, which leaves the previous text and visibility in
        // place.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setTextColor(getResources().getColor(AppResources.ColorRes.black));
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleFlag(int flagResId) {
        try {
            // Before setHeader runs, titleView is null; the exception is caught and printed
            // instead of thrown.
            titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(flagResId), null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setDes(String desc) {
        if (subtitleView != null && !TextUtils.isEmpty(desc)) {
            subtitleView.setText(desc);
            subtitleView.setVisibility(View.VISIBLE);
        }
    }

    public void setDesFlag(int right) {
        try {
            subtitleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(right), null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideNumbers() {
        for (View v : numberViews) {
            v.setVisibility(View.GONE);
        }
    }

    public void setHeader(String title, String desc) {
        setHeader(title, desc, 0, null);
    }

    public void setHeader(String title, String desc, int desTipFlagRes, View.OnClickListener l) {
        // Each call inflates and adds a new header and points titleLayout, titleView and
        // subtitleView at it.
        titleLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(AppResources.LayoutRes.selection_title_layout, null);
        titleView = (TextView) titleLayout.findViewById(AppResources.IdRes.item_title);
        subtitleView = (TextView) titleLayout.findViewById(AppResources.IdRes.item_subtitle);
        if (l != null) subtitleView.setOnClickListener(l);

        addView(titleLayout);

        setTitle(title);
        setDes(desc);

        // Only a positive resource id sets a flag; the two-argument overload passes 0, so it sets
        // none.
        if (desTipFlagRes > 0) setDesFlag(desTipFlagRes);

        requestLayout();
    }

    /**
     * 随机选号，包括清除当前已选的
     */
    public void selectRandom(int amount) {
        // An amount larger than the number count does nothing. resetSelection(false) keeps
        // selectedIndexes.
        if (amount <= numberViews.size()) {
            resetSelection(false);
            ArrayList<Integer> randoms = NumberUtils.randomUniqueNumbers(amount, 0, numberViews.size(), true);
            for (int index = 0; index < randoms.size(); index++) {
                // Each pick goes through setNumberSelected, so the limit and listener apply as for
                // a click.
                setNumberSelected(randoms.get(index), true);
            }
        }
    }

    /**
     * 重置选号
     *
     * @param clearIndexes 是否清除保存的已选号码索引值
     */
    public void resetSelection(boolean clearIndexes) {
        // Re-enables before deselecting so that no number stays locked from an earlier limit;
        // neither step notifies the listener.
        enableAll();
        deselectAll();
        if (clearIndexes) selectedIndexes.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int availableHeight = 0;
        int itemSize = -1;
        int titleHeight = 0;
        if (titleLayout != null) {
            // Rows reserve text size × itemSizeRatio plus header padding, but the header is
            // measured at twice its text size. E.g. 16 px text, ratio 2.5 and padding 8+8 reserve
            // 56 px for a 48 px header.
            titleHeight = (int) (titleView.getTextSize() * itemSizeRatio) + titleLayout.getPaddingTop() + titleLayout.getPaddingBottom();
            int textHeight = (int) (titleView.getTextSize() * 2) + titleLayout.getPaddingTop() + titleLayout.getPaddingBottom();
            titleLayout.measure(MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
            availableHeight += titleHeight;
        }
        for (int index = 0; index < numberViews.size(); index++) {
            NumberView view = numberViews.get(index);
            int viewSize = 0;
            if (view != null) {
                // Each number is an exact square of text size × ratio; itemSize keeps the largest
                // side seen so far.
                viewSize = (int) (view.getTextSize() * itemSizeRatio);
                view.measure(MeasureSpec.makeMeasureSpec(viewSize, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(viewSize, MeasureSpec.EXACTLY));
                if (viewSize > itemSize) itemSize = viewSize;
            }

            int descHeight = 0;
            if (descViews.size() > index) {
                TextView des = descViews.get(index);
                if (des != null) {
                    if (showDes) {
                        // A visible caption is 1.5 × its text size tall and as wide as its number;
                        // hidden captions are measured at 0 × 0.
                        descHeight = (int) (des.getTextSize() * 1.5f);
                        des.measure(MeasureSpec.makeMeasureSpec(viewSize, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(descHeight, MeasureSpec.EXACTLY));
                    } else {
                        descHeight = 0;
                        des.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                    }
                } else {
                    descHeight = 0;
                }
            }

            // Height is added once per row, at the row's first item, using itemSize and descHeight
            // as they stand then. E.g. 13 numbers in 7 columns add rows at indexes 0 and 7.
            if (index % columns == 0) {
                availableHeight += itemSize + descHeight + spacing; //needed height(extra margin)
            }
        }

        if (titleLayout != null) {
            // Header padding is added here as well as in titleHeight.
            availableHeight += titleLayout.getPaddingTop() + titleLayout.getPaddingBottom();
        }

        availableHeight += getPaddingTop() + getPaddingBottom();
        // Width ignores the spec: columns × (itemSize + spacing) plus padding; e.g. 7 columns, 50
        // px items and 8 px spacing give 406 px with no padding.
        setMeasuredDimension(columns * itemSize + getPaddingLeft() + getPaddingRight() + spacing * columns,
                availableHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemSize = -1;
        int itemH = 0;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int row = 0;
        if (titleLayout != null) {
            // Header bottom is its measured height plus bottom padding below the top; later rows
            // start under it.
            int height = titleLayout.getMeasuredHeight() + titleLayout.getPaddingBottom();
            titleLayout.layout(x, y + titleLayout.getPaddingTop(), getMeasuredWidth() - getPaddingRight(), y + height);
            y += height;
        }

        for (int index = 0; index < numberViews.size(); index++) {
            NumberView view = numberViews.get(index);
            itemH = 0;
            int w = 0;
            int h;
            if (view != null) {
                w = view.getMeasuredWidth();
                h = view.getMeasuredHeight();
                itemH = h;
                if (h > itemSize) {
                    itemSize = h;
                }

                // Each number is vertically centered in a slot as tall as the largest number
                // placed so far.
                view.layout(x, y + (itemSize - h) / 2, x + w, y + itemSize);
            }

            // The caption starts under this number's own height and spans the same width.
            int descY = y + itemH;
            int descHeight = 0;
            if (descViews.size() > index) {
                TextView des = descViews.get(index);
                if (des != null) {
                    if (showDes) {
                        descHeight = des.getMeasuredHeight();
                        des.layout(x, descY, x + w, descY + descHeight);
                    } else {
                        descHeight = 0;
                        des.layout(0, 0, 0, 0);
                    }
                } else {
                    descHeight = 0;
                }
            }

            // Every columns-th item returns x to the left padding and moves y down by itemSize,
            // that item's caption height and spacing; other items move x right by their width plus
            // spacing.
            row++;
            if (row % (columns) == 0) {
                x = getPaddingLeft();
                y += itemSize + descHeight + spacing;
            } else {
                x += w + spacing;
            }
        }
    }

    public static int getNumberTextSize(Context ctx) {
        // Read as an integer resource and used as the default size for addRange.
        return ctx.getResources().getInteger(AppResources.IntegerRes.number_text_size);
    }

    public void addRange(int begin, int end, boolean red) {
        addRange(begin, end, 1.12f, red, getNumberTextSize(getContext()));
    }

    public void addRange(int begin, int end, boolean red, boolean igore0) {
        addRange(begin, end, 1.12f, red, getNumberTextSize(getContext()), igore0);
    }

    public void addRange(int begin, int end, float scale, boolean red, int textSize) {
        addRange(begin, end, scale, red, textSize, true);
    }

    public void addRange(int begin, int end, float scale, boolean red, int textSize, boolean igore0) {
        // The range includes both ends. igore0 true formats labels through
        // NumberUtils.twoDigitString and false uses plain decimal. Every number starts unselected.
        for (int index = begin; index <= end; index++) {
            if (red) {
                addNumbers(NumberView.createRed(getContext(), igore0 == true ? NumberUtils.twoDigitString(index) :
                        (index + ""), scale, false, textSize));
            } else {
                addNumbers(NumberView.createBlue(getContext(), igore0 == true ? NumberUtils.twoDigitString(index) :
                        (index + ""), scale, false, textSize));
            }
        }
    }

    public void addFixedItems() {
        String[] items = new String[]{"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡",
                "狗", "猪",};
        // Twelve fixed labels at 18 sp; their text is not numeric, so getSelectNums cannot parse
        // them.
        for (int index = 0; index <= items.length - 1; index++) {
            String text = items[index];
            addNumbers(NumberView.createBlue(getContext(), text + "", 1.12f, false,
                    18));
        }
    }

    public void animateOffset(int start) {
        // The offset becomes the animation's start value, not a delay; e.g. start 2 gives 3000 +
        // 120 = 3120.
        int offset = 3000 + start * 60;
        animateItems(offset, 0, 2, true, true, 1536);
    }

    public void animateItems(final float start, final float end, final int axis, final boolean hideAtEnd,
                             final boolean showAtStart, final int duration) {
        // A zero delay still runs the flips on a later pass of the calling thread's Looper, which
        // new Handler() requires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (NumberView v : numberViews) {
                    FlipAnimation.startFlip(v, start, end, axis, hideAtEnd, showAtStart,
                            duration);
                }
            }
        }, 0);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof NumberView) {
            NumberView numberView = (NumberView) v;
            int index = numberView.index;
            // Toggles against the clicked view's current state, using the index that addNumbers
            // stored.
            setNumberSelected(index, !v.isSelected());
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public interface SelectionListener {
        public void onNumberSelected(NumberView v, int index);
    }

    public static NumsView createDefault(Context context) {
        // Seven columns with the spacing, padding and size ratio of createWithColumns.
        return createWithColumns(context, 7);
    }

    public static NumsView createWithColumns(Context context,int columns) {
        // 4 dp spacing, no padding, and number squares 2.5 times their text size.
        int spacingHalfPx = NumberUtils.dpToHalfPx(context, 4);
        int padding = 0;
        float sizePercent = 2.5f;
        return new NumsView(context, columns, spacingHalfPx, padding, sizePercent);
    }
}
