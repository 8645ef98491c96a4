/*
 * Builds a padded grid of selectable option cells under an optional title. create() fills it from
 * parallel key and name arrays and can append a numeric EditText, while addSubItem makes this
 * layout each cell's parent and click listener. onMeasure derives one shared column width and the
 * total height, then onLayout places cells left to right and wraps after each columnCount items,
 * so layout depends on the itemWidth that measuring stores. Item 0 acts as a default: a click on
 * another item clears it, and deselecting the last other selected item brings it back. The
 * exclusive flag turns picks into a single choice.
 */
package com.renronia.predict.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.view.ParamView;
import com.renronia.predict.R;

import java.util.ArrayList;

/**
 * @注释 参数选项网格布局
 */
public class ParamLayout extends ViewGroup implements View.OnClickListener
{
    /**
     * Title child placed above the grid; null means no title row and no title height.
     */
    private TextView titleView = null;

    /**
     * Grid cells in insertion order. Index 0 is the default for the selection rules, and this
     * list, not the child list, drives measuring and layout.
     */
    private ArrayList<TextView> subItems = new ArrayList<TextView>();

    /**
     * Must be positive: onMeasure divides by it, so zero throws ArithmeticException.
     */
    public int columnCount = 4;

    /**
     * Written by onMeasure and read by onLayout, so it stays 0 until the first measure pass.
     */
    public int itemWidth = 0;

    /**
     * Gap between columns and between rows; initStyle replaces this default.
     */
    public int itemSpacing = 10;

    public int selectedIndex = -1;

    /**
     * Read by onClick: when true, picking a non-default item clears every other item.
     */
    public boolean exclusive = false;

    public ParamLayout(Context context)
    {
        super(context);
        initStyle();
    }

    private void initStyle()
    {
        itemSpacing = NumberUtils.dpToHalfPx(getContext(), 10.0f);

        this.setBackgroundColor(0xffffffff);
        // setBackgroundResource replaces the white background set on the previous line.
        this.setBackgroundResource(R.drawable.bg6);

        int padding = NumberUtils.dpToHalfPx(getContext(), 40.0f);
        this.setPadding(padding, padding, padding, padding);
    }

    public void setTitle(TextView view)
    {
        titleView = view;
        addView(titleView);
    }

    /**
     * Creates and styles the title on the first call and afterwards only changes its text, so the
     * view is added as a child once.
     */
    public void setTitle(String text)
    {
        if (titleView == null)
        {
            titleView = new TextView(getContext());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setText(text);
            titleView.setPadding(0, 0, 0, NumberUtils.dpToHalfPx(getContext(), 20.0f));
            titleView.setTextColor(getResources().getColor(R.color.black2));
            setTitle(titleView);
        }
        else
        {
            titleView.setText(text);
        }

        requestLayout();
    }

    /**
     * A null view is skipped but still triggers a layout request.
     */
    public void addSubItem(TextView view)
    {
        if (view != null)
        {
            view.setOnClickListener(this);
            subItems.add(view);
            addView(view);
        }

        requestLayout();
    }

    public ArrayList<TextView> getSubItems()
    {
        return subItems;
    }

    /**
     * Only the upper bound is checked. An index at or past the end returns null, while a negative
     * index reaches ArrayList.get, which throws IndexOutOfBoundsException.
     */
    public TextView getSubItem(int index)
    {
        if (subItems != null && subItems.size() > 0 && index < subItems.size())
        {
            return subItems.get(index);
        }

        return null;
    }

    /**
     * The cast assumes the cell at index is a ParamView; an index at or past the end yields null.
     */
    public ParamView getParamItem(int index)
    {
        return (ParamView) getSubItem(index);
    }

    /**
     * Selects the item at index. With clearDefault, item 0 is cleared. With exclusive, every other
     * item is cleared; otherwise the others keep their state.
     */
    public void selectItem(boolean clearDefault, boolean exclusive, int index)
    {
        if (subItems != null && subItems.size() > 0 && index < subItems.size())
        {
            if (clearDefault)
            {
                TextView defaultView = subItems.get(0);
                defaultView.setSelected(false);
            }

            for (int i = 0; i < subItems.size(); i++)
            {
                TextView view = subItems.get(i);
                // The index test comes first, so selectItem(true, x, 0) still leaves item 0
                // selected.
                if (index == i)
                {
                    view.setSelected(true);
                }
                else if (i == 0 && clearDefault)
                {
                    view.setSelected(false);
                }
                else if (exclusive)
                {
                    view.setSelected(false);
                }
            }
        }
    }

    /**
     * Returns true when there are no items, when item 0 is selected, or when no item is selected
     * at all. For example, item 0 unselected and item 1 selected gives false.
     */
    public boolean isDefaultSelected()
    {
        boolean defaultSelected = true;
        if (subItems.size() > 0)
        {
            TextView defaultView = subItems.get(0);
            if (defaultView.isSelected())
            {
                defaultSelected = true;
            }
            else
            {
                for (int i = 1; i < subItems.size(); i++)
                {
                    defaultView = subItems.get(i);
                    if (defaultView.isSelected())
                    {
                        defaultSelected = false;
                    }
                }
            }
        }

        return defaultSelected;
    }

    /**
     * Makes item 0 the only selection when nothing else is chosen, or when item 0 is already
     * selected.
     */
    public void selectDefault()
    {
        if (isDefaultSelected())
        {
            selectItem(false, true, 0);
        }
    }

