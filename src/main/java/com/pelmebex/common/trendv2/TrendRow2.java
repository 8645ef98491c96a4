/*
 * A horizontal row of `TrendCell2` group cells, with an optional `TrendSpanList` of group headings
 * drawn across them. `measure` measures each cell, totals the widths, keeps the tallest height and
 * then sizes the spans. `draw` lays cells left to right from the row position, draws the spans
 * over them, then draws cell 0 last, pinned at x 0. Touches go to the first cell that handles
 * them. `applyHighlight` flags column cells whose text matches supplied lists.
 */
package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class TrendRow2 {
    /**
     * Index 0 is treated as the fixed leading cell by `draw` and `applyHighlight`.
     */
    private ArrayList<TrendCell2> cells = new ArrayList<>();
    private String type = "";
    public void setLabel(String label) {
        this.label = label;
    }

    private String subType = "";

    public TrendSpanList getSpanList() {
        return spanList;
    }

    public void setSpanList(TrendSpanList spanList) {
        this.spanList = spanList;
    }

    private String label;
    private TrendSpanList spanList;
    private float totalWidth;
    private float maxHeight;

    private float startX;
    private float startY;

    public ArrayList<TrendCell2> getCells() {
        return cells;
    }

    public boolean isBasicTrend() {
        // Only an exact match with the fixed type string counts.
        return "基本走势".equals(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public void addCell(TrendCell2 cell) {
        this.cells.add(cell);
    }

    public void setPosition(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }

    public float getTotalWidth() {
        return totalWidth;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public boolean onTouch(MotionEvent event, TrendView.SaveListener listener) {
        boolean intercept = false;
        // Stops at the first cell that handles the event; only selected cells can handle one.
        for (int i = 0; i < this.cells.size(); i++) {
            if (this.cells.get(i).onTouch(event,listener)) {
                intercept = true;
                break;
            }
        }
        return intercept;
    }

    public void draw(Canvas canvas, int viewWidth, int viewHeight, Paint paint) {
        // 1.绘制基本格子
        float x = startX;
        float y = startY;
        for (int i = 0; i < this.cells.size(); i++) {
            TrendCell2 cell = this.cells.get(i);
            // Cell 0 is skipped here, but its width still advances x, so cell 1 starts just after
            // it.
            if (i != 0) {
                float y1 = y;
                // Cells with a selected header move down by `baseHeight`, the same height
                // `computeSpanWidths` gives each span.
                if (cell.hasHeader()) {
                    y1 += TrendConfig.getInstance().getBaseHeight();
                }
                cell.setPosition(x, y1);
                cell.draw(canvas, viewWidth, viewHeight, paint);

                // Draws the left border of each cell at the y that `setPosition` just stored.
                drawSeparator(canvas, paint, x, cell.getY(), cell);
            }
            x += cell.getWidth();
        }

        // 2.绘制分组区域
        if (spanList != null) {
            // Spans are drawn after the cells, so they paint over them.
            spanList.setOrigin(startX, startY);
            spanList.draw(canvas, viewWidth, viewHeight, paint);
        }

        // 3.绘制头部区域
        TrendCell2 cell = this.cells.get(0);
        if (cell != null) {
            // Drawn last with `atStart`, cell 0 sits at x 0 over any scrolled cells.
            if (TrendConfig.getInstance().isScaleEnabled()) {
                cell.setAtStart(true);
                cell.setPosition(0, startY);
                cell.draw(canvas, viewWidth, viewHeight, paint);
                // Draws the right border of the leading cell, starting at `startY`.
                drawSeparator(canvas, paint, cell.getWidth(), y, cell);
            }
        }
    }

    private void drawSeparator(Canvas canvas, Paint paint, float x, float y, TrendCell2 cell) {
        paint.setStrokeWidth(TrendConfig.getInstance().getLineWidth());
        paint.setColor(TrendConfig.getInstance().getGridColor());
        canvas.drawLine(x, y, x, y + cell.getHeight(), paint);
    }

    public void measure(Paint paint) {
        totalWidth = 0;
        maxHeight = 0;
        // E.g. widths 100, 200 and 150 give `totalWidth` 450, and heights 150 and 100 give
        // `maxHeight` 150.
        for (TrendCell2 cell : cells) {
            cell.measure(paint);
            totalWidth += cell.getWidth();
            maxHeight = Math.max(maxHeight, cell.getHeight());
        }
        if (spanList != null) {
            // Must follow the cell loop, because span widths are sums of the freshly measured cell
            // widths.
            spanList.computeSpanWidths(cells);
        }
    }

    public void applyHighlight(List<List<String>> highlightTrend) {
        if (highlightTrend == null || highlightTrend.size() == 0) {
            return;
        }
        // `k` counts enabled columns across the selected cells after cell 0, and the k-th
        // highlight list applies to the k-th such column. E.g. cell 1 with enabled columns A and
        // B, then cell 2 with C, use lists 0, 1 and 2.
        int k = 0;
        ME:
        for (int i = 0; i < cells.size(); i++) {
            TrendCell2 item = cells.get(i);
            if (i == 0) {
                continue ME;
            }
            if (!item.isSelected()) {
                continue;
            }
            TrendRow row = item.getContent();
            ArrayList<TrendColumn> columns = row.getColumns();
            for (int j = 0; j < columns.size(); j++) {
                TrendColumn column = columns.get(j);
                if (column.isEnabled()) {
                    TrendColumn cl = columns.get(j);
                    List<String> rowHighlight = highlightTrend.get(k);
                    int rowSize = cl.cells.size();
                    for (int l = 0; l < rowSize; l++) {
                        TrendCell cell = cl.cells.get(l);
                        String text = cell.getText();
                        // Matches whole text exactly; flags set here are never cleared, so earlier
                        // highlights remain.
                        if (rowHighlight.contains(text)) {
                            cell.setFlag("1");
                        }
                    }
                    k++;
                }
            }
        }
    }
}
