/*
 * Draws the numbers of a lottery prediction straight onto a canvas. Each round gets an "A :" or "B
 * :" label, followed by its items' numbers in fixed-width ball cells that wrap to a new line when
 * the next cell would pass the view width. When the draw is open, the open numbers follow.
 * setLivePrediction picks the mode and cell width from the prediction type and requests layout;
 * onMeasure runs the same wrapping rules in measureHeight to get the height, and onDraw repeats
 * them while painting. The two walks must stay in step, or text is clipped or leaves blank space.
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

import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.common.live.PredictionData;
import com.pelmebex.common.live.PredictionItem;

import java.util.HashMap;

public class LivePredictionExView extends View {
    private LivePrediction prediction;
    private Paint paint;
    private int textColor, redColor, blueColor;

    private int lineHeight;
    private int itemGap;
    private int labelGap;
    private int labelAWidth;
    private int groupGap;
    private int headerOffset;
    private int redBallLabelWidth;
    private int ballWidth;

    /**
     * Number mode labels each item as a red or blue ball by isRequired, and small mode labels it
     * with the item name and uses narrower cells; in both, each item starts on its own line, while
     * the default mode runs items together separated by a plus cell.
     */
    private boolean isSmallMode = false;
    private boolean isNumberMode = false;

    public LivePredictionExView(Context context) {
        super(context, null);
        initSizes();
    }

    public LivePredictionExView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSizes();
    }

    private void initSizes() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, displayMetrics);
        ballWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, displayMetrics);
        headerOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, displayMetrics);
        groupGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, displayMetrics);
        itemGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, displayMetrics);
        labelGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);
        lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, displayMetrics);

        textColor = Color.parseColor("#222222");
        redColor = Color.parseColor("#d91d36");
        blueColor = Color.parseColor("#1d7ed9");

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        paint.setColor(textColor);

        labelAWidth = (int) measureTextWidth("A :");
        redBallLabelWidth = (int) measureTextWidth("红球");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no prediction or no rounds the view takes no space; otherwise it takes the full
        // width offered and the height the content needs at that width.
        if (prediction != null && prediction.rounds.size() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = measureHeight(width);
            setMeasuredDimension(width, height);
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    /**
     * Starts from one line and adds a line for each wrap and each item break, plus a gap and a
     * line between rounds. At density 1, with width 300 and a 20px "A :" label, balls start at 35.
     * Ten cells reach 275, the eleventh still fits at 299, and the twelfth wraps, so eleven balls
     * fit on one line.
     */
    private int measureHeight(int width) {
        int height = lineHeight;
        for (int i = 0; i < prediction.rounds.size(); i++) {
            PredictionData info = prediction.rounds.get(i);
            // Balls start after the group label and gap. In number or small mode each item also
            // has its own label before its balls.
            int textWidth = 0 + labelAWidth + labelGap;
            int firstItemWidth = textWidth;
            for (int item_index = 0; item_index < info.items.size(); item_index++) {
                PredictionItem itemInfo = info.items.get(item_index);
                int itemFirstBallLeft = firstItemWidth;
                if (isNumberMode || isSmallMode) {
                    textWidth = (int) (measureTextWidth(isNumberMode ? !itemInfo.isRequired ? "蓝球" : "红球" : itemInfo.name) + firstItemWidth + itemGap);
                    itemFirstBallLeft = textWidth;
                }
                for (int j = 0; j < itemInfo.predictNumbers.size(); j++) {
                    // A cell wraps when its right edge would pass the width, and the new line
                    // starts at this item's first ball position rather than at the left edge.
                    if (textWidth + ballWidth > width) {
                        height += lineHeight;
                        textWidth = itemFirstBallLeft;
                    }
                    textWidth += ballWidth;
                }
                // No break line or plus cell follows the last item of a round.
                if (item_index == info.items.size() - 1)
                    break;
                if (isNumberMode || isSmallMode) {
                    height += lineHeight;
                } else {
                    // Default mode reserves one cell for the plus sign drawn between items and
                    // wraps it like a ball.
                    if (textWidth + ballWidth > width) {
                        height += lineHeight;
                        textWidth = itemFirstBallLeft;
                    }
                    textWidth += ballWidth;
                }
            }
            if (i < prediction.rounds.size() - 1)
                height += groupGap + lineHeight;
        }

        // The open-number block adds a header gap and a line, then wraps its cells after the "开奖号码
        // :" label in the same way.
        if (prediction.isOpen) {
            height += lineHeight + headerOffset;

            int textWidth = (int) (0 + measureTextWidth("开奖号码 :") + itemGap);
            int winBallLeft = textWidth;
            for (int j = 0; j < prediction.openNumbers.size(); j++) {
                if (textWidth + ballWidth > width) {
                    height += lineHeight;
                    textWidth = winBallLeft;
                }
                textWidth += ballWidth;
            }
        }
        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (prediction != null) {
            int width = getMeasuredWidth();
            paint.setColor(textColor);
            // Drawing tracks the vertical centre of the current line, so it starts at half a line,
            // whereas measureHeight counts whole lines.
            int height = lineHeight / 2;
            for (int i = 0; i < prediction.rounds.size(); i++) {
                PredictionData info = prediction.rounds.get(i);
                String keyName = i == 0 ? "A :" : "B :";
                drawCenteredText(canvas, 0, height, keyName);

                int txtWidth = (int) (measureTextWidth(keyName) + labelGap + 0);
                int itemFirstBallLeft = txtWidth;
                for (int item_index = 0; item_index < info.items.size(); item_index++) {
                    PredictionItem itemInfo = info.items.get(item_index);
                    int textWidth;
                    if (isNumberMode || isSmallMode) {
                        // item label in front of its balls
                        String itemName = isNumberMode ? !itemInfo.isRequired ? "蓝球" : "红球" : itemInfo.name;
                        drawCenteredText(canvas, txtWidth, height, itemName);
                        itemFirstBallLeft = (int) (measureTextWidth(itemName) + txtWidth + itemGap);
                        textWidth = itemFirstBallLeft;
                    } else {
                        // In default mode the item continues where the previous plus cell ended,
                        // and its wrap target is reset to just after the round label.
                        textWidth = itemFirstBallLeft;
                        itemFirstBallLeft = txtWidth;
                    }
                    for (int j = 0; j < itemInfo.predictNumbers.size(); j++) {
                        // A predicted number found in hitNumbers is painted red for a required
                        // item and blue otherwise; the colour is reset after each number, so
                        // misses stay in textColor.
                        if (itemInfo.hitNumbers.contains(itemInfo.predictNumbers.get(j))) {
                            paint.setColor(itemInfo.isRequired ? redColor : blueColor);
                        }
                        if (textWidth + ballWidth > width) {
                            height += lineHeight;
                            textWidth = itemFirstBallLeft;
                        }
                        // Centres the number in its cell by starting it half a cell in from the
                        // cell's left edge, minus half the text width.
                        drawCenteredText(canvas, (int) (textWidth + ballWidth / 2 - measureTextWidth(itemInfo.predictNumbers.get(j)) / 2f), height, itemInfo.predictNumbers.get(j));
                        paint.setColor(textColor);
                        textWidth += ballWidth;
                    }
                    if (item_index == info.items.size() - 1)
                        break;
                    if (isNumberMode || isSmallMode) {
                        height += lineHeight;
                        itemFirstBallLeft = textWidth;
                    } else {

                        if (textWidth + ballWidth > width) {
                            height += lineHeight;
                            // A wrapped plus sign is drawn at the start of the next line, and the
                            // following item starts just after it.
                            drawCenteredText(canvas, (int) (itemFirstBallLeft + ballWidth / 2 - measureTextWidth("+") / 2f), height, "+");
                            itemFirstBallLeft += ballWidth;
                        } else {

                            drawCenteredText(canvas, (int) (textWidth + ballWidth / 2 - measureTextWidth("+") / 2f), height, "+");
                            itemFirstBallLeft = textWidth + ballWidth;
                        }
                    }
                }

                if (i < prediction.rounds.size() - 1) {
                    height += groupGap + lineHeight;
                }
            }

            if (prediction.isOpen) {
                // The open numbers sit one header gap and one line below the last drawn line; type
                // 0 uses the text colour, 1 uses red and any other value uses blue.
                int text_height = height + (headerOffset + lineHeight);
                drawCenteredText(canvas, 0, text_height, "开奖号码 :");
                int textWidth = (int) (0 + (measureTextWidth("开奖号码 :") + itemGap));
                int winBallLeft = textWidth;
                for (int j = 0; j < prediction.openNumbers.size(); j++) {
                    if (textWidth + ballWidth > width) {
                        text_height += lineHeight;
                        textWidth = winBallLeft;
                    }
                    paint.setColor(prediction.openNumbers.get(j).type == 0 ? textColor : prediction.openNumbers
                            .get(j).type == 1 ? redColor : blueColor);
                    drawCenteredText(canvas, (int) (textWidth + ballWidth / 2 - measureTextWidth(prediction.openNumbers.get(j).text) / 2f), text_height,
                            prediction.openNumbers.get(j).text);
                    textWidth += ballWidth;
                }
            }
        }
    }

    /**
     * Converts a vertical centre to a baseline using the font metrics: with top -20 and bottom 5
     * the text is 25 high, so the baseline is centerY + 12 - 5 = centerY + 7.
     */
    private void drawCenteredText(Canvas canvas, int left, int centerY,
                                  String text) {
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int baseline = centerY
                + (fontMetricsInt.bottom - fontMetricsInt.top) / 2
                - fontMetricsInt.bottom;
        canvas.drawText(text, left, baseline, paint);
    }

    /**
     * Ignores a null prediction, and the type must be non-null. "2" and "7" select number mode,
     * "3" and "8" select small mode with 16dp cells, and anything else selects the default. The
     * width and flags are reset first so that a reused view does not keep an earlier mode.
     * requestLayout is needed as well as invalidate, because the height depends on the content.
     */
    public void setLivePrediction(LivePrediction data) {
        if (data != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            ballWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, displayMetrics);
            isNumberMode = false;
            isSmallMode = false;

            this.prediction = data;
            if (this.prediction.type.equals("2")
                    || this.prediction.type.equals("7")) {
                isNumberMode = true;
            } else if (this.prediction.type.equals("3")
                    || this.prediction.type.equals("8")) {
                //小球模式
                isSmallMode = true;
                ballWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics);
            }
            requestLayout();
            invalidate();
        }
    }


    /**
     * Shared by all instances and keyed only by the string, so a width measured once is reused
     * everywhere; each instance gives its paint the same 13sp size, and no entry is ever removed.
     */
    private static final HashMap<String, Float> textWidthCache = new HashMap<String, Float>();

    private float measureTextWidth(String text) {
        Float width = textWidthCache.get(text);
        if (width == null) {
            width = paint.measureText(text);
            textWidthCache.put(text, width);
        }
        return width;
    }


}
