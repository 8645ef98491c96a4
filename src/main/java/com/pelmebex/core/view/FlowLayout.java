package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and wraps to a new line when a child does not fit;
 * optionally centres each line.
 */
public class FlowLayout extends ViewGroup {

	private int horizontalSpacing;
	private int verticalSpacing;
	private boolean center;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHorizontalSpacing(int spacing) {
		horizontalSpacing = spacing;
		requestLayout();
	}

	public void setVerticalSpacing(int spacing) {
		verticalSpacing = spacing;
		requestLayout();
	}

	public void setCenter(boolean center) {
		this.center = center;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();
		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		boolean firstLine = true;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (lineWidth > 0 && lineWidth + horizontalSpacing + w > maxWidth) {
				totalHeight += lineHeight + (firstLine ? 0 : verticalSpacing);
				firstLine = false;
				usedWidth = Math.max(usedWidth, lineWidth);
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + w;
			lineHeight = Math.max(lineHeight, h);
		}
		if (lineWidth > 0) {
			totalHeight += lineHeight + (firstLine ? 0 : verticalSpacing);
			usedWidth = Math.max(usedWidth, lineWidth);
		}
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: usedWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int top = getPaddingTop();
		List<View> line = new ArrayList<>();
		int lineWidth = 0;
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			if (lineWidth > 0 && lineWidth + horizontalSpacing + w > maxWidth) {
				layoutLine(line, top, lineWidth, maxWidth);
				top += lineHeight + verticalSpacing;
				line.clear();
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += (lineWidth > 0 ? horizontalSpacing : 0) + w;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			line.add(child);
		}
		layoutLine(line, top, lineWidth, maxWidth);
	}

	private void layoutLine(List<View> line, int top, int lineWidth, int maxWidth) {
		int left = getPaddingLeft() + (center ? Math.max(0, (maxWidth - lineWidth) / 2) : 0);
		for (View child : line) {
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + horizontalSpacing;
		}
	}
}
