/*
 * Lays out one strip of trend cells side by side. measure sizes each cell and takes the widest and
 * tallest. setSize then splits the given width equally among the cells. draw places the cells left
 * to right from the origin that the owning row sets just before. Touches reach the cells only
 * while the column is enabled.
 */
package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;

// 走势列
public class TrendColumn {
    public ArrayList<TrendCell> cells = new ArrayList<>();
    private float width;
    private float height;
    private float originX, originY;
    private boolean enabled;
    private boolean highlighted = false;

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setOrigin(float x, float y) {
        originX = x;
        originY = y;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlight) {
        highlighted = highlight;
    }

    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Each cell gets width / count and the full height; for width 300 and 10 cells, each cell is
     * 30 wide. An empty list skips the loop, so there is no division by zero.
     */
    public void setSize(float width, float height) {
        // 把宽高消费给单元格
        this.width = width;
        this.height = height;

        int cellCount = cells.size();
        for (TrendCell cell : cells) {
            float squareSize = width / cellCount;
            cell.setCellSize(squareSize, height);
        }
    }

    public int getCellCount() {
        return cells.size();
    }

    /**
     * TrendRow reads this first-cell type to choose its connector style; an empty column gives "".
     */
    public String getFlag() {
        return cells != null && cells.size() > 0 ? cells.get(0).getType() : "";
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Cells are asked in list order, and the first one that consumes the event ends the dispatch.
     */
    public boolean dispatchTouch(MotionEvent event, TrendView.SaveListener listener) {
        // 如果为 false 表示非有效列，直接跳过
        if (enabled) {
            for (int i = 0; i < cells.size(); i++) {
                TrendCell cell = cells.get(i);
                if (cell.onTouchEvent(event, listener)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void draw(Canvas canvas, int containerWidth, int containerHeight, Paint paint) {

        if (!isInViewport(containerWidth, containerHeight)) {
            // 不需要画
            return;
        }

        // 在内部从左到右排列每个 cell
        for (int i = 0; i < cells.size(); i++) {
            TrendCell cell = cells.get(i);
            // 每个格子在 column 里的位置
            cell.setPosition(originX + cells.get(i).getWidth() * i, originY);
            cell.draw(canvas, containerWidth, containerHeight, paint);
        }
    }

    private boolean isInViewport(int containerWidth, int containerHeight) {
        if (originX > containerWidth ||
                originX + width < 0 ||
                originY > containerHeight ||
                originY + height < 0) {
            // 不需要绘制
            return false;
        }
        return true;
    }

    public void addCell(TrendCell cell) {
        cells.add(cell);
    }

    /**
     * The column width is the cell count times the widest cell, so 10 cells with a widest of 30
     * give 300; the height is the tallest cell.
     */
    public void measure(Paint paint) {
        // 计算这个 column 的宽高
        width = 0;
        height = 0;
        float maxCellWidth = 0;
        float maxCellHeight = 0;
        for (TrendCell trendCell : cells) {
            trendCell.measure(paint);
            if (maxCellWidth <= trendCell.getWidth()) {
                maxCellWidth = trendCell.getWidth();
            }
            if (maxCellHeight <= trendCell.getHeight()) {
                maxCellHeight = trendCell.getHeight();
            }
        }
        width = cells.size() * maxCellWidth;
        height = maxCellHeight;
    }
}
