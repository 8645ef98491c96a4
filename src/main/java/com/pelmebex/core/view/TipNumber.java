package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Badge text on a rounded background (a red dot when it has no text), used for unread counts on
 * tabs and for the page counter of the image viewer.
 */
public class TipNumber extends TextView {

	/** Whether the badge draws its background at all. */
	public boolean showTips = true;
	/** Badge colour. */
	public int tipBgColor = Color.RED;
	/** When set (non-zero), used instead of tipBgColor as the background. */
	public int backgroundColor = 0;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public TipNumber(Context context) {
		this(context, null);
	}

	public TipNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (showTips) {
			paint.setColor(backgroundColor != 0 ? backgroundColor : tipBgColor);
			float radius = Math.min(getWidth(), getHeight()) / 2f;
			if (TextUtils.isEmpty(getText())) {
				canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
			} else {
				rect.set(0, 0, getWidth(), getHeight());
				canvas.drawRoundRect(rect, radius, radius, paint);
			}
		}
		super.onDraw(canvas);
	}
}
