package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelmebex.common.adapter.CalendarStyleProvider;

import java.util.Calendar;

/**
 * Month grid of the sign-in dialog: a week-day header and one cell per day, drawn by the state the
 * style provider gives for that day (signed: filled red, today: red ring, others: grey).
 */
public class SignCalendarView extends View {

	/** State of one day; the values are the ones stored in the sign list. */
	public enum DayState {
		SIGNED(0), UNSIGNED(1), TODAY(2);

		private final int value;

		DayState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static DayState fromValue(int value) {
			for (DayState state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return UNSIGNED;
		}
	}

	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Calendar calendar = Calendar.getInstance();
	private CalendarStyleProvider adapter;

	public SignCalendarView(Context context) {
		this(context, null);
	}

	public SignCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** The month shown is the one of calendar, whose day is today. */
	public void setCalendar(Calendar calendar) {
		this.calendar = (Calendar) calendar.clone();
		requestLayout();
		invalidate();
	}

	public void setAdapter(CalendarStyleProvider adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getDayOfMonthToday() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public void refresh() {
		invalidate();
	}

	private int firstWeekday() {
		Calendar first = (Calendar) calendar.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	private int rows() {
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		return 1 + (firstWeekday() + days + 6) / 7;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = width / 7;
		setMeasuredDimension(width, resolveSize(cell * rows(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / 7f;
		float radius = cell * 0.4f;
		paint.setTextSize(cell * 0.35f);
		float textOffset = -(paint.descent() + paint.ascent()) / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cell * i + cell / 2, cell / 2 + textOffset, paint);
		}
		int offset = firstWeekday();
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			int index = offset + day - 1;
			float cx = cell * (index % 7) + cell / 2;
			float cy = cell * (1 + index / 7) + cell / 2;
			DayState state = adapter == null ? DayState.UNSIGNED : adapter.getStyle(day);
			if (state == DayState.SIGNED) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.rgb(0xe0, 0x3a, 0x3a));
				canvas.drawCircle(cx, cy, radius, paint);
				paint.setColor(Color.WHITE);
			} else if (state == DayState.TODAY) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(cell / 20);
				paint.setColor(Color.rgb(0xe0, 0x3a, 0x3a));
				canvas.drawCircle(cx, cy, radius, paint);
				paint.setColor(Color.rgb(0xe0, 0x3a, 0x3a));
			} else {
				paint.setColor(Color.DKGRAY);
			}
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(String.valueOf(day), cx, cy + textOffset, paint);
		}
	}
}
