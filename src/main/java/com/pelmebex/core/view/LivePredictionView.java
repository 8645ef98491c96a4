/*
 * Draws a live prediction as blocks of numbered circles, one block per round, wrapping a row when
 * the next cell would pass the view width. setLivePrediction stores the data, clears the row
 * counters and, for trend predictions, sizes a left header column from the widest item name.
 * onMeasure turns the offered width into columns per row and a row count, and from those a height.
 * onDraw walks the same rounds, items and numbers to place each circle, with fill, outline and
 * text colour chosen by whether the item is required and whether the number is in its hit list.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.common.live.PredictionData;
import com.pelmebex.common.live.PredictionItem;

import java.util.HashMap;

public class LivePredictionView extends View {
	
	//行排列，一行最多几列
	private int columnsPerRow;
	//总共有几行
	private int rowCount;
	//每行增加左侧显示文案的宽度
	private int headerWidth = 0;
	private int padding = 5;//text view left padding
	private int rowSpacing = 25;//每个预测节点的行间距
	
	public LivePredictionView(Context context) {
		super(context);
		initPaints();
	}

	public LivePredictionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	// between two items
	private int horizontalGap;
	// between two rows
	private int verticalGap;
	
	/**
	 * Stays null until a non-null prediction is set; while null, onMeasure reports 0x0 and onDraw
	 * draws nothing.
	 */
	private LivePrediction livePrediction = null;
	
	private int itemHeight;
	private int itemWidth;
	private Paint redTextPaint;
	private Paint grayTextPaint;
	private Paint redPaint;
	private Paint bluePaint;
	private Paint ballPaint;
	private Paint whiteFillPaint;
	private Paint redStrokePaint;
	private Paint blueStrokePaint;
	
	/**
	 * Width caches keyed by the text alone, one per text paint, filled on first measurement and
	 * never cleared; changing redTextPaint's colour in onDraw does not change widths.
	 */
	private HashMap<String, Float> _redTextWidthCache = new HashMap<String, Float>();
	private HashMap<String, Float> _grayTextWidthCache = new HashMap<String, Float>();
	
	/**
	 * Called from both constructors; dp and sp sizes are converted with the display metrics and
	 * truncated to int, and each cell is a 24dp square.
	 */
	private void initPaints() {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		horizontalGap =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
		verticalGap =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm);
		
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);
		itemWidth = itemHeight;
		
		redTextPaint = new TextPaint();
		redTextPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm));
		redTextPaint.setAntiAlias(true);
		redTextPaint.setColor(Color.parseColor("#d91d36"));
		
		grayTextPaint = new TextPaint();
		grayTextPaint.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm));
		grayTextPaint.setAntiAlias(true);
		grayTextPaint.setColor(Color.parseColor("#8A8A8A"));
		
		bluePaint = new Paint();
		bluePaint.setAntiAlias(true);
		bluePaint.setColor(Color.parseColor("#1d7ed9"));
		
		redPaint = new Paint();
		redPaint.setAntiAlias(true);
		redPaint.setColor(Color.parseColor("#d91d36"));
		
		ballPaint = new Paint();
		ballPaint.setAntiAlias(true);
		ballPaint.setColor(Color.parseColor("#ffffff"));
		
		whiteFillPaint = new Paint();
		whiteFillPaint.setAntiAlias(true);
		whiteFillPaint.setColor(Color.parseColor("#ffffff"));
		
		blueStrokePaint = new Paint();
		blueStrokePaint.setStyle(Paint.Style.STROKE);
		blueStrokePaint.setStrokeWidth(2);
		blueStrokePaint.setAntiAlias(true);
	    blueStrokePaint.setColor(Color.parseColor("#1d7ed9"));
	    
		redStrokePaint = new Paint();
	    redStrokePaint.setAntiAlias(true);
	    redStrokePaint.setStrokeWidth(2);
	    redStrokePaint.setStyle(Paint.Style.STROKE);
	    redStrokePaint.setColor(Color.parseColor("#d91d36"));
	}
	
	/**
	 * A null argument is ignored and the previous prediction stays shown; the header width is
	 * computed before requestLayout because onMeasure subtracts it when counting columns of trend
	 * rounds.
	 */
	public void setLivePrediction(LivePrediction livePrediction) {
		if (livePrediction != null) {
			this.livePrediction = livePrediction;
			resetCounters();
			computeHeaderWidth(livePrediction);
			requestLayout();
			invalidate();
		}
	}
	
	public LivePrediction getLivePrediction() {
		return livePrediction;
	}
	
	/**
	 * For a trend prediction, the header is the widest item name among trend rounds plus padding
	 * on both sides, e.g. widest name 40px gives 50; otherwise it stays 0.
	 */
	private void computeHeaderWidth(LivePrediction livePrediction) {
		headerWidth = 0;
		if (livePrediction.isTrend) {// 如果是走势
			int r = livePrediction.rounds.size();
			int maxWidth = 0;
			for (int i = 0; i < r; i++) {
				PredictionData roundData = livePrediction.rounds.get(i);
				if (roundData.trendFlag && roundData.items.size() > 0) {
					for (int j = 0; j < roundData.items.size(); j++) {
						String itemName = roundData.items.get(j).name;
						maxWidth = (int) Math.max(maxWidth, measureGrayText(itemName));
					}
				}
			}
			headerWidth = padding * 2 + maxWidth;
		}
	}
	
	public void resetCounters() {
		rowCount = 0;
		columnsPerRow = 0;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		resetCounters();
		
		if (livePrediction != null) {
			int width = livePrediction.rounds.size();
			if (width > 0) {
				int suitableWidth = MeasureSpec.getSize(widthMeasureSpec);

				computeRowCount(suitableWidth);

				// Rows, gaps between rows and rowSpacing between rounds, e.g. 3 rows of 72px,
				// verticalGap 15 and 2 rounds: 216 + 30 + 25 = 271.
				int suitableHeight = rowCount * itemHeight + (rowCount - 1) * verticalGap +
						(livePrediction.rounds.size() - 1) * rowSpacing;

				setMeasuredDimension(suitableWidth, suitableHeight);

				return;
			}
		}
		
		setMeasuredDimension(0, 0);

	}
	
	/**
	 * n cells fit when n*itemWidth + (n-1)*gap <= width, hence (width + gap) / (itemWidth + gap),
	 * e.g. (1080+15)/(72+15) = 12; Math.max(1, ...) avoids division by zero when the width is
	 * narrower than one cell. Trend rounds start fresh rows for each item within the width left
	 * after the header, while other rounds pool all numbers of the round.
	 */
	private void computeRowCount(int maxWidth) {
		if (livePrediction.isTrend) {// 如果是走势
			for (int i = 0; i < livePrediction.rounds.size(); i++) {
				PredictionData roundData = livePrediction.rounds.get(i);
				if (roundData.trendFlag) {
					columnsPerRow = Math.max(1, (maxWidth - headerWidth + horizontalGap) / (itemWidth + horizontalGap));
					if (roundData.items.size() > 0) {
						for (int j = 0; j < roundData.items.size(); j++) {
							int nums = roundData.items.get(j).predictNumbers.size();
							// Ceiling division: 13 numbers in 12 columns give 1 + 1 = 2 rows; an
							// item with no numbers adds no row.
							rowCount = rowCount + nums / columnsPerRow + (nums % columnsPerRow == 0 ? 0 : 1);
						}
					}
				} else {
					columnsPerRow = Math.max(1, (maxWidth + horizontalGap) / (itemWidth + horizontalGap));
					int totalPredictedNumbers = 0;
					if (roundData.items.size() > 0) {
						for (int j = 0; j < roundData.items.size(); j++) {
							totalPredictedNumbers += roundData.items.get(j).predictNumbers.size();
						}
					}
					rowCount = rowCount + totalPredictedNumbers / columnsPerRow +
							(totalPredictedNumbers % columnsPerRow == 0 ? 0 : 1);
				}
			}
		} else {
			columnsPerRow = Math.max(1, (maxWidth + horizontalGap) / (itemWidth + horizontalGap));
			for (int i = 0; i < livePrediction.rounds.size(); i++) {
				PredictionData pd = livePrediction.rounds.get(i);
				
				int totalPredictedNumbers = 0;
				// A null round or one with no items contributes no rows here.
				if (pd != null && pd.items.size() > 0) {
					for (int j = 0; j < pd.items.size(); j++) {
						totalPredictedNumbers += pd.items.get(j).predictNumbers.size();
					}
				}
				rowCount = rowCount + totalPredictedNumbers / columnsPerRow +
						(totalPredictedNumbers % columnsPerRow == 0 ? 0 : 1);
			}
		}
	}
		
	@Override
	protected void onDraw(Canvas canvas) {
		if (livePrediction == null) {
			return;
		}
		int paddingLeft = 0, paddingTop = 0;
		int width = getMeasuredWidth();
		int inc = 0;
		//计算居中显示的偏移量
		float baseline = (itemHeight - (redTextPaint.descent() - redTextPaint.ascent())) / 2 + redTextPaint.descent();
		for (int i = 0; i < livePrediction.rounds.size(); i++) {
			// inc counts numbers drawn in the current round across all its items; it is compared
			// with pd.numberCount when deciding whether to wrap.
			inc = 0;//本轮已绘制的号码数
			PredictionData pd = livePrediction.rounds.get(i);
			for (int j = 0; j < pd.items.size(); j++) {
				PredictionItem pi = pd.items.get(j);
				// In a trend round each item is shifted right by the header width and its name is
				// drawn in that header on the item's first row.
				if (pd.trendFlag) {
					paddingLeft += headerWidth;
					float bottom = paddingTop + itemHeight;
					float x = (itemWidth - headerWidth) / 2;
					canvas.drawText(pi.name, x + padding, bottom - baseline, grayTextPaint);
				}
				for (int k = 0; k < pi.predictNumbers.size(); k++) {
					inc++;
					String num = pi.predictNumbers.get(k);
					// Hit test is by string equality against the item's hit list.
					boolean isInHitList = pi.hitNumbers.contains(num);
					
					float right = paddingLeft + itemWidth;
					float bottom = paddingTop + itemHeight;
					float centerX = (right + paddingLeft) / 2;
					float centerY = (bottom + paddingTop) / 2;
					int cr = itemHeight / 2;

					// Required items use a red fill when hit and white otherwise; optional items
					// use blue when hit and ballPaint's white otherwise.
					canvas.drawCircle(centerX, centerY, cr,
							pi.isRequired ? (isInHitList ? redPaint : whiteFillPaint) :
										    (isInHitList ? bluePaint : ballPaint));
					// Unhit circles get a 2px outline inset by 2px, red for required items and
					// blue for optional ones.
					if (!isInHitList) {
						canvas.drawCircle(centerX, centerY, cr - 2,
								pi.isRequired ? redStrokePaint : blueStrokePaint);
					}

					float textWidth = measureRedText(num);
					float textLeft = (itemWidth - textWidth) / 2;

					// redTextPaint is shared and recoloured for each number: white on a filled hit
					// circle, otherwise the same colour as the outline.
					if (isInHitList) {
						redTextPaint.setColor(Color.WHITE);
					} else {
						if (pi.isRequired) {
							redTextPaint.setColor(Color.parseColor("#d91d36"));
						} else {
							redTextPaint.setColor(Color.parseColor("#1d7ed9"));
						}
					}
					canvas.drawText(num, paddingLeft + textLeft, bottom - baseline, redTextPaint);
					
					// The cursor moves past the cell and a gap; right is where the next cell's
					// right edge would be, and if it plus a gap passes the width the row may wrap.
					paddingLeft = paddingLeft + itemWidth;
					right = paddingLeft + itemWidth;
					paddingLeft += horizontalGap;
					// Wrapping is skipped when the next move down would happen anyway: after the
					// last number of an item in a trend round, or after the round's last number
					// (inc equal to numberCount) in a non-trend prediction; this prevents an empty
					// row.
					if (right + horizontalGap <= width) {
					} else {
						// out of view
						if (livePrediction.isTrend && !pd.trendFlag || 
								!livePrediction.isTrend && inc != pd.numberCount || 
								pd.trendFlag && k != pi.predictNumbers.size() - 1) {
							paddingTop += itemHeight + verticalGap;
							// Wrapped rows of a trend round start after the header so numbers stay
							// aligned beside the item name.
							paddingLeft = pd.trendFlag ? headerWidth : 0;
						}
					}
				}
				// Each item in a trend round ends its own line, matching the per-item row counting
				// in computeRowCount.
				if (pd.trendFlag) {
					//next line
					paddingTop += itemHeight + verticalGap;
					paddingLeft = 0;
				}
			}
			// Except for trend rounds of a trend prediction, which already moved down after their
			// last item, the round's last row is closed here.
			if (livePrediction.isTrend && pd.trendFlag) { 
				// already moved to the next line after each item
			} else {
				paddingLeft = 0;
				paddingTop += itemHeight + verticalGap;
			}
			//spacing between rounds
			paddingTop += rowSpacing;
		}
	}
	
	/**
	 * Measures each distinct string once with redTextPaint and serves later calls from the cache.
	 */
	private float measureRedText(String text) {
		Float v = _redTextWidthCache.get(text);
		if (v == null) {
			v = redTextPaint.measureText(text);
			_redTextWidthCache.put(text, v);
		}
		return v;
	}
	
	private float measureGrayText(String text) {
		Float v = _grayTextWidthCache.get(text);
		if (v == null) {
			v = grayTextPaint.measureText(text);
			_grayTextWidthCache.put(text, v);
		}
		return v;
	}
	
}
