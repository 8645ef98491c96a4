package com.pelmebex.core.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Drop-down popup over a content view (inflated from a layout or given), with helpers to find its
 * children and route their clicks to one listener.
 */
public class PopupMenu extends PopupWindow {

	public PopupMenu(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
	}

	/** Popup of the layout, sized to wrap its content. */
	public static PopupMenu createWrapped(Activity activity, int layoutId) {
		return createFromLayout(activity, layoutId, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
	}

	public static PopupMenu create(Activity activity, int layoutId, int width, int height, boolean focusable) {
		return createFromLayout(activity, layoutId, width, height, focusable);
	}

	public static PopupMenu createFromLayout(Activity activity, int layoutId, int width, int height, boolean focusable) {
		View view = LayoutInflater.from(activity).inflate(layoutId, null);
		return new PopupMenu(view, width, height, focusable);
	}

	public static PopupMenu createFromView(View view, int width, int height, boolean focusable) {
		return new PopupMenu(view, width, height, focusable);
	}

	public View findView(int id) {
		return getContentView().findViewById(id);
	}

	/** Sends clicks on the given children to listener; the popup closes after each click. */
	public void bindClicks(View.OnClickListener listener, int... ids) {
		bindClicks(listener, true, ids);
	}

	/** Sends clicks on the given children to listener; dismissOnClick closes the popup first. */
	public void bindClicks(final View.OnClickListener listener, final boolean dismissOnClick, int... ids) {
		for (int id : ids) {
			View child = findView(id);
			if (child == null) {
				continue;
			}
			child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dismissOnClick) {
						dismiss();
					}
					listener.onClick(v);
				}
			});
		}
	}

	public void setClickListeners(View.OnClickListener listener, int... ids) {
		bindClicks(listener, ids);
	}
}
