/*
 * Stacks text rows in a LinearLayout and keeps its own list of the rows added through addItem.
 * createItemView builds one row from HTML markup, with a wide left inset and a background that
 * differs between odd and even rows.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.util.NumberUtils;

import java.util.ArrayList;

public class NumsLatestLayout extends LinearLayout {
    /**
     * Holds only views added through addItem; clearItems empties this list but leaves those views
     * in the layout.
     */
    private ArrayList<TextView> items = new ArrayList<TextView>();

    public NumsLatestLayout(Context context) {
        super(context);
        init();
    }

    public NumsLatestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clearItems();
    }

    /**
     * A null view is skipped, but a layout pass is still requested.
     */
    public void addItem(TextView view) {
        if (view != null) {
            items.add(view);
            addView(view);
        }
        requestLayout();
    }

    public void clearItems() {
        items.clear();
    }

    public ArrayList<TextView> getSubItems() {
        return items;
    }

    public static TextView createItemView(Context context, String html, int row) {
        // Returns null when context or markup is missing; addItem ignores a null view.
        if (context == null || html == null) return null;
        TextView view = new TextView(context);
        view.setText(Html.fromHtml(html));
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setTextColor(Color.DKGRAY);
        int padding = NumberUtils.dpToHalfPx(context, 8);
        view.setPadding(NumberUtils.dpToHalfPx(context, 40), padding, padding, padding);
        // Odd rows get a tinted background and even rows a fully transparent one; e.g. row 3 is
        // tinted and row 4 is not. A negative odd row gives a remainder of -1, so it is not
        // tinted.
        view.setBackgroundColor(Color.parseColor((row % 2) == 1 ? "#06ff0000":"#00000000"));
        return view;
    }
}
