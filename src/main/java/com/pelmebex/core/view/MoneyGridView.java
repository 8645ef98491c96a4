/*
 * Draws an amount of money in a two-row, eleven-column grid, with unit labels across the top and
 * the amount's digits underneath, right-aligned to the smallest unit. setMoney turns the amount
 * string into single-character cells. onMeasure shrinks the cell size to fit the width, and onDraw
 * draws the frame, grid lines, labels and then the cells from the right.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 显示钱数的控件
 * 
 */
public class MoneyGridView extends View {

	/**
	 * One label per column, largest unit first; its length of 11 sets both the column count and
	 * the most digits shown.
	 */
	private static final String[] unitLabels = { "亿", "千", "百", "十", "万", "千",
			"百", "十", "元", "角", "分" };

	private int cellSize;

	private Paint borderPaint;
	private Paint textPaint;
	private Paint gridPaint;

	private ArrayList<String> displayChars = new ArrayList<String>();
	private HashMap<String, Float> textWidthCache = new HashMap<String, Float>();

	public MoneyGridView(Context context) {
		this(context, null);
	}

	public MoneyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		int defaultTextSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12, dm);
		cellSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				18, dm);

		int frameColor = Color.parseColor("#222222");
		int textColor = frameColor;
		int gridColor = Color.parseColor("#888888");

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(defaultTextSize);
		textPaint.setColor(textColor);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(frameColor);
		borderPaint.setStyle(Paint.Style.STROKE);

		gridPaint = new Paint();
		gridPaint.setAntiAlias(true);
		gridPaint.setColor(gridColor);
	}

	/**
	 * 设置显示的钱数
	 */
	public void setMoney(String moneyString) {
		displayChars.clear();
		// 得到小数点前面和后面
		String integerPart = null;
		String xiaoshuPart = null;
		// 得到要显示的最终的字符串
		String thSwMoneyString = null;
		// Builds the integer digits plus exactly two decimal digits: "123.4" gives "12340", "5"
		// gives "500", and "1.234" gives "123", with extra decimals cut off rather than rounded.
		if (moneyString.contains(".")) {
			xiaoshuPart = moneyString.substring(moneyString.indexOf('.'));
			integerPart = moneyString.substring(0, moneyString.indexOf('.'));
			switch (xiaoshuPart.length()) {
			case 1:
				thSwMoneyString = integerPart + "00";
				break;
			case 2:
				thSwMoneyString = integerPart + xiaoshuPart.charAt(1) + "0";
				break;
			default:
				thSwMoneyString = integerPart + xiaoshuPart.substring(1, 3);
				break;
			}
		} else {
			thSwMoneyString = moneyString + "00";
		}
		if (thSwMoneyString.length() > unitLabels.length) {
			// 只取与格子数相同的后几位
			thSwMoneyString = thSwMoneyString.substring(thSwMoneyString
					.length() - unitLabels.length);
		}
		// The yuan sign is added in front only when a free column is left for it.
		if (thSwMoneyString.length() < unitLabels.length) {
			displayChars.add("￥");
		}
		for (int i = 0; i < thSwMoneyString.length(); i++) {
			displayChars.add(String.valueOf(thSwMoneyString.charAt(i)));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// cellSize only ever shrinks here, to width / 11, and never grows back; e.g. 36 px cells
		// in a 180 px width become 16 px, and the view 32 px high.
		if (width / unitLabels.length < cellSize) {
			cellSize = width / unitLabels.length;
		}
		int height = cellSize * 2;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int height = getMeasuredHeight();
		// The half-pixel inset keeps the 1-pixel stroke inside the grid; the frame spans the 11
		// cells, not the whole measured width.
		canvas.drawRect(0.5f, 0.5f, cellSize * unitLabels.length - 0.5f,
				height - 0.5f, borderPaint);

		for (int i = 1; i < unitLabels.length; i++) {
			int x = cellSize * i;
			canvas.drawLine(x, 0, x, height, gridPaint);
		}
		canvas.drawLine(0, height / 2, unitLabels.length * cellSize,
				height / 2, gridPaint);

		// y is the centre of the top row; drawCenteredText turns a centre into a baseline.
		int y = cellSize / 2;

		for (int i = 0; i < unitLabels.length; i++) {
			int x = (int) (i * cellSize + (cellSize / 2 - measureTextWidth(unitLabels[i]) / 2));
			drawCenteredText(canvas, x, y, unitLabels[i]);
		}

		y += cellSize;

		// 绘制显示的钱数,先填充的放在后面
		for (int i = 0; i < displayChars.size(); i++) {
			// Characters are placed from the last one backward: for "123.4", "0" goes under 分, "4"
			// under 角, "3" under 元, and "￥" five columns left of 分, under 千.
			float x = (unitLabels.length - 1 - i) * cellSize;
			drawCenteredText(canvas, (int) (cellSize / 2
					- measureTextWidth(displayChars.get(displayChars.size() - 1
							- i)) / 2 + x), y, displayChars.get(displayChars.size()
					- 1 - i));
		}

	}

	/**
	 * 在指定坐标绘制指定的文字，相对于它的中心
	 */
	private void drawCenteredText(Canvas canvas, int x, int y, String text) {
		Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
		// Baseline for text vertically centred on y; e.g. top -14 and bottom 4 give 18 / 2 + y - 4
		// = y + 5.
		int centregY = (fontMetrics.bottom - fontMetrics.top) / 2 + y
				- fontMetrics.bottom;
		canvas.drawText(text, x, centregY, textPaint);
	}

	/**
	 * Widths are cached per string for textPaint, whose text size is set only in initPaints.
	 */
	private float measureTextWidth(String text) {
		Float widthFloat = textWidthCache.get(text);
		if (widthFloat == null) {
			widthFloat = textPaint.measureText(text);
			textWidthCache.put(text, widthFloat);
		}
		return widthFloat;
	}

}