    /**
     * Builds a digit-only, single-line, centred field that starts at "0"; onClick leaves it
     * unchanged.
     */
    public static EditText createEditText(Context context)
    {
        EditText editView = new EditText(context);
        editView.setBackgroundResource(R.drawable.common_round_bg);
        editView.setText("0");
        editView.setSingleLine();
        editView.setInputType(InputType.TYPE_CLASS_NUMBER);
        editView.setGravity(Gravity.CENTER);
        editView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editView.setTextColor(context.getResources().getColor(R.color.black2));

        return editView;
    }

    public static ParamLayout create(Context context, String title, int columnCount,
            int selectedIndex, boolean needCombine, boolean determineOne, String[] itemKeys,
            String[] itemNames)
    {
        ParamLayout layout = new ParamLayout(context);
        layout.columnCount = columnCount;
        // determineOne becomes the layout-wide exclusive flag that onClick reads.
        layout.exclusive = determineOne;
        layout.selectedIndex = selectedIndex;

        if (!TextUtils.isEmpty(title))
        {
            layout.setTitle(title);
        }

        // Cells are added only when both arrays are non-null and of equal length; otherwise the
        // grid gets at most the optional EditText.
        if (itemNames != null && itemKeys != null && itemNames.length == itemKeys.length)
        {
            for (int i = 0; i < itemNames.length; i++)
            {
                // The third argument is true only for the first item, the default.
                layout.addSubItem(ParamView.createParamView(context, itemKeys[i], 0 == i, itemNames[i]));
            }
        }

        if (needCombine)
        {
            layout.addSubItem(createEditText(context));
        }

        return layout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);

        // Columns share the inner width minus the gaps. For example, width 1080, padding 20 per
        // side, spacing 5 and 4 columns give (1080 - 40 - 15) / 4 = 256 after integer division.
        itemWidth = (totalWidth - this.getPaddingLeft() - this.getPaddingRight() - (columnCount - 1)
                * itemSpacing)
                / columnCount;

        int nameHeight = 0;

        if (titleView != null)
        {
            // Height is the padding plus 1.25 times the text size, truncated to int; the title is
            // measured at the full width.
            int newHeight = (int) (titleView.getPaddingTop()
                    + titleView.getPaddingBottom() + titleView.getTextSize() * 1.25f);

            titleView.measure(MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));

            nameHeight += newHeight;
        }

        int index = 0;
        // Starts one gap below the title. For example, 5 cells in 4 columns add two rows, and each
        // row is sized by its first cell.
        int currentY = nameHeight + itemSpacing;
        for (TextView view : subItems)
        {
            if (view != null)
            {
                int newHeight = (int) (view.getPaddingTop() + view.getPaddingBottom() + view
                        .getTextSize() * 1.25f);

                view.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY));

                // 每行的第一项增加一行高度
                if ((index % columnCount) == 0)
                {
                    currentY += itemSpacing + newHeight;
                }

                index++;
            }
        }

        // The total height adds the vertical padding; the width is taken from the spec whatever
        // its mode.
        setMeasuredDimension(totalWidth, getPaddingTop() + getPaddingBottom() + currentY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Rows begin directly below the title, and a cell's row and column follow from its
        // position among the non-null cells.
        int childTop = this.getPaddingTop();
        int childLeft = this.getPaddingLeft();

        if (titleView != null)
        {
            titleView.layout(childLeft, childTop,
                    childLeft + titleView.getMeasuredWidth(),
                    childTop + titleView.getMeasuredHeight());
            childTop += titleView.getMeasuredHeight();
        }

        int index = 0;
        for (TextView view : subItems)
        {
            if (view != null)
            {
                view.layout(childLeft, childTop, childLeft + itemWidth,
                        childTop + view.getMeasuredHeight());

                // index is incremented before the check, so the wrap comes after the
                // columnCount-th cell. With 4 columns, the fourth cell ends row one and the next
                // row starts one cell height plus spacing lower.
                index++;

                if ((index % columnCount) == 0)
                {
                    childTop += view.getMeasuredHeight() + itemSpacing;
                    childLeft = this.getPaddingLeft();
                }
                else
                {
                    childLeft += itemWidth + itemSpacing;
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Any exception here is caught and dropped, so a click never propagates an error.
        try
        {
            if (view instanceof ParamView)
            {
                ParamView myView = (ParamView) view;
                for (int i = 0; i < subItems.size(); i++)
                {
                    // The loop does not stop at the match; only the equal cell changes the
                    // selection.
                    if (myView.equals(subItems.get(i)))
                    {
                        if (i == 0)
                        {
                            // Clicking an already selected default does nothing; otherwise the
                            // default becomes the only selection.
                            if (!myView.isSelected())
                            {
                                selectItem(false, true, 0);
                            }
                        }
                        else
                        {
                            // Deselecting a non-default cell falls back to the default when no
                            // other cell stays selected.
                            if (myView.isSelected())
                            {
                                myView.setSelected(false);
                                selectDefault();
                            }
                            else
                            {
                                // Picking a cell clears the default, and when the layout is
                                // exclusive it clears every other cell; true == exclusive is just
                                // the field's value.
                                selectItem(true, true == exclusive, i);
                            }
                        }
                    }
                }
                // Runs for every ParamView click, even one not found in the list.
                myView.animatePress();
            }
            else if (view instanceof EditText)
            {

            }
        }
        catch (Exception e)
        {

        }

    }
}
