/*
 * Draws a divider drawable between RecyclerView items and reserves room for it, below each item in
 * vertical mode or to its right in horizontal mode. The constructors load the drawable and check
 * the orientation through setOrientation. onDraw then hands off to drawVertical or drawHorizontal,
 * which position the same drawable once per visible child and paint it. getItemOffsets sizes the
 * gap from the drawable's intrinsic size, so the drawn dividers fall into that reserved space.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelmebex.core.AppResources;

/**
 * RecyclerView 分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	/**
	 * One drawable instance is re-bounded and drawn for every divider, so setBounds must come
	 * before each draw.
	 */
	private Drawable divider;
	private int orientation;

	public DividerItemDecoration(Context context, int orientation) {
		divider = context.getResources().getDrawable(AppResources.drawable.recycler_divider);
		setOrientation(orientation);
	}

	public DividerItemDecoration(Context context, int orientation, int dividerResId) {
		divider = context.getResources().getDrawable(dividerResId);
		setOrientation(orientation);
	}

	/**
	 * Accepts only LinearLayoutManager.HORIZONTAL or VERTICAL; any other value throws before the
	 * field changes, so a failed call keeps the previous orientation.
	 */
	public void setOrientation(int orientation) {
		if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
			throw new IllegalArgumentException("invalid orientation");
		}
		this.orientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	public void drawVertical(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();
		// Stops one short of the child count, so no divider is drawn below the last visible child.
		for (int i = 0; i < childCount - 1; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
			        .getLayoutParams();
			// The divider starts just past the child's bottom margin, inside the offset reserved
			// by getItemOffsets.
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = top + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	public void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();
		final int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
			        .getLayoutParams();
			final int left = child.getRight() + params.rightMargin;
			final int right = left + divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		super.getItemOffsets(outRect, itemPosition, parent);
		// When the adapter holds exactly one item, no space is reserved; otherwise every item, the
		// last one included, gets the divider-sized offset.
		int ChildCount = parent.getAdapter().getItemCount();
		if (ChildCount - 1 == itemPosition && ChildCount == 1) {
			outRect.set(0, 0, 0, 0);
		} else {
			if (orientation == LinearLayoutManager.VERTICAL) {
				outRect.set(0, 0, 0, divider.getIntrinsicHeight());
			} else {
				outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
			}
		}
	}
}
