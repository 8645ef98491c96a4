/*
 * Adds grid spacing after a header block: a left gap for every cell outside the first column and a
 * top gap for every row after the first, e.g. spacing 10, spanCount 3, headerCount 1 and position
 * 5 give p 4, so left 10 and top 10.
 */
package com.pelmebex.core.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

	private int spacing;
	private int headerCount;
	private int spanCount;

	public SpacingItemDecoration(int spacing, int spanCount, int headerCount) {
		this.spacing = spacing;
		this.spanCount = spanCount;
		this.headerCount = headerCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
	        RecyclerView.State state) {
		int pos = parent.getChildAdapterPosition(view);
		// Positions up to and including headerCount get no offset; a spanCount of 0 is treated as
		// one column, with a top gap only.
		if (pos > headerCount) {
			int p = pos - headerCount;
			if (spanCount != 0) {
				if (p % spanCount != 0) {
					outRect.left = spacing;
				}
				if (p >= spanCount) {
					outRect.top = spacing;
				}
			} else {
				outRect.top = spacing;
			}
		}
	}
}
