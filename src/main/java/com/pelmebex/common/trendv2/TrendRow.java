/*
 * Stacks its columns vertically, each one column height below the previous one, behind alternating
 * background stripes, and can link chosen cells in consecutive columns with connector lines.
 * measure sizes the first column, and the last when padded, and forces every column to the larger
 * size. draw then sets each column's origin and draws it, followed by connectors styled by the
 * column's first cell type. positions and color must be set before connectors are drawn.
 */
package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;

// 走势行数据模型
public class TrendRow {
    public ArrayList<TrendColumn> columns = new ArrayList<>();
    private float width;
    private float height;
    private float originX, originY;
    private int color;
    /**
     * positions[i][0] is the index of the chosen cell in column i; connector i reads entries i and
     * i + 1, so there must be enough entries for every connector drawn.
     */
    private int[][] positions;
    private boolean showConnectors = false;
    private boolean lastColumnPadded;

    public ArrayList<TrendColumn> getColumns() {
        return this.columns;
    }

    public void addColumn(TrendColumn column) {
        this.columns.add(column);
    }

    public void setOrigin(float x, float y) {
        originX = x;
        originY = y;
    }

    public void setLastColumnPadded(boolean padding) {
        lastColumnPadded = padding;
    }

    /**
     * Every column gets the full row width but keeps its own height, and the column then divides
     * that width equally among its cells.
     */
    public void setSize(float width, float height) {
        // 把宽高消费给列
        this.width = width;
        this.height = height;
        for (TrendColumn column : columns) {
            column.setSize(this.width, column.getHeight());
        }
    }

