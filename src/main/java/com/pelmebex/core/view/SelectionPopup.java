/*
 * Popup menu where the user picks a count, pairing an amount with a column value, and the amount
 * is saved to preferences. The type passed at construction decides, at each showAsDropDown, which
 * group of item ids in the content view gets this popup as its click listener. A click then sets
 * amount and columns from the id, writes amount through PreferenceHelper and dismisses the popup.
 * The content view must contain every id of the group being bound, because the findViewById
 * results are used directly.
 */
package com.pelmebex.core.view;

import android.view.View;
import android.widget.PopupWindow;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.PreferenceHelper;

/**
 * 选择个数的弹出菜单
 */
public class SelectionPopup extends PopupWindow implements View.OnClickListener {
	/**
	 * Public so callers can read the last choice after dismissal; only amount is persisted, and
	 * columns lives only in this field.
	 */
	public int amount;
	public int columns;
	private String type;

	/**
	 * Presets both fields without touching preferences or the view.
	 */
	public void setSelection(int amount, int columns) {
		this.amount = amount;
		this.columns = columns;
	}

	public SelectionPopup(View mMenuView, int width, int height, String type, boolean focusable) {
		super(mMenuView, width, height, focusable);
		this.type = type;
	}

	@Override
	public void showAsDropDown(View parent, int x, int y) {
		// Listeners are attached on every show, just before display, and type must be non-null.
		// Only the exact literal checked here selects the three-column group; any other type gets
		// the two-column group.
		if (type.equals("大乐透")) {
			bindThreeColumnItems();
		} else {
			bindTwoColumnItems();
		}
		super.showAsDropDown(parent, x, y);
	}

	/**
	 * Binds amounts 6 to 9, each with column values 1 and 2.
	 */
	public void bindTwoColumnItems() {
		getContentView().findViewById(AppResources.id.item_6_1).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_6_2).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_7_1).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_7_2).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_8_1).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_8_2).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_9_1).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_9_2).setOnClickListener(this);
	}

	/**
	 * Binds amounts 5 to 9, each with column values 2 and 3.
	 */
	public void bindThreeColumnItems() {
		getContentView().findViewById(AppResources.id.item_5_2).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_5_3).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_6_2).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_6_3).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_7_2).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_7_3).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_8_2).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_8_3).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_9_2).setOnClickListener(this);
		getContentView().findViewById(AppResources.id.item_9_3).setOnClickListener(this);
	}

	/**
	 * Stores amount under "key_selection_amount", then closes the popup, so it must run after
	 * amount has been set.
	 */
	private void saveSelection() {
		PreferenceHelper.getInstance().putInt("key_selection_amount", amount);
		this.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Each id maps to one amount and columns pair, for example item_7_3 gives amount 7 and
		// columns 3. Ids present in both groups, such as item_6_2, hit their first branch, which
		// sets the same values. An id matching no branch leaves both fields unchanged and keeps
		// the popup open.
		int id = v.getId();
		if (id == AppResources.id.item_6_1) {
			amount = 6;
			columns = 1;
			saveSelection();
		} else if (id == AppResources.id.item_6_2) {
			amount = 6;
			columns = 2;
			saveSelection();
		} else if (id == AppResources.id.item_7_1) {
			amount = 7;
			columns = 1;
			saveSelection();
		} else if (id == AppResources.id.item_7_2) {
			amount = 7;
			columns = 2;
			saveSelection();
		} else if (id == AppResources.id.item_8_1) {
			amount = 8;
			columns = 1;
			saveSelection();
		} else if (id == AppResources.id.item_8_2) {
			amount = 8;
			columns = 2;
			saveSelection();
		} else if (id == AppResources.id.item_9_1) {
			amount = 9;
			columns = 1;
			saveSelection();
		} else if (id == AppResources.id.item_9_2) {
			amount = 9;
			columns = 2;
			saveSelection();
		}else if (id == AppResources.id.item_5_2) {
			amount = 5;
			columns = 2;
			saveSelection();
		}else if (id == AppResources.id.item_5_3) {
			amount = 5;
			columns = 3;
			saveSelection();
		}else if (id == AppResources.id.item_6_2) {
			amount = 6;
			columns = 2;
			saveSelection();
		}else if (id == AppResources.id.item_6_3) {
			amount = 6;
			columns = 3;
			saveSelection();
		}else if (id == AppResources.id.item_7_2) {
			amount = 7;
			columns = 2;
			saveSelection();
		}else if (id == AppResources.id.item_7_3) {
			amount = 7;
			columns = 3;
			saveSelection();
		}else if (id == AppResources.id.item_8_2) {
			amount = 8;
			columns = 2;
			saveSelection();
		}else if (id == AppResources.id.item_8_3) {
			amount = 8;
			columns = 3;
			saveSelection();
		}else if (id == AppResources.id.item_9_2) {
			amount = 9;
			columns = 2;
			saveSelection();
		}else if (id == AppResources.id.item_9_3) {
			amount = 9;
			columns = 3;
			saveSelection();
		}
	}
}
