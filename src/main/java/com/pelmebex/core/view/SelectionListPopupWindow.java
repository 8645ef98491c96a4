/*
 * Shows a dropdown of seven choices and stores the tapped amount (1, 3, 5, 10, 20, 30 or 50) in
 * selectedAmount, persisting it under "key_selection_amount" through PreferenceHelper before
 * dismissing. Item listeners are bound in showAsDropDown just before display, and onClick maps the
 * clicked view's ID to an amount.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.PreferenceHelper;

public class SelectionListPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Defaults to 5; only the no-argument constructor replaces it with the stored value, falling
     * back to this default.
     */
    public int selectedAmount = 5;

    public SelectionListPopupWindow() {
        super();
        selectedAmount = PreferenceHelper.getInstance().getIntOrDefault("key_selection_amount", selectedAmount);
    }

    public SelectionListPopupWindow(Context context) {
        super(context);
    }

    public SelectionListPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Binding here requires the content view, set before this call, to contain all seven item
        // IDs.
        bindItemClicks();
        super.showAsDropDown(anchor, xoff, yoff);
    }

    public void bindItemClicks() {
        getContentView().findViewById(AppResources.IdRes.item_1).setOnClickListener(this);
        getContentView().findViewById(AppResources.IdRes.item_3).setOnClickListener(this);
        getContentView().findViewById(AppResources.IdRes.item_5).setOnClickListener(this);
        getContentView().findViewById(AppResources.IdRes.item_10).setOnClickListener(this);
        getContentView().findViewById(AppResources.IdRes.item_20).setOnClickListener(this);
        getContentView().findViewById(AppResources.IdRes.item_30).setOnClickListener(this);
        getContentView().findViewById(AppResources.IdRes.item_50).setOnClickListener(this);
    }

    private void saveAndDismiss() {
        // The preference is written before dismissal, so the stored value is already updated when
        // the window closes.
        PreferenceHelper.getInstance().putInt("key_selection_amount", selectedAmount);
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Views with any other ID leave the amount unchanged and keep the window open.
        int viewId = view.getId();
        if (viewId == AppResources.IdRes.item_1) {
            selectedAmount = 1;
            saveAndDismiss();
        } else if (viewId == AppResources.IdRes.item_3) {
            selectedAmount = 3;
            saveAndDismiss();
        } else if (viewId == AppResources.IdRes.item_5) {
            selectedAmount = 5;
            saveAndDismiss();
        } else if (viewId == AppResources.IdRes.item_10) {
            selectedAmount = 10;
            saveAndDismiss();
        } else if (viewId == AppResources.IdRes.item_20) {
            selectedAmount = 20;
            saveAndDismiss();
        } else if (viewId == AppResources.IdRes.item_30) {
            selectedAmount = 30;
            saveAndDismiss();
        } else if (viewId == AppResources.IdRes.item_50) {
            selectedAmount = 50;
            saveAndDismiss();
        }
    }
}
