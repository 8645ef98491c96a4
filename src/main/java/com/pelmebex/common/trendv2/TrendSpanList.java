/*
 * Lays out a row's group headings side by side and sizes each one from the cells it covers.
 * `computeSpanWidths` must run after the cells are measured, and `setOrigin` before `draw`. `draw`
 * places spans contiguously from the origin, drawing text boxes only for spans with text but a
 * left border for every span. It then closes the row with a border at the right edge of the last
 * span.
 */
package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class TrendSpanList {
    private ArrayList<TrendSpan> spans = new ArrayList<>();

    private float originX;
    private float originY;

    public void setOrigin(float originX, float originY) {
        this.originX = originX;
        // Group offset is always on in the shown config, so the spans draw at y 0 wherever the row
        // sits, while x still follows the row.
        this.originY = TrendConfig.getInstance().isGroupOffset() ? 0 : originY;
    }

    public void draw(Canvas canvas, int viewWidth, int viewHeight, Paint paint) {
        float x = originX;
        float y = originY;

        // Every span, with or without text, advances x by its width and gets a left border.
        for (int i = 0; i < spans.size(); i++) {
            TrendSpan span = spans.get(i);
            span.setX(x);
            span.setY(y);
            if (span.hasText()) {
                span.draw(canvas, viewWidth, viewHeight, paint);
            }

            paint.setStrokeWidth(TrendConfig.getInstance().getLineWidth());
            paint.setColor(TrendConfig.getInstance().getGridColor());
            canvas.drawLine(x, y, x, y + span.getHeight(), paint);

            x += span.getWidth();
        }

        // Closes the last span with a vertical border on its right edge.
        TrendSpan lastOne = spans.get(spans.size() - 1);
        paint.setStrokeWidth(TrendConfig.getInstance().getLineWidth());
        paint.setColor(TrendConfig.getInstance().getGridColor());
        canvas.drawLine(
                lastOne.getX() + lastOne.getWidth(), lastOne.getY(),
                lastOne.getX() + lastOne.getWidth(), y + lastOne.getHeight(),
                paint);
    }

    /**
     * Each span's width is the sum of its cells' widths from start to end inclusive, e.g. indices
     * 1 to 3 with widths 80, 90 and 100 give 270; the height is always the scaled base height.
     */
    public void computeSpanWidths(List<TrendCell2> data) {
        for (int i = 0; i < this.spans.size(); i++) {
            TrendSpan span = this.spans.get(i);
            int start = span.getStartIndex();
            int end = span.getEndIndex();
            float totalWidth = 0f;
            for (int j = start; j <= end; j++) {
                TrendCell2 cell2 = data.get(j);
                totalWidth += cell2.getWidth();
            }
            span.setWidth(totalWidth);
            span.setHeight(TrendConfig.getInstance().getBaseHeight());
        }
    }

    public void addSpan(TrendSpan span) {
        spans.add(span);
    }

    public boolean containsIndex(int index) {
        if (spans != null) {
            for (TrendSpan span : spans) {
                // Spans without text are ignored, so an index they cover does not count.
                if (span.hasText() && index >= span.getStartIndex() && index <= span.getEndIndex()) {
                    return true;
                }
            }
        }
        return false;
    }
}
