/*
 * Lays out lottery draw results as a grid of cells and paints them: coloured circles with centred
 * numbers for ball results, or bold text alone for character results. setLotteryResult flattens
 * the result into the texts list, picks the text paint and sizes each cell from dp defaults and
 * measured text widths, then requests layout. onMeasure turns cell size, spacing and available
 * width into columnCount and rowCount. onDraw walks texts left to right and wraps to a new row at
 * the right padding edge. Text widths are memoised in textWidthCache; setLotteryResult always
 * clears it, and onDraw clears it when the paint's hash changes.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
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

/**
 * 图标开奖结果显示view
 * 
 */
public class LotteryResultView2 extends View {

	/**
	 * The cell and spacing defaults are dp and the text sizes sp; they only reach the screen when
	 * converted to pixels in initPaints (during construction), setCellDimensions or
	 * setLotteryResult, so a setter alone shows nothing until a later setLotteryResult, and the
	 * two text sizes and the vertical spacing are read only by initPaints.
	 */
	private int defaultCellsSize = 34;// 默认的格子边长
	private int defaultHorizontalCellSpacing = 10;// 默认的水平间距
	private int defaultVerticalCellSpacing = 8;// 默认的垂直间距
	private int defaultNoballTextSize = 24;// 默认的非球形文本大小
	private int defaultBallTextSize = 16;// 默认的球形文本大小
	private int characterHorizontalCellSpacing = 10;// 汉字文本显示时水平间距
	private int characterPaddingSize = 10;// 汉字文本显示四周的padding值

	/**
	 * Pixel layout state: onMeasure writes columnCount and rowCount, while itemCount, the cell
	 * sizes and the spacings come from initPaints, setCellDimensions and setLotteryResult; an
	 * itemCount of 0 makes the view measure as 0 by 0 and draw nothing.
	 */
	private int columnCount;
	private int rowCount;
	private int itemCount;
	private int cellHeight;
	private int cellWidth;
	private int horizontalSpacing;
	private int verticalSpacing;

	private TextPaint characterPaint;// 文本，用于非球形
	private TextPaint ballTextPaint; // 文本，用于球形
	private Paint redBallPaint;// 红色球
	private Paint blueBallPaint;// 蓝色球

	private RectF bounds = new RectF();

	/**
	 * Cell labels in draw order; for red/blue results every red number comes before every blue
	 * one, which is how onDraw tells blue cells apart by index.
	 */
	private ArrayList<String> texts = new ArrayList<String>();
	private LotteryResult lotteryResult;

	public LotteryResultView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public LotteryResultView2(Context context) {
		super(context);
		initPaints();
	}

	public int getDEFAULT_CELLS_SIZE() {
		return defaultCellsSize;
	}

	public void setDEFAULT_CELLS_SIZE(int defaultCellsSize) {
		this.defaultCellsSize = defaultCellsSize;
	}

	public int getDEFAULT_HORIZONTAL_CELL_SPACING() {
		return defaultHorizontalCellSpacing;
	}

	public void setDEFAULT_HORIZONTAL_CELL_SPACING(
			int defaultHorizontalCellSpacing) {
		this.defaultHorizontalCellSpacing = defaultHorizontalCellSpacing;
	}

	public int getDEFAULT_VERTICAL_CELL_SPACING() {
		return defaultVerticalCellSpacing;
	}

	public void setDEFAULT_VERTICAL_CELL_SPACING(int defaultVerticalCellSpacing) {
		this.defaultVerticalCellSpacing = defaultVerticalCellSpacing;
	}

	public int getDEFAULT_NOBALL_TEXT_SIZE() {
		return defaultNoballTextSize;
	}

	public void setDEFAULT_NOBALL_TEXT_SIZE(int defaultNoballTextSize) {
		this.defaultNoballTextSize = defaultNoballTextSize;
	}

	public int getDEFAULT_BALL_TEXT_SIZE() {
		return defaultBallTextSize;
	}

	public void setDEFAULT_BALL_TEXT_SIZE(int defaultBallTextSize) {
		this.defaultBallTextSize = defaultBallTextSize;
	}

	public int getCHARACTER_HORIZONTAL_CELL_SPACING() {
		return characterHorizontalCellSpacing;
	}

	public void setCHARACTER_HORIZONTAL_CELL_SPACING(
			int characterHorizontalCellSpacing) {
		this.characterHorizontalCellSpacing = characterHorizontalCellSpacing;
	}

