package com.pelmebex.common.widget;

import android.view.View;

/**
 * Action on a list item: a tap (longSelect false) or long press (true), the id of the control
 * acted on (0 for the row itself), the item, the row view and its position.
 */
public interface ItemActionListener {
    void onItemAction(boolean longSelect, int actionId, Object item, View view, int position);
}
