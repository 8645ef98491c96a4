package com.pelmebex.core.view.stickylist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * ListView that puts each section's header above the first item of the section and, when headers
 * are sticky, keeps the header of the top section pinned at the top of the list.
 */
public class StickyListHeadersListView extends ListView {

	private StickyHeadersAdapter adapter;
	private boolean areHeadersSticky = true;
	private boolean drawingListUnderStickyHeader = true;
	private View stickyHeader;
	private long stickyHeaderId = -1;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAreHeadersSticky(boolean sticky) {
		areHeadersSticky = sticky;
		invalidate();
	}

	public void setDrawingListUnderStickyHeader(boolean drawUnder) {
		drawingListUnderStickyHeader = drawUnder;
		invalidate();
	}

	public void setAdapter(StickyHeadersAdapter adapter) {
		this.adapter = adapter;
		stickyHeader = null;
		stickyHeaderId = -1;
		super.setAdapter(new WrapperAdapter(adapter));
	}

	private boolean isFirstInSection(int position) {
		return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!areHeadersSticky || adapter == null || adapter.getCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (first < 0 || first >= adapter.getCount()) {
			return;
		}
		long headerId = adapter.getHeaderId(first);
		if (stickyHeader == null || headerId != stickyHeaderId) {
			stickyHeader = adapter.getHeaderView(first, stickyHeader, this);
			stickyHeaderId = headerId;
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		stickyHeader.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		stickyHeader.layout(0, 0, stickyHeader.getMeasuredWidth(), stickyHeader.getMeasuredHeight());
		int top = getPaddingTop();
		// the next section's header pushes the pinned one up
		View second = getChildAt(1);
		if (second != null && first + 1 < adapter.getCount() && isFirstInSection(first + 1)
				&& second.getTop() < top + stickyHeader.getMeasuredHeight()) {
			top = second.getTop() - stickyHeader.getMeasuredHeight();
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		if (!drawingListUnderStickyHeader) {
			canvas.clipRect(0, 0, stickyHeader.getWidth(), stickyHeader.getHeight());
		}
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/** Wraps each item of the caller's adapter with its section header where a section starts. */
	private class WrapperAdapter extends BaseAdapter {
		private final StickyHeadersAdapter delegate;

		WrapperAdapter(StickyHeadersAdapter delegate) {
			this.delegate = delegate;
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					stickyHeader = null;
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StickyHeaderLayout layout = convertView instanceof StickyHeaderLayout
					? (StickyHeaderLayout) convertView : new StickyHeaderLayout(getContext());
			View item = delegate.getView(position, layout.getItem(), layout);
			View header = null;
			if (isFirstInSection(position)) {
				header = delegate.getHeaderView(position, layout.getHeader(), layout);
			}
			layout.setContent(item, header, null, 0);
			return layout;
		}
	}
}
