/*
 * Lays out its TextView children in a grid with a fixed number of columns, equal cell widths and a
 * uniform gap. Children are tracked in a list as they are added or removed. onMeasure derives one
 * cell width from the available width and sets the height from the first child's height times the
 * row count. onLayout places children row by row using the same width formula. columns and spacing
 * are public fields, read at measure and layout time.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.util.NumberUtils;

import java.util.ArrayList;

/**
 * 主题板块
 */
public class TopicsBlock extends LinearLayout {
	public interface TopicSelectedListener {

	}

	private TopicSelectedListener topicSelectedListener;
	/**
	 * Mirrors the child order; onViewAdded casts each child, so adding any non-TextView child
	 * throws ClassCastException.
	 */
	private ArrayList<TextView> topics = new ArrayList<TextView>();
	private Paint paint = null;
	public int spacing = 0;
	public int columns = 1;

	public TopicsBlock(Context context) {
		super(context);
		init();
	}

	public TopicsBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setTopicSelectedListener(TopicSelectedListener listener) {
		topicSelectedListener = listener;
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		spacing = NumberUtils.dpToHalfPx(getContext(), 12.0F);
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		topics.add((TextView) child);
	}

	@Override
	public void onViewRemoved(View child) {
		super.onViewRemoved(child);
		topics.remove(child);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		// Zero or negative columns are reset to 1 here and in onLayout, which avoids division by
		// zero.
		if (columns <= 0) {
			columns = 1;
		}
		// 间距总宽度
		int spacesWidth = spacing * (columns - 1);
		// Example: width 320, no padding, spacing 10 and 3 columns give 20 of gaps, so each item
		// is 100 wide.
		int itemWidth = (width - getPaddingLeft() - getPaddingRight() - spacesWidth) / columns;
		for (int i = 0; i < topics.size(); i++) {
			topics.get(i).measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY), heightSpec);
		}
		int height = getPaddingTop() + getPaddingBottom();
		if (topics.size() > 0) {
			int childHeight = topics.get(0).getMeasuredHeight();
			// Rows round up: 7 topics in 3 columns give 3 rows, so the height is 3 child heights
			// plus 2 spacings; every row assumes the first child's height.
			int rowCount = topics.size() / columns + (topics.size() % columns != 0 ? 1 : 0);
			height += childHeight * rowCount;
			if (rowCount > 1) {
				height += spacing * (rowCount - 1);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();

		int width = getMeasuredWidth();
		if (columns <= 0) {
			columns = 1;
		}
		int spacesWidth = spacing * (columns - 1);
		int itemWidth = (width - getPaddingLeft() - getPaddingRight() - spacesWidth) / columns;
		for (int i = 0; i < topics.size(); i++) {
			int height = topics.get(i).getMeasuredHeight();
			topics.get(i).layout(left, top, left + itemWidth, top + height);
			left += itemWidth + spacing;

			// After the last column, wraps back to the left padding and moves down by this child's
			// height plus spacing.
			if (i % columns == columns - 1) {
				left = getPaddingLeft();
				top += topics.get(i).getMeasuredHeight() + spacing;
			}
		}
	}
}
