/*
 * Draws 33 two-digit numbers as balls on a square target: five shaded concentric discs, one ball
 * at the centre and four rings of eight around it. Selected numbers appear as red balls with white
 * text, and the rest as white balls with red text. setNumbers stores the selection and requests
 * layout, layoutType picks one of four fixed orderings that map numbers to positions, and onDraw
 * places every ball from ballSize alone.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.pelmebex.common.util.NumberUtils;

import java.util.ArrayList;

public class NineRingBlock extends TextView {

	private Paint paint = null;

	public int rangeStart = 0;// 从0起始
	public int rangeEnd = 0;

	public int currentNumber = 0;

	public int ballSize = 32;// 球大小

	/**
	 * Matched by exact string against the two-digit labels, so "1" does not select "01".
	 */
	public ArrayList<String> selectedNumbers = new ArrayList<String>();

	public NineRingBlock(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);

		ballSize = NumberUtils.dpToHalfPx(this.getContext(), 32.0F);
	}

	/**
	 * 设置号码，更新ui
	 */
	public void setNumbers(int start, int end, String[] numbers) {

		// Invalid input returns early and leaves the previous range and selection unchanged.
		if (start < 0) {
			return;
		}

		if (end <= start) {
			return;
		}

		if (numbers == null || numbers.length <= 0) {
			return;
		}

		this.rangeStart = start;
		this.rangeEnd = end;
		selectedNumbers.clear();
		for (int i = 0; i < numbers.length; i++) {
			this.selectedNumbers.add(numbers[i]);
		}

		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The side is 22 ball sizes whatever the parent allows; the outermost disc is 20 across,
		// which leaves one ball size of margin on each side.
		int size = 2 * (11 * this.ballSize);
		setMeasuredDimension(size, size);
	}

	public int layoutType = 1;

	@Override
	protected void onDraw(Canvas canvas) {

		// 球颜色，从外至内
		int[] colors = new int[] { 0xFFF8F8F8, 0xFFF0F0F0, 0xFFE8E8E8,
				0xFFE0E0E0, 0xFFD8D8D8 };

		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			int x = getWidth() / 2;
			int y = getHeight() / 2;
			// Radii of 10, 8, 6, 4 and 2 ball sizes, largest first, so each smaller disc paints
			// over the middle of the one before.
			canvas.drawCircle(x, y, (5 - i) * ballSize * 2, paint);
		}

		// 号码排列，首个在中心，其余32个环绕
		// 普通
		String[] coordinate = new String[] { "01", "02", "03", "04", "05", "06",
				"07", "08", "09", "10", "11", "12", "13", "14", "15", "16",
				"17", "18", "19", "20", "21", "22", "23", "24", "25", "26",
				"27", "28", "29", "30", "31", "32", "33" };

		// Any layoutType other than 9, 17 and 33 keeps the ascending order; index 0 is the centre
		// ball and indices 1 to 32 fill the rings eight at a time.
		if (layoutType == 9) {
			coordinate = new String[] { "09", "07", "30", "02", "18", "25",
					"24", "10", "22", "19", "14", "29", "26", "11", "03",
					"23", "13", "31", "21", "32", "17", "05", "15", "16", "01",
					"12", "04", "06", "08", "28", "27", "20", "33" };
		} else if (layoutType == 17) {
			coordinate = new String[] { "17", "07", "22", "23", "18", "27",
					"32", "01", "06", "19", "12", "03", "15", "05", "20", "33",
					"29", "31", "04", "16", "10", "28", "02", "21", "24", "11",
					"30", "26", "25", "08", "14", "13", "09" };
		} else if (layoutType == 33) {
			coordinate = new String[] { "33", "13", "21", "11", "27", "07",
					"17", "01", "31", "20", "12", "22", "06", "26", "16", "32",
					"02", "03", "29", "05", "23", "09", "25", "15", "19", "30",
					"04", "28", "10", "24", "08", "18", "14" };
		}

		paint.setFakeBoldText(true);// 加粗
		paint.setTextSize(ballSize / 1.15f);
		// Half the width of the first label is used for every label, all being two digits; hh,
		// half a ball less 3 px, drops the baseline below the ball centre.
		float hw = paint.measureText(coordinate[0]) / 2;
		float hh = ballSize / 2 - 3;
		// 中心
		float x = getWidth() / 2;
		float y = getHeight() / 2;
		String number0 = coordinate[0];
		float scaleB = 0.825f;
		if (this.selectedNumbers.contains(number0)) {
			// background color
			paint.setColor(Color.RED);
			canvas.drawCircle(x, y, ballSize * scaleB, paint);
			// text color
			paint.setColor(Color.WHITE);
			canvas.drawText(number0, x - hw, y + hh, paint);
		} else {
			// background color
			paint.setColor(Color.WHITE);
			canvas.drawCircle(x, y, ballSize * scaleB, paint);
			// text color
			paint.setColor(Color.RED);
			canvas.drawText(number0, x - hw, y + hh, paint);
		}
		// 四个环，每环8个球
		for (int i = 0; i < 4; i++) { // 第几环
			for (int j = 0; j < 8; j++) {
				// 角度以弧度计
				float angle = 38.485f * j;
				// Ring i lies at (2i + 3) ball sizes, midway between disc edges at 2i + 2 and 2i +
				// 4, so balls of radius 0.825 ball sizes fit inside that band.
				float rx = (i + 1.5f) * ballSize * 2;
				float x1 = (float) (getWidth() / 2 + rx
						* Math.cos(angle));
				float y1 = (float) (getHeight() / 2 + rx
						* Math.sin(angle));
				// Ring i, slot j takes the label at i * 8 + j + 1; e.g. ring 2, slot 3 takes index
				// 20.
				String number = coordinate[i * 8 + j + 1];
				float scale = 0.825f;
				if (this.selectedNumbers.contains(number)) {
					// background color
					paint.setColor(Color.RED);
					canvas.drawCircle(x1, y1, ballSize * scale, paint);
					// text color
					paint.setColor(Color.WHITE);
					canvas.drawText(number, x1 - hw, y1 + hh, paint);
				} else {
					// background color
					paint.setColor(Color.WHITE);
					canvas.drawCircle(x1, y1, ballSize * scale, paint);
					// text color
					paint.setColor(Color.RED);
					canvas.drawText(number, x1 - hw, y1 + hh, paint);
				}
			}
		}
		super.onDraw(canvas);
	}
}
