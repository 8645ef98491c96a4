/*
 * Draws a group header: a title alone, or a title in the top half with subtitles in equal slots
 * below. `measure` sets the width from the text and the height from the config's base sizes,
 * depending on `selected`. `TrendCell2` may then widen it with `setSize`. `draw` fills the
 * background, centers the text, draws grid lines between the subtitle slots and a bottom rule. All
 * sizes and colors come from the shared `TrendConfig`.
 */
package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TrendHeader {
    private String[] subtitles;
    private String title;

    private float width;
    private float height;

    private float x;
    private float y;

    /**
     * Changes both the height chosen in `measure` and the y chosen in `setPosition`.
     */
    private boolean selected;

    public TrendHeader(String title, String[] subtitles) {
        this.title = title;
        this.subtitles = subtitles;
    }


    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String[] getSubtitles() {
        return subtitles;
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        // With group offset on, which the config always returns, the passed y is discarded and
        // replaced by an absolute value: `baseHeight` when selected, 0 otherwise.
        if (TrendConfig.getInstance().isGroupOffset()) {
            y = this.selected ? TrendConfig.getInstance().getBaseHeight() : 0;
        }
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void draw(Canvas canvas, int viewWidth, int viewHeight, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TrendConfig.getInstance().getFillColor());
        canvas.drawRect(x, y, x + width, y + height, paint);

        paint.setTextSize(TrendConfig.getInstance().getBaseTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(TrendConfig.getInstance().getTextColor());
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

        if (subtitles == null || subtitles.length == 0) {
            // Centers text vertically by its font metrics, where `top` is negative and `bottom` is
            // positive; e.g. height 100, top -30, bottom 8 gives a baseline of (100 - 8 + 30) / 2
            // = 61.
            float textY = (height - metrics.bottom - metrics.top) / 2;
            canvas.drawText(title, x + width / 2, y + textY, paint);
        } else {
            // With subtitles, the title is centered in the top half and each subtitle uses the
            // same offset shifted down by `halfHeight`.
            float halfHeight = height / 2;
            float textY = (halfHeight - metrics.bottom - metrics.top) / 2;
            canvas.drawText(title, x + width / 2, y + textY, paint);
            // Subtitle i is centered in its slot, e.g. width 300 with 3 subtitles gives slot width
            // 100 and centers at 50, 150 and 250.
            float slotWidth = width / subtitles.length;

            for (int i = 0; i < subtitles.length; i++) {
                canvas.drawText(subtitles[i], x + (i + 0.5f) * slotWidth, y + halfHeight + textY, paint);
            }

            paint.setStrokeWidth(TrendConfig.getInstance().getLineWidth());
            paint.setColor(TrendConfig.getInstance().getGridColor());
            canvas.drawLine(x, y + halfHeight, x + width, y + halfHeight, paint);

            // Starting at 1 draws dividers only between slots, not at the left edge.
            for (int i = 1; i < subtitles.length; i++) {
                canvas.drawLine(x + i * slotWidth, y + halfHeight, x + i * slotWidth, y + height, paint);
            }
        }

        paint.setStrokeWidth(TrendConfig.getInstance().getLineWidth());
        paint.setColor(TrendConfig.getInstance().getGridColor());
        // The bottom rule sits 2 pixels above the bottom edge.
        canvas.drawLine(x, y + height - 2, x + width, y + height - 2, paint);
    }

    public void measure(Paint paint) {
        width = 0;
        height = 0;
        float titleW = paint.measureText(title + TrendConfig.getInstance().getTextPadding() * 2);
        float subtitlesW = 0f;

        if (subtitles != null) {
            for (String subtitle : subtitles) {
                float subtitleW = paint.measureText(subtitle + TrendConfig.getInstance().getTextPadding() * 2);
                // Keeps the widest subtitle measurement.
                if (subtitlesW <= subtitleW) {
                    subtitlesW = subtitleW;
                }
            }
        }
        width = Math.max(titleW, subtitlesW);
        // The height is derived from the config's base width, e.g. at scale 1 it is 150 when
        // unselected and 150 - 50 = 100 when selected.
        if (!selected) {
            height = TrendConfig.getInstance().getBaseWidth();
        } else {
            height = TrendConfig.getInstance().getBaseWidth() - TrendConfig.getInstance().getBaseHeight();
        }
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
