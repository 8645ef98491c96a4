/*
 * Draws a lottery result as a wrapping row of cells: numbers sit in filled circles, red or, for
 * the trailing blue numbers of a red/blue result, blue, while character results are drawn as large
 * bare text. setLotteryResult flattens the result into items and widens cellWidth to fit the
 * widest text; onMeasure derives columns and rows from the width spec, and onDraw repeats the same
 * left-to-right layout against the measured width. Text widths are cached per string and the cache
 * is cleared when onDraw switches to another paint.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.pelmebex.common.lotteryopen.lotteryresult.CharacterLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.core.AppResources;

import java.util.ArrayList;
import java.util.HashMap;

public class LotteryResultView extends View {

	private int cellWidth;
	private int verticalSpacing;
	private int horizontalSpacing;
	/**
	 * Taken from result.countNumbers(); zero makes the view measure 0x0 and draw nothing.
	 */
	private int itemCount;
	
	private TextPaint numberPaint;
	private TextPaint labelPaint;
	private Paint redPaint;
	private Paint bluePaint;
	private int columnsPerRow;
	private int rowCount;
	private int ballDiameter;
	private float scale = 1f;
	
	private ArrayList<String> items = new ArrayList<String>();
	private LotteryResult result;
	private HashMap<String, Float> textWidthCache = new HashMap<String, Float>();
	
	//计算缓存
	private int cachedPaintHash = 0;
	
	public LotteryResultView(Context context) {
		super(context);
		initPaints();
	}

	public LotteryResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	/**
	 * initPaints also resets cellWidth to ballDiameter before the new layout pass.
	 */
	public void setScale(float scale) {
		this.scale = scale;
		initPaints();
		requestLayout();
	}
	
	/**
	 * 设置显示数据
	 * @param result
	 */
	public void setLotteryResult(LotteryResult result) {
		this.result = result;
		items.clear();
		
		TextPaint usePaint = null;
		if (result instanceof RedBlueLotteryResult) {
			usePaint = labelPaint;
			
			RedBlueLotteryResult rlResult = (RedBlueLotteryResult) result;
			// Red numbers go first, so onDraw can treat any index below redNumbers.length as red.
			for (String r : rlResult.redNumbers) {
				items.add(r);
			}
			for (String b : rlResult.blueNumbers) {
				items.add(b);
			}
		} else if (result instanceof RedOnlyLotteryResult) {
			usePaint = labelPaint;
			
			RedOnlyLotteryResult roResult = (RedOnlyLotteryResult) result;
			for (String n : roResult.numbers) {
				items.add(n);
			}
		} else if (result instanceof CharacterLotteryResult) {
			usePaint = numberPaint;
			
			CharacterLotteryResult charResult = (CharacterLotteryResult) result;
			for (String c : charResult.characters) {
				items.add(c);
			}
		}
		
		itemCount = result.countNumbers();

		//重置标签宽度
		cellWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
				getResources().getDisplayMetrics());
		
		//动态计算宽度,让字符显示完整
		int itemWidth = cellWidth;
		for (String text : items) {
			// The cell widens only when some text is wider than 32dp, to that width plus 10px,
			// e.g. at density 3 a 110px text turns 96 into 120, while 80px keeps 96.
			itemWidth = Math.max((int)measureTextWidth(text, usePaint), itemWidth);
		}
		
		if (itemWidth != cellWidth) { //宽度变更
			cellWidth = itemWidth + 10;
		}
		
		requestLayout();
	}
	
	private void initPaints() {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		horizontalSpacing =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
		verticalSpacing =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, dm);
		ballDiameter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, dm);
		
		cellWidth = ballDiameter;

		numberPaint = new TextPaint();
		numberPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, dm));
		numberPaint.setTypeface(Typeface.DEFAULT_BOLD);
		numberPaint.setAntiAlias(true);
		numberPaint.setColor(res.getColor(AppResources.ColorRes.black));

		labelPaint = new TextPaint();
		labelPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(res.getColor(AppResources.ColorRes.white));

		bluePaint = new Paint();
		bluePaint.setAntiAlias(true);
		bluePaint.setColor(res.getColor(AppResources.ColorRes.blue2));

		redPaint = new Paint();
		redPaint.setAntiAlias(true);
		redPaint.setColor(res.getColor(AppResources.ColorRes.red1));

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (itemCount == 0) {
			setMeasuredDimension(0, 0);
		} else {
			int suitableWidth = 0;
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			// EXACTLY uses the given width, AT_MOST the smaller of it and a single-row width,
			// UNSPECIFIED the single-row width, e.g. 5 cells of 96 with spacing 6: 480 + 24 = 504.
			if (mode == MeasureSpec.EXACTLY) {
				suitableWidth = MeasureSpec.getSize(widthMeasureSpec);
			} else if (mode == MeasureSpec.AT_MOST) {
				suitableWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec), itemCount
						* cellWidth + (itemCount - 1) * horizontalSpacing);
			} else if (mode == MeasureSpec.UNSPECIFIED) {
				suitableWidth = itemCount * cellWidth + (itemCount - 1) * horizontalSpacing;
			}
			// Columns are counted with cellWidth, so rows wrap at the same point as in onDraw,
			// which always places at least one cell per row.
			columnsPerRow = Math.max(1, (suitableWidth + horizontalSpacing)
					/ (cellWidth + horizontalSpacing));
			rowCount = itemCount / columnsPerRow + (itemCount % columnsPerRow == 0 ? 0 : 1);
			// Spacing sits above the first row, between rows and below the last, e.g. 2 rows of 96
			// with spacing 24: 192 + 72 = 264.
			int suitableHeight = rowCount * ballDiameter + (rowCount + 1) * verticalSpacing;

			setMeasuredDimension(suitableWidth, suitableHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (itemCount == 0) {
			return ;
		}

		boolean isRedBlue = false;
		boolean isCircleNeeded = true;
		RedBlueLotteryResult rdResult = null;
		
		TextPaint usePaint = null;
		if (result instanceof RedBlueLotteryResult) {
			isRedBlue = true;
			rdResult = (RedBlueLotteryResult) result;
			usePaint = labelPaint;
		} else if (result instanceof RedOnlyLotteryResult) {
			usePaint = labelPaint;
		} else if (result instanceof CharacterLotteryResult) {
			usePaint = numberPaint;
			
			isCircleNeeded = false;
		}
		
		//缓存文字宽度
		if (cachedPaintHash != usePaint.hashCode()) {
			textWidthCache.clear();
			cachedPaintHash = usePaint.hashCode();
		}
		
		//绘制
		float left = 0;
		float top = verticalSpacing;
		int width = getMeasuredWidth();
		//计算居中显示的偏移量
		float baseline = (ballDiameter - (usePaint.descent() - usePaint.ascent())) / 2 + usePaint.descent();
		for (int i = 0; i < items.size(); i++) {
			String text = items.get(i);

			float right = left + cellWidth;
			float bottom = top + ballDiameter;
			
			if (isCircleNeeded) {
				// The radius follows cellWidth, so a widened cell gives a circle larger than
				// ballDiameter.
				canvas.drawCircle((right + left) / 2, (bottom + top) / 2, cellWidth / 2,
						(isRedBlue ? (i < rdResult.redNumbers.length ? redPaint : bluePaint) : redPaint));
			}
			float textWidth = measureTextWidth(text, usePaint);
			float textLeft = (cellWidth - textWidth) / 2;
			canvas.drawText(text, left + textLeft, bottom - baseline, usePaint);
			
			left = left + cellWidth + horizontalSpacing;
			right = left + cellWidth;
			// When the next cell's right edge would pass the measured width, drawing continues at
			// the left of a new row one ball and one spacing lower.
			if (right <= width) {

			} else {
				// out of view
				left = 0;
				top = top + ballDiameter + verticalSpacing;
			}
		}
	}

	/**
	 * Keyed by text only, so the cached widths are valid for one paint at a time, which onDraw
	 * enforces through cachedPaintHash.
	 */
	private final float measureTextWidth(String text, TextPaint paint) {
		Float v = textWidthCache.get(text);
		if (v == null) {
			v = paint.measureText(text);
			textWidthCache.put(text, v);
		}
		return v;
	}
}