	public int getCHARACTER_PADDING_SIZE() {
		return characterPaddingSize;
	}

	public void setCHARACTER_PADDING_SIZE(int characterPaddingSize) {
		this.characterPaddingSize = characterPaddingSize;
	}

	/**
	 * 设定每个格子的边长
	 */
	public void setCellDimensions(int dpCellSize, int dpHorizontalSpacing,
			int dpVerticalSpacing) {
		// Also kept as the defaults, so a later setLotteryResult starts from these sizes.
		defaultCellsSize = dpCellSize;
		defaultHorizontalCellSpacing = dpHorizontalSpacing;
		// The int cast truncates the dp-to-pixel result, e.g. 34 dp at density 1.33 gives 45.22
		// and so 45 px.
		cellWidth = cellHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpCellSize, getResources()
						.getDisplayMetrics());
		horizontalSpacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpHorizontalSpacing,
				getResources().getDisplayMetrics());
		// Unlike the cell size and horizontal spacing, this value is not kept as a default, but
		// setLotteryResult never recomputes verticalSpacing, so it still holds after a later
		// result is set.
		verticalSpacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dpVerticalSpacing, getResources()
						.getDisplayMetrics());
		requestLayout();
	}

	/**
	 * 设置开奖号码
	 */
	public void setLotteryResult(LotteryResult lotteryResult) {
		this.lotteryResult = lotteryResult;
		// Both lists are reset because the new result may use the other paint, which gives a
		// different width for the same string.
		texts.clear();
		textWidthCache.clear();
		// Spacing and padding return to the defaults on every call, undoing the wider character
		// spacing and padding that an earlier character result may have set.
		horizontalSpacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, defaultHorizontalCellSpacing,
				getResources().getDisplayMetrics());
		setPadding(0, 0, 0, 0);
		// Stays null when the result is none of the three handled types; texts is then empty, so
		// the width loop below does not run.
		TextPaint paint = null;
		if (lotteryResult instanceof RedBlueLotteryResult) { // 红蓝球
			RedBlueLotteryResult redBlueLotteryResult = (RedBlueLotteryResult) lotteryResult;
			for (String rn : redBlueLotteryResult.redNumbers) {
				texts.add(rn);
			}
			for (String bn : redBlueLotteryResult.blueNumbers) {
				texts.add(bn);
			}
			paint = ballTextPaint;
		} else if (lotteryResult instanceof RedOnlyLotteryResult) { // 纯红球
			RedOnlyLotteryResult redOnlyLotteryResult = (RedOnlyLotteryResult) lotteryResult;
			for (String rn : redOnlyLotteryResult.numbers) {
				texts.add(rn);
			}
			paint = ballTextPaint;
		} else if (lotteryResult instanceof CharacterLotteryResult) { // 文字
			CharacterLotteryResult characterLotteryResult = (CharacterLotteryResult) lotteryResult;
			for (String c : characterLotteryResult.characters) {
				texts.add(c);
			}
			paint = characterPaint;
		}
		// itemCount comes from the result itself rather than from texts.size(); onMeasure sizes
		// the grid by it, while onDraw iterates texts.
		itemCount = lotteryResult.countNumbers();

		cellWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, defaultCellsSize, getResources()
						.getDisplayMetrics());

		// 测量球大小
		int ballWidth = cellWidth;
		// Finds the widest label, never less than the dp cell size; e.g. with a 68 px cell and a
		// 75 px label, ballWidth becomes 75 and cellWidth 85, because the extra 10 is added in
		// pixels, not dp.
		for (String text : texts) {
			int width = (int) measureCachedWidth(text, paint);
			ballWidth = Math.max(width, ballWidth);
		}
		if (ballWidth != cellWidth) {// 文字比较大时，需要修改球的size
			cellWidth = ballWidth + 10;
		}
		// Character cells are not square: the width becomes the larger of every label's width and
		// measureTextExtent, replacing the ball size found above, and the height comes from the
		// glyph bounds of the first label alone.
		if (lotteryResult instanceof CharacterLotteryResult) { // 汉字文本比较特殊
			horizontalSpacing = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, characterHorizontalCellSpacing,
					getResources().getDisplayMetrics());
			// 宽度与文字范围取最大值
			int maxSize = 0;
			for (String text : texts) {
				int width = (int) measureCachedWidth(text, paint);
				maxSize = Math.max(width, maxSize);
				int height = measureTextExtent(text, paint);
				maxSize = Math.max(height, maxSize);
			}
			cellWidth = maxSize;
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, characterPaddingSize,
					getResources().getDisplayMetrics());
			// onMeasure and onDraw both read this padding through getPadding*, so it widens the
			// view and shifts the first cell inward.
			setPadding(padding, padding, padding, padding);
			Rect rect = new Rect();
			// Needs at least one character label; the first label's bound height is used for every
			// cell.
			String text = texts.get(0);
			paint.getTextBounds(text, 0, text.length(), rect);
			cellHeight = rect.height();
		} else { // 球形格子为正方形
			// Ball cells are square, so the circle onDraw draws with radius cellWidth / 2 also
			// fits the cell height.
			cellHeight = cellWidth;
		}
		// requestLayout reruns onMeasure for the new cell size and item count; invalidate redraws
		// even when the measured size stays the same.
		requestLayout();
		invalidate();
	}

	/**
	 * Returns the glyph bounds height plus how far the bounds reach below the baseline; e.g. top
	 * -20 and bottom 5 give 25 + 5 = 30 px.
	 */
	public int measureTextExtent(String text, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		int measureExtent = bounds.bottom + bounds.height();
		return measureExtent;
	}

	/**
	 * 初始化画笔
	 */
	private void initPaints() {
		// Runs from both constructors before any result is set, so the view starts with
		// default-sized square cells and itemCount 0.
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		horizontalSpacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, defaultHorizontalCellSpacing, dm);
		verticalSpacing = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, defaultVerticalCellSpacing, dm);
		cellWidth = cellHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, defaultCellsSize, dm);

		characterPaint = new TextPaint();
		// Text sizes use sp, so they follow the system font scale, while cells and spacings use
		// dp.
		characterPaint.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, defaultNoballTextSize, dm));
		characterPaint.setTypeface(Typeface.DEFAULT_BOLD);
		characterPaint.setAntiAlias(true);
		characterPaint.setColor(res.getColor(AppResources.ColorRes.black));

		ballTextPaint = new TextPaint();
		ballTextPaint.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, defaultBallTextSize, dm));
		ballTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		ballTextPaint.setAntiAlias(true);
		ballTextPaint.setColor(res.getColor(AppResources.ColorRes.white));

		blueBallPaint = new Paint();
		blueBallPaint.setAntiAlias(true);
		blueBallPaint.setColor(res
				.getColor(AppResources.ColorRes.lottery_result_ball_blue));

		redBallPaint = new Paint();
		redBallPaint.setAntiAlias(true);
		redBallPaint.setColor(res
				.getColor(AppResources.ColorRes.lottery_result_ball_red));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightSpec) {
		int displayWidth = 0;
		int displayHeight = 0;
		if (itemCount == 0) {// 不需要显示
			setMeasuredDimension(displayWidth, displayHeight);
			return;
		}
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec); // 获取模式
		if (widthSpecMode == MeasureSpec.EXACTLY) { // 直接设定了宽带值
			displayWidth = MeasureSpec.getSize(widthMeasureSpec);
		} else if (widthSpecMode == MeasureSpec.AT_MOST) { // wrap_content
			// wrap_content asks for all items in one row, capped at the parent's limit.
			int layoutWidth = getPaddingLeft() + getPaddingRight() + itemCount
					* cellWidth + (itemCount - 1) * horizontalSpacing;
			displayWidth = Math.min(MeasureSpec.getSize(widthMeasureSpec),
					layoutWidth);
		} else if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
			// No limit: one row for all items, padding included; the padding is taken off again
			// just below.
			displayWidth = itemCount * cellWidth + (itemCount - 1)
					* horizontalSpacing + getPaddingLeft() + getPaddingRight();
		}

		displayWidth -= (getPaddingLeft() + getPaddingRight());
		// Adding one spacing allows for the last column having none after it; e.g. 300 px inside,
		// 68 px cells and 20 px spacing give (300 + 20) / 88 = 3 columns.
		displayWidth += horizontalSpacing;

		columnCount = displayWidth / (cellWidth + horizontalSpacing);
		// If not even one cell fits, the view measures as 0 by 0.
		if (columnCount == 0) {
			setMeasuredDimension(0, 0);
			return;
		}
		// Ceiling division: 7 items over 3 columns give 2 + 1 = 3 rows.
		rowCount = itemCount / columnCount;
		if (itemCount % columnCount != 0) {
			rowCount++;
		}
		displayHeight = rowCount * cellHeight + (rowCount - 1)
				* verticalSpacing + getPaddingTop() + getPaddingBottom();
		// Width is recomputed to fit whole columns exactly, so even with an EXACTLY spec the view
		// can end up narrower than requested.
		displayWidth = columnCount * cellWidth + (columnCount - 1)
				* horizontalSpacing + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(displayWidth, displayHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// itemCount is also 0 before any result is set, so the return comes before textPaint is
		// needed.
		if (itemCount == 0) { // 不显示
			return;
		}

		// 是否红蓝球
		boolean isBlueBall = false;
		boolean needDrawCircleBall = true;
		// 文本笔
		TextPaint textPaint = null;

		RedBlueLotteryResult redBlueResult = null;
		if (lotteryResult instanceof RedBlueLotteryResult) { // 红蓝球
			isBlueBall = true;
			redBlueResult = (RedBlueLotteryResult) lotteryResult;
			textPaint = ballTextPaint;
		} else if (lotteryResult instanceof RedOnlyLotteryResult) { // 纯红球
			textPaint = ballTextPaint;
		} else if (lotteryResult instanceof CharacterLotteryResult) { // 文字
			textPaint = characterPaint;

			needDrawCircleBall = false;
		}
		// The cache is keyed only by string, so it is emptied whenever a different paint object
		// measures.
		if (cachedPaintHash != textPaint.hashCode()) {
			textWidthCache.clear();
			cachedPaintHash = textPaint.hashCode();
		}

		// 每一个格子的位置
		float xLeft = getPaddingLeft();
		float yTop = getPaddingTop();
		int rightEdge = getMeasuredWidth() - getPaddingRight();
		// Distance from the cell bottom up to the baseline that centres the ascent-to-descent box;
		// e.g. cellHeight 68, ascent -30 and descent 8 give (68 - 38) / 2 + 8 = 23.
		float yOffset = (cellHeight - (textPaint.descent() - textPaint.ascent())) / 2
				+ textPaint.descent();

		// 逐行画
		for (int i = 0; i < texts.size(); i++) {
			String text = texts.get(i);
			float xRight = xLeft + cellWidth;
			float yBottom = yTop + cellHeight;
			// 绘制小格
			Paint circleBallColor = null;
			if (needDrawCircleBall) {
				boolean isRed = true;
				// Indices from redNumbers.length onward are blue, matching the red-then-blue order
				// of texts.
				if (isBlueBall && i >= redBlueResult.redNumbers.length) {// 是蓝球
					isRed = false;
				}
				circleBallColor = isRed ? redBallPaint : blueBallPaint;
				canvas.drawCircle((xRight + xLeft) / 2, (yBottom + yTop) / 2,
						cellWidth / 2, circleBallColor);
			}

			// 绘制文字
			float textWidth = measureCachedWidth(text, textPaint);
			// Centres the label horizontally by adding half the cell's spare width.
			canvas.drawText(text, (cellWidth - textWidth) / 2 + xLeft, yBottom
					- yOffset, textPaint);
			xLeft += (cellWidth + horizontalSpacing);
			// Wraps when the next cell would pass the right padding edge; because onMeasure made
			// the width exactly columnCount cells wide, a row breaks after columnCount cells.
			if (xLeft + cellWidth > rightEdge) {
				yTop += (cellHeight + verticalSpacing);
				xLeft = getPaddingLeft();
			}
		}
	}

	/**
	 * Hash of the paint whose widths fill textWidthCache; 0 until the first draw.
	 */
	private int cachedPaintHash = 0;
	private HashMap<String, Float> textWidthCache = new HashMap<String, Float>();

	/**
	 * Measures with textPaint only on a cache miss; the cache does not record which paint measured
	 * a string, so it has to be cleared whenever the paint changes.
	 */
	private final float measureCachedWidth(String text, TextPaint textPaint) {
		Float widthFloat = textWidthCache.get(text);
		if (widthFloat == null) {
			widthFloat = textPaint.measureText(text);
			textWidthCache.put(text, widthFloat);
		}
		return widthFloat;
	}
}
