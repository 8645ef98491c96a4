package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Row of equal-width tab titles with an underline that follows the pager's scroll position.
 */
public class PagerTabIndicator extends LinearLayout {

	/** Called with the index of a tapped tab. */
	public interface OnTabClickListener {
		void onTabClick(int index);
	}

	static final int HIGHLIGHT_COLOR = Color.rgb(0xd8, 0x1e, 0x36);
	static final int NORMAL_COLOR = Color.rgb(0x33, 0x33, 0x33);

	private final Paint paint = new Paint();
	private OnTabClickListener listener;
	private int position;
	private float positionOffset;

	public PagerTabIndicator(Context context) {
		this(context, null);
	}

	public PagerTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		paint.setColor(HIGHLIGHT_COLOR);
	}

	public void setTabItemTitles(List<String> titles) {
		removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setText(titles.get(i));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTabClick(index);
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		resetTitleColors();
		highlightTab(Math.min(position, Math.max(0, titles.size() - 1)));
	}

	public void setOnTabItemChangeListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	/** Moves the underline to position plus the fraction offset of the next tab. */
	public void setScrollPosition(int position, float offset) {
		this.position = position;
		this.positionOffset = offset;
		invalidate();
	}

	public void resetTitleColors() {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(NORMAL_COLOR);
		}
	}

	public void highlightTab(int index) {
		if (index >= 0 && index < getChildCount()) {
			((TextView) getChildAt(index)).setTextColor(HIGHLIGHT_COLOR);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() == 0) {
			return;
		}
		float tabWidth = getWidth() / (float) getChildCount();
		float left = tabWidth * (position + positionOffset);
		float lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		canvas.drawRect(left + tabWidth / 4, getHeight() - lineHeight, left + tabWidth * 3 / 4, getHeight(), paint);
	}
}
