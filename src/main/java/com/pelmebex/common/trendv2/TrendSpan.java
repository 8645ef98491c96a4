/*
 * A single group heading box spanning a range of cells in a row. `TrendSpanList` assigns its
 * position and size before drawing. `draw` skips the box when it lies fully off-screen; otherwise
 * it fills the box, rules its bottom edge and centers the text.
 */
package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

public class TrendSpan {
    private float x;
    private float y;
    private float width;
    private float height;

    /**
     * Inclusive range of indices into the row's cell list; `computeSpanWidths` sums the widths of
     * those cells.
     */
    private int startIndex;
    private int endIndex;
    private String text;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean hasText() {
        // Null or empty text counts as no text, and `TrendSpanList` then skips `draw` for this
        // span.
        return !TextUtils.isEmpty(text);
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void draw(Canvas canvas, int viewWidth, int viewHeight, Paint paint) {
        // Any overlap with the view, even partial, is enough to draw.
        if (!isVisible(viewWidth, viewHeight)) return;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TrendConfig.getInstance().getFillColor());
        canvas.drawRect(x, y, x + width, y + height, paint);

        paint.setStrokeWidth(TrendConfig.getInstance().getLineWidth());
        paint.setColor(TrendConfig.getInstance().getGridColor());
        // Only the bottom edge is ruled here; `TrendSpanList` draws the vertical borders.
        canvas.drawLine(x, y + height, x + width, y + height, paint);

        paint.setTextSize(TrendConfig.getInstance().getBaseTextSize());
        paint.setColor(TrendConfig.getInstance().getTextColor());

        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Uses the same font-metric centering as `TrendHeader`, e.g. height 50, top -30, bottom 8
        // gives a baseline of 36.
        float baseline = (height - metrics.bottom - metrics.top) / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x + width / 2, y + baseline, paint);
    }

    private boolean isVisible(int viewWidth, int viewHeight) {
        return !(x > viewWidth || x + width < 0 || y > viewHeight || y + height < 0);
    }
}