    public int getColumnCount() {
        return columns.size();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setShowConnectors(boolean showBallConnectors) {
        this.showConnectors = showBallConnectors;
    }

    public void setPositions(int[][] positions) {
        this.positions = positions;
    }

    /**
     * Columns are tried top to bottom, and the first one to consume the event stops dispatch.
     */
    public boolean dispatchTouch(MotionEvent event, TrendView.SaveListener listener) {
        int columnCount = columns.size();
        for (int i = 0; i < columnCount; i++) {
            TrendColumn column = columns.get(i);
            if (column.dispatchTouch(event, listener)) {
                return true;
            }
        }
        return false;
    }

    public void draw(Canvas canvas, int containerWidth, int containerHeight, Paint paint) {

        if (!isInViewport(containerWidth, containerHeight)) {
            // 不需要画
            return;
        }

        int columnCount = columns.size();
        // 背景，奇偶行交替颜色
        for (int i = 0; i < columnCount; i++) {
            TrendColumn column = columns.get(i);
            paint.setStyle(Paint.Style.FILL);
            // Even indices get the highlight color and odd ones the border color, which alternates
            // the stripes from one stacked column to the next.
            if ((i + 1) % 2 == 1) {
                paint.setColor(TrendConfig.getInstance().getHighlightColor());
            } else {
                paint.setColor(TrendConfig.getInstance().getBorderColor());
            }
            canvas.drawRect(originX, originY + column.getHeight() * i, originX + column.getWidth(), originY + column.getHeight() * (i + 1), paint);
        }

        // 顺序排列每个 column
        for (int i = 0; i < columnCount; i++) {
            TrendColumn column = columns.get(i);
            // The origin must be set here on each draw because TrendColumn.draw positions its
            // cells from it.
            column.setOrigin(originX, originY + columns.get(i).getHeight() * i);
            // 需要判断是否和 column 相交，若相交，则绘制
            column.draw(canvas, containerWidth, containerHeight, paint);
        }
        // 一些图之间的标识
        if (showConnectors && TrendConfig.getInstance().isShowDivider()) {
            // With padding, the trailing columns are excluded from connectors: 4 for the data
            // statistics and 1 for the pick bar. For example, with both shown and 10 columns, connectors run
            // i = 0..4, joining entries 0 to 5.
            int minusPadding = 0;
            if (lastColumnPadded) {
                minusPadding = minusPadding + (TrendConfig.getInstance().isShowDataStatistics() ? 4 : 0);
                minusPadding = minusPadding + (TrendConfig.getInstance().isShowNumsBar() ? 1 : 0);
            }
            // Connector i joins the chosen cell of column i to that of column i + 1; stroke width
            // and color are reapplied each pass because column drawing changes the paint.
            for (int i = 0; i < columnCount - 1 - minusPadding; i++) {
                TrendColumn currentColumn = columns.get(i);
                String flag = currentColumn.getFlag();
                PointF from, to, startShort, endShort;
                paint.setStrokeWidth(TrendConfig.getInstance().getGapWidth());
                paint.setColor(color);
                if ("ball".equals(flag)) {
                    // Ball connectors join cell centres: x = originX + (width / cellCount) *
                    // (position + 0.5), and y is the middle of the column. For width 300, 10 cells
                    // and position 2, x = originX + 75.
                    from = new PointF(originX + width / currentColumn.getCellCount() * (positions[i][0] + 0.5F), originY + currentColumn.getHeight() * (i + 0.5F));
                    to = new PointF(originX + width / currentColumn.getCellCount() * (positions[i + 1][0] + 0.5F), originY + currentColumn.getHeight() * (i + 1 + 0.5F));
                    // The angle is measured from vertical; dy is always one column height, so it
                    // is non-zero while the height is positive. Both ends are then moved along the
                    // line by the ball radius, so the line runs edge to edge between balls; with
                    // dx 0, start and end move straight down and up by the radius.
                    double degree = Math.atan((to.x - from.x) / (to.y - from.y));
                    // 球的半径
                    float radius = TrendConfig.getInstance().getBaseCellHeight() / 2.0F - TrendConfig.getInstance().getTickLength();
                    startShort = new PointF((float) (from.x + radius * Math.sin(degree)), (float) ((from.y + radius * Math.cos(degree))));
                    endShort = new PointF((float) (to.x - radius * Math.sin(degree)), (float) ((to.y - radius * Math.cos(degree))));
                    canvas.drawLine(startShort.x, startShort.y, endShort.x, endShort.y, paint);
                } else if ("border".equals(flag)) {
                    // When the chosen position does not change, a short vertical tick crosses the
                    // boundary between the two columns, extending tickGap + scaleRatio on each
                    // side.
                    if (positions[i][0] == positions[i + 1][0]) {
                        float cellWidth = width / currentColumn.getCellCount();
                        from = new PointF(originX + cellWidth * (positions[i][0] + 0.5F), originY + currentColumn.getHeight() * (i + 1) - TrendConfig.getInstance().getTickGap() - TrendConfig.getInstance().getScaleRatio());
                        to = new PointF(originX + cellWidth * (positions[i][0] + 0.5F), originY + currentColumn.getHeight() * (i + 1) + TrendConfig.getInstance().getTickGap() + TrendConfig.getInstance().getScaleRatio());
                        canvas.drawLine(from.x, from.y, to.x, to.y, paint);
                    } else if (positions[i][0] < positions[i + 1][0]) {
                        // 正斜
                        float cellWidth = width / currentColumn.getCellCount();
                        // Moving right: the line goes from near the bottom-right of outline i to
                        // near the top-left of outline i + 1, inset by the same tick length, gap
                        // and scaleRatio that drawOutline uses.
                        from = new PointF(originX + cellWidth * (positions[i][0] + 1) - TrendConfig.getInstance().getTickLength() - TrendConfig.getInstance().getScaleRatio(), originY + currentColumn.getHeight() * (i + 1) - TrendConfig.getInstance().getTickGap() - TrendConfig.getInstance().getScaleRatio());
                        to = new PointF(originX + cellWidth * positions[i + 1][0] + TrendConfig.getInstance().getTickLength() + TrendConfig.getInstance().getScaleRatio(), originY + currentColumn.getHeight() * (i + 1) + TrendConfig.getInstance().getTickGap() + TrendConfig.getInstance().getScaleRatio());

                        // Each end shifts diagonally by padding * (1 - sin 45 degrees), about 0.29
                        // * padding; for column height 40, padding is 10 and the shift is about
                        // 2.9 pixels on each axis.
                        float padding = (currentColumn.getHeight() / 4);
                        // 每个 column 内缩状态
                        startShort = new PointF((float) ((from.x - padding) + padding * Math.sin(Math.PI / 4)), (float) ((from.y - padding) + padding * Math.cos(Math.PI / 4)));
                        endShort = new PointF((float) ((to.x + padding) - padding * Math.sin(Math.PI / 4)), (float) ((to.y + padding) - padding * Math.cos(Math.PI / 4)));
                        canvas.drawLine(startShort.x, startShort.y, endShort.x, endShort.y, paint);
                    } else {
                        // Moving left mirrors the case above: it starts near the bottom-left of
                        // outline i and ends near the top-right of outline i + 1.
                        float cellWidth = width / currentColumn.getCellCount();
                        from = new PointF(originX + cellWidth * (positions[i][0]) + TrendConfig.getInstance().getTickLength() + TrendConfig.getInstance().getScaleRatio(), originY + currentColumn.getHeight() * (i + 1) - TrendConfig.getInstance().getTickGap() - TrendConfig.getInstance().getScaleRatio());
                        to = new PointF(originX + cellWidth * (positions[i + 1][0] + 1) - TrendConfig.getInstance().getTickLength() - TrendConfig.getInstance().getScaleRatio(), originY + currentColumn.getHeight() * (i + 1) + TrendConfig.getInstance().getTickGap() + TrendConfig.getInstance().getScaleRatio());
                        // 反斜
                        float padding = (currentColumn.getHeight() / 4);
                        // 每个 column 内缩状态
                        startShort = new PointF((float) ((from.x + padding) - padding * Math.sin(Math.PI / 4)), (float) ((from.y - padding) + padding * Math.cos(Math.PI / 4)));
                        endShort = new PointF((float) ((to.x - padding) + padding * Math.sin(Math.PI / 4)), (float) ((to.y + padding) - padding * Math.cos(Math.PI / 4)));
                        canvas.drawLine(startShort.x, startShort.y, endShort.x, endShort.y, paint);
                    }
                } else {
                    // For plain cells, from and to coincide on the boundary, so the 1-pixel
                    // offsets draw a 2-pixel vertical tick.
                    if (positions[i][0] == positions[i + 1][0]) {
                        float cellWidth = width / currentColumn.getCellCount();
                        from = new PointF(originX + cellWidth * (positions[i][0] + 0.5F), originY + currentColumn.getHeight() * (i + 1));
                        to = new PointF(originX + cellWidth * (positions[i][0] + 0.5F), originY + currentColumn.getHeight() * (i + 1));
                        canvas.drawLine(from.x, from.y - 1, to.x, to.y + 1, paint);
                    } else if (positions[i][0] < positions[i + 1][0]) {
                        float cellWidth = width / currentColumn.getCellCount();
                        // Here both points lie on the boundary line, at the right edge of cell i
                        // and the left edge of cell i + 1. The 2-pixel offsets make a slight
                        // diagonal slash across the gap.
                        from = new PointF(originX + cellWidth * (positions[i][0] + 1), originY + currentColumn.getHeight() * (i + 1));
                        to = new PointF(originX + cellWidth * (positions[i + 1][0]), originY + currentColumn.getHeight() * (i + 1));
                        canvas.drawLine(from.x - 2, from.y - 2, to.x + 2, to.y + 2, paint);
                    } else {
                        float cellWidth = width / currentColumn.getCellCount();
                        // This mirrors the rightward case, from the left edge of cell i to the
                        // right edge of cell i + 1.
                        from = new PointF(originX + cellWidth * (positions[i][0]), originY + currentColumn.getHeight() * (i + 1));
                        to = new PointF(originX + cellWidth * (positions[i + 1][0] + 1), originY + currentColumn.getHeight() * (i + 1));
                        canvas.drawLine(from.x + 2, from.y - 2, to.x - 2, to.y + 2, paint);
                    }
                }
            }
        }
    }

    /**
     * The whole row is skipped when it lies completely outside the container; its columns and
     * cells then repeat the same check themselves.
     */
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

    /**
     * Only the first column is measured, plus the last one when padding with data statistics or
     * the pick bar. Every column is then forced to the larger width and height, so other columns' own
     * measurements are ignored.
     */
    public void measure(Paint paint) {
        // 计算这个 row 的宽高
        width = 0;
        height = 0;
        if (columns != null && columns.size() > 0) {
            // 算出列中单元格的最大宽高
            TrendColumn first = columns.get(0);
            first.measure(paint);
            // The clamp keeps a zero-size or negative measurement from making the maximum
            // negative.
            float maxWidth = Math.max(first.getWidth(), 0);
            float maxHeight = Math.max(first.getHeight(), 0);
            // 最后一列走势特殊
            if (lastColumnPadded && (TrendConfig.getInstance().isShowDataStatistics() || TrendConfig.getInstance().isShowNumsBar())) {
                TrendColumn last = columns.get(columns.size() - 1);
                last.measure(paint);
                maxWidth = Math.max(last.getWidth(), maxWidth);
                maxHeight = Math.max(last.getHeight(), maxHeight);
            }
            // 因为算出来了真实宽高，需要统一将每列的单元格进行调整
            for (TrendColumn column : columns) {
                // After this, every column, including unmeasured ones, has the same width and
                // height, and its cells share that width equally.
                column.setSize(maxWidth, maxHeight);
            }

            // The first column now holds the maximum size, so the row is that wide and one column
            // height times the column count tall; for height 40 and 10 columns that is 400.
            width = first.getWidth();
            height = first.getHeight() * columns.size();
        }
    }
}
