/*
 * Models one column group of the trend chart as an optional header stacked above a content row
 * (`TrendRow`). `measure` sizes both parts and widens the narrower one, so they share one width.
 * `draw` then places the content below the header and skips the cell when its rectangle is
 * off-screen. Touches reach the content only while `flag` is "1". `measure` must run before
 * `draw`, because visibility uses the stored `width` and `height`.
 */
package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public class TrendCell2 {
    private TrendHeader header;
    private TrendRow content;
    /**
     * "1" marks the cell as selected; any other value, null included, leaves it unselected.
     */
    public String flag;

    private float x;
    private float y;

    /**
     * When true, `setPosition` ignores the given x and pins the cell to x 0; `TrendRow2` sets it
     * for its first cell.
     */
    private boolean atStart;
    public TrendRow getContent() {
        return content;
    }


    public float getY() {
        return y;
    }

    public void setAtStart(boolean atStart) {
        this.atStart = atStart;
    }

    private float width;
    private float height;

    public void setHeader(TrendHeader header) {
        this.header = header;
    }

    public void setContent(TrendRow content) {
        this.content = content;
    }

    public TrendHeader getHeader() {
        return header;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isSelected() {
        return "1".equals(flag);
    }

    public void setPosition(float x, float y) {
        this.x = atStart?0:x;
        this.y = y;
    }

    public boolean hasHeader() {
        // A header that exists but is unselected does not count.
        return this.header != null && this.header.isSelected();
    }

    public boolean onTouch(MotionEvent event, TrendView.SaveListener listener) {
        // Unselected cells report the event as unhandled, so `TrendRow2` goes on to try the next
        // cell.
        if (isSelected()){
            return content.dispatchTouch(event,listener);
        }else {
            return false;
        }

    }


    public void draw(Canvas canvas, int viewWidth, int viewHeight, Paint paint) {
        if (!isVisible(viewWidth, viewHeight)) return;
        // The content starts below the header, e.g. y 100 with header height 60 puts the content
        // origin at y 160.
        content.setOrigin(x, y + (header == null ? 0 : header.getHeight()));
        content.draw(canvas, viewWidth, viewHeight, paint);
        if (header != null) {
            // The header is positioned and drawn after the content, so it paints over anything the
            // content drew in its area.
            header.setPosition(x, y);
            header.draw(canvas, viewWidth, viewHeight, paint);
        }
    }

    private boolean isVisible(int viewWidth, int viewHeight) {
        return !(x > viewWidth || x + width < 0 || y > viewHeight || y + height < 0);
    }

    public void measure(Paint paint) {
        this.width = 0;
        this.height = 0;
        if (header != null) {
            header.measure(paint);
        }
        content.measure(paint);
        float contentW = content.getWidth();
        float headerW = header == null ? 0 : header.getWidth();
        // Whichever part is narrower is widened to the other's width, e.g. content 200 and header
        // 150 sets the header to 200, while header 250 sets the content to 250; with no header,
        // `headerW` is 0 and nothing changes.
        if (headerW <= contentW) {
            if (header != null) {
                header.setSize(contentW, header.getHeight());
            }
        } else {
            content.setSize(headerW, content.getHeight());
        }
        // After widening, the content width equals the larger of the two measured widths.
        this.width = content.getWidth();
        float contentH = content.getHeight();
        this.height = contentH + (header == null ? 0 : header.getHeight());
    }
}
