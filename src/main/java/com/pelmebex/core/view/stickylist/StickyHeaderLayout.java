/*
 * Wraps one list item view and an optional header view in a vertical stack, with the header at the
 * top and the item below it. When there is no header, a drawable strip of fixed height takes the
 * header's place. setContent swaps children only when the views passed in differ from the current
 * ones, so it can be called again each time a row is rebound. onMeasure adds the top part's height
 * to the item's height, onLayout places both and records in contentOffset the y where the item
 * starts, and dispatchDraw paints the strip over the children when there is no header.
 */
package com.pelmebex.core.view.stickylist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class StickyHeaderLayout extends ViewGroup {
	
	/**
	 * Non-null once setContent has run; onMeasure and onLayout use it without a null check, so
	 * setContent must be called before the first measure pass.
	 */
	View item;
	View header;
	
	Drawable background;
	int backgroundHeight;
	/**
	 * Set by onLayout to the header height, the background height or 0, which is the y at which
	 * the item view begins.
	 */
	int contentOffset;

	StickyHeaderLayout(Context context) {
		super(context);
	}

	public boolean hasHeader() {
		return header != null;
	}
	
	public View getItem(){
		return item;
	}
	
	public View getHeader(){
		return header;
	}

	void setContent(View itemView, View headerView, Drawable bkg,
			int bkgHeight) {
		if (itemView == null)
			throw new NullPointerException("List view item must not be null.");

		// Comparing by reference keeps a rebound row from re-adding its own item. A view still
		// attached to another ViewGroup is detached first, because addView throws
		// IllegalStateException for a child that already has a parent.
		if (item != itemView) {
			removeView(item);
			item = itemView;
			ViewParent p = itemView.getParent();
			if (p != null && p != this && p instanceof ViewGroup)
				((ViewGroup) p).removeView(itemView);
			addView(itemView);
		}

		if (header != headerView) {
			if (header != null)
				removeView(header);
			header = headerView;
			if (headerView != null)
				addView(headerView);
		}

		// backgroundHeight is only taken together with a different drawable; passing the same
		// drawable again leaves height and drawing untouched.
		if (background != bkg) {
			background = bkg;
			backgroundHeight = bkgHeight;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;

		// Children always get the full width exactly, and get their LayoutParams height when it is
		// positive, otherwise an unspecified height so they report their natural size; e.g. a
		// header with height 48 and an item measuring 120 give this layout a height of 168.
		int widthSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);

		if (header != null) {
			ViewGroup.LayoutParams lp = header.getLayoutParams();
			if (lp != null && lp.height > 0)
				header.measure(widthSpec, MeasureSpec.makeMeasureSpec(
						lp.height, MeasureSpec.EXACTLY));
			else
				header.measure(widthSpec,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			height += header.getMeasuredHeight();
		} else if (background != null) {
			height += backgroundHeight;
		}

		ViewGroup.LayoutParams lp = item.getLayoutParams();
		if (lp != null && lp.height > 0)
			item.measure(widthSpec,
					MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		else
			item.measure(widthSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		height += item.getMeasuredHeight();

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getWidth();
		int height = getHeight();

		if (header != null) {
			int h = header.getMeasuredHeight();
			header.layout(0, 0, width, h);
			contentOffset = h;
			// The item spans from the bottom of the header to the bottom of this layout.
			item.layout(0, h, width, height);
		} else if (background != null) {
			background.setBounds(0, 0, width, backgroundHeight);
			contentOffset = backgroundHeight;
			item.layout(0, backgroundHeight, width, height);
		} else {
			contentOffset = 0;
			item.layout(0, 0, width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (header == null && background != null) {
			// Before Honeycomb the canvas is clipped to the strip so the drawable cannot paint
			// below backgroundHeight; on later versions only the bounds set in onLayout limit it.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				canvas.clipRect(0, 0, getWidth(), backgroundHeight);
			background.draw(canvas);
		}
	}
}
