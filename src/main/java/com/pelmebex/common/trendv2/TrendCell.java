/*
 * Models one cell of a trend chart grid. The cell sizes itself from its style config and text,
 * takes a size and position from its column, and draws in layers: background, text, ball or
 * outline, badge, then frame. A tap toggles its flag or triggers a save callback. The flag sets
 * the state: "0" is unselected, any other non-empty value is active, and values other than "0" and
 * "1" also show as a badge. Padding is read from the TrendConfig singleton when the cell is built,
 * so that singleton must be ready before any cell is created.
 */
package com.pelmebex.common.trendv2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;

/**
 * 投注项
 * 走势图中组成元素
 */
public class TrendCell {
    /**
     * The text may be a comma-separated list, which is measured and drawn as several equal slots
     * inside one cell; the flag drives every state check below, and a null or empty flag is
     * neither unselected nor active.
     */
    private String text, flag;
    private float width = 0, height = 0;
    /**
     * These insets are taken from TrendConfig tick length and gap; they shrink the ball radius,
     * the outline rectangle and the badge position.
     */
    private float paddingX = 0, paddingY = 0;
    private float posX = 0, posY = 0;
    /**
     * Holds the ACTION_DOWN point while a press started inside the cell, and is reset to 0
     * otherwise, so that ACTION_UP can measure how far the pointer moved.
     */
    float downX = 0, downY = 0;
    /**
     * This value is passed to both the click listener and the save listener, so they can tell
     * which cell fired.
     */
    private int index;

    private TrendCellConfig config;
    private boolean forceText;
    private int groupId;
    private CellClickListener listener;

    public TrendCell() {
        paddingX = TrendConfig.getInstance().getTickLength();
        paddingY = TrendConfig.getInstance().getTickGap();
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getText() {
        return text;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Ball and border cells get the fixed base size. Plain cells get the base row height and a
     * width of the measured text plus padding on both sides. Any other type stays 0 by 0. For text
     * "1,2,3" the width is 3 * gridCount plus the int-truncated text width plus 2 * textPadding.
     * Config, and text for plain cells, must be set first.
     */
    public void measure(Paint paint) {
        this.width = 0;
        this.height = 0;
        if (config.isBall() || config.isBorder()) {
            this.width = TrendConfig.getInstance().getBaseCellHeight();
            this.height = TrendConfig.getInstance().getBaseRowHeight();
        } else if (config.isNone()) {
            this.height = TrendConfig.getInstance().getBaseRowHeight();
            if (!text.contains(",")) {
                this.width = (int) (paint.measureText(text) + TrendConfig.getInstance().getTextPadding() * 2);
            } else {
                this.width = text.split(",").length * TrendConfig.getInstance().getGridCount() + (int) (paint.measureText(text) + TrendConfig.getInstance().getTextPadding() * 2);
            }
        }
    }

    private void setForceText(boolean forceText) {
        this.forceText = forceText;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getType() {
        return this.config.type;
    }

    public TrendCellConfig getConfig() {
        return config;
    }

    public void setConfig(TrendCellConfig config) {
        this.config = config;
    }

    /**
     * The factories set fields directly; the plain create leaves the listener null, so a tap still
     * toggles the flag but notifies nobody.
     */
    public static TrendCell create(String cellText, String cellFlag, TrendCellConfig trendConfig) {
        TrendCell trendBlockCell = new TrendCell();
        trendBlockCell.config = trendConfig;
        trendBlockCell.text = cellText;
        trendBlockCell.flag = cellFlag;
        return trendBlockCell;
    }

    public static TrendCell createWithListener(String cellText, String cellFlag, TrendCellConfig trendConfig, CellClickListener listener, int index) {
        TrendCell trendBlockCell = new TrendCell();
        trendBlockCell.config = trendConfig;
        trendBlockCell.text = cellText;
        trendBlockCell.flag = cellFlag;
        trendBlockCell.listener = listener;
        trendBlockCell.setIndex(index);
        return trendBlockCell;
    }

    public static TrendCell createWithForceText(String cellText, String cellFlag, TrendCellConfig trendConfig, boolean useForceText) {
        TrendCell trendBlockCell = create(cellText, cellFlag, trendConfig);
        trendBlockCell.setForceText(useForceText);
        return trendBlockCell;
    }

    public static TrendCell createWithIndex(String cellText, String cellFlag, TrendCellConfig trendConfig, int index) {
        TrendCell trendBlockCell = create(cellText, cellFlag, trendConfig);
        trendBlockCell.setIndex(index);
        return trendBlockCell;
    }

    public void setPosition(float left, float top) {
        this.posX = left;
        this.posY = top;
    }

    /**
     * Overwrites the measured size; TrendColumn.setSize calls this to give every cell an equal
     * share of the column width.
     */
    public void setCellSize(float cellWidth, float cellHeight) {
        width = cellWidth;
        height = cellHeight;
    }

    /**
     * Returns true only for a tap, so TrendColumn stops dispatching to later cells. A tap needs
     * ACTION_UP inside the cell, with movement from the recorded down point under one cell width
     * and one cell height.
     */
    public boolean onTouchEvent(MotionEvent event, TrendView.SaveListener listener) {
        float currentX, currentY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (containsPoint(event.getX(), event.getY())) {
                    downX = event.getX();
                    downY = event.getY();
                } else {
                    downX = 0;
                    downY = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                currentX = event.getX();
                currentY = event.getY();
                if (!containsPoint(currentX, currentY)) {
                    downX = 0;
                    downY = 0;
                    break;
                }

                // 如果没移动过
                if (Math.abs(currentX - downX) < width && Math.abs(currentY - downY) < height) {
                    // A cell whose text matches this fixed literal acts as a save button: it calls
                    // the save listener with its index and leaves the flag untouched.
                    if (text.equals("\u6211\u8981\u9009\u53f7")) {
                        if (listener != null) {
                            listener.onSave(index);
                        }
                    } else {
                        // Toggle rule: "0" becomes "1"; any other value, including "1", a custom
                        // badge value or empty, becomes "0".
                        if (isFlagZero()) {
                            flag = "1";
                        } else {
                            flag = "0";
                        }
                        if (this.listener != null) {
                            this.listener.onCellClick(index);
                        }
                    }
                    return true;
                }

                downX = 0;
                downY = 0;
                break;
        }
        return false;
    }

    /**
     * The inequalities are strict, so points exactly on an edge count as outside.
     */
    private boolean containsPoint(float x, float y) {
        return (x > posX && x < posX + width) && (y > posY && y < posY + height);
    }


    /**
     * The frame is drawn last, so it sits on top of every other layer; a cell with an empty flag
     * only gets the frame and the optional grey background.
     */
    public void draw(Canvas canvas, int containerWidth, int containerHeight, Paint paint) {
        if (!isVisible(containerWidth, containerHeight)) {
            // 不需要绘制
            return;
        }

        // This compares the type case-sensitively, unlike isBall. A ball cell with this exact
        // background string gets its background filled whether or not it is selected.
        if (config.type.equals("ball") && "#a0a0a0".equals(config.bgColor)) {
            drawBackground(canvas, posX, posY, paint);
        }

        // 未选中时按配置显示数字
        if ((isFlagZero() && TrendConfig.getInstance().isShowMiss()) || forceText) {
            drawText(canvas, text, posX, posY, paint);
        }

        if (isActive()) {
            if (config.isBall()) {
                drawBall(canvas, posX, posY, paint);
            }

            if (config.isBorder()) {
                drawOutline(canvas, posX, posY, paint);
            }
            // 根据配置项绘制
            if (config.isNone() && !TextUtils.isEmpty(config.bgColor)) {
                drawBackground(canvas, posX, posY, paint);
            }

            drawText(canvas, text, posX, posY, paint);

            // The badge shows the raw flag value, so it appears only for flags other than "0" and
            // "1".
            if (isCustomFlag() && TrendConfig.getInstance().isShowRepeat()) {
                drawBadge(canvas, posX, posY, paint);
            }
        }

        drawFrame(canvas, posX, posY, paint);
    }

    /**
     * A cell lying completely outside the container is skipped; touching an edge still counts as
     * visible.
     */
    private boolean isVisible(int containerWidth, int containerHeight) {
        if (posX > containerWidth ||
                posX + width < 0 ||
                posY > containerHeight ||
                posY + height < 0) {
            // 不需要绘制
            return false;
        }
        return true;
    }

    private void drawText(Canvas canvas, String text, float currentX, float currentY, Paint paint) {
        paint.setTextSize(TrendConfig.getInstance().getBaseTextSize());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits half the cell height plus 0.4 of the text size down; for height 40 and
        // text size 20 that is 20 + 8 = 28 below the top.
        float baseLineY = height * 0.5F + TrendConfig.getInstance().getBaseTextSize() * 0.4F;
        // 这里要做文字渲染
        if (this.text.contains(",")) {
            String[] numbers = this.text.split(",");
            String[] colors = config.textColor.split(",");
            int count = numbers.length, colorCount = colors.length;
            float initialX = currentX + TrendConfig.getInstance().getTextPadding(), cellWidth = (this.width - TrendConfig.getInstance().getTextPadding() * 2) / count;
            for (int i = 0; i < count; i++) {
                // This local shadows the index field; it only picks a color entry.
                int index = i >= colorCount - 1 ? colorCount - 1 : i;
                paint.setColor(Color.parseColor(colors[index]));

                canvas.drawText(numbers[i], initialX + cellWidth * (i + 0.5F), currentY + baseLineY, paint);
            }
        } else {
            // 非多框文字
            if (isFlagZero()) {
                if (config.useTextColor) {
                    paint.setColor(Color.parseColor(config.textColor));
                } else {
                    paint.setColor(TrendConfig.getInstance().getTitleColor());
                }
            } else {
                if (TextUtils.isEmpty(config.textColor)) {
                    paint.setColor(TrendConfig.getInstance().getBlackColor());
                } else {
                    paint.setColor(Color.parseColor(config.textColor));
                }
            }
            canvas.drawText(text, currentX + width / 2, currentY + baseLineY, paint);
        }
    }


    private void drawBall(Canvas canvas, float currentX, float currentY, Paint paint) {
        paint.setColor(Color.parseColor(config.styleColor));
        paint.setStyle(Paint.Style.FILL);

        // The radius is half the cell width less paddingX, so the ball leaves a gap to the frame
        // on each side.
        canvas.drawCircle(currentX + width * 0.5F, currentY + height * 0.5F, width * 0.5F - paddingX, paint);
    }

    private void drawBackground(Canvas canvas, float currentX, float currentY, Paint paint) {
        paint.setColor(Color.parseColor(config.bgColor));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(currentX, currentY, currentX + width, currentY + height, paint);
    }


    private void drawBadge(Canvas canvas, float currentX, float currentY, Paint paint) {
        paint.setColor(TrendConfig.getInstance().getAxisColor());
        paint.setStyle(Paint.Style.FILL);
        // The badge circle has diameter baseSpanHeight and sits in the top-right corner, inset by
        // paddingX and paddingY.
        canvas.drawCircle(currentX + width - TrendConfig.getInstance().getBaseSpanHeight() / 2.0F - paddingX, currentY + TrendConfig.getInstance().getBaseSpanWidth() / 2.0F + paddingY, TrendConfig.getInstance().getBaseSpanHeight() / 2.0F, paint);

        paint.setTextSize(TrendConfig.getInstance().getBasePadding());
        paint.setColor(TrendConfig.getInstance().getWhiteColor());
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // fontMetrics.top is negative, so subtracting top and bottom then halving centres the
        // glyphs vertically within a box baseSpanWidth tall.
        float baseline = (TrendConfig.getInstance().getBaseSpanWidth() - fontMetrics.bottom - fontMetrics.top) / 2.0F;

        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(flag, currentX + width - TrendConfig.getInstance().getBaseSpanHeight() / 2.0F - paddingX, currentY + baseline + paddingY, paint);
    }

    private void drawOutline(Canvas canvas, float currentX, float currentY, Paint paint) {
        paint.setColor(Color.parseColor(config.styleColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TrendConfig.getInstance().getScaleRatio());
        // 进行一次内缩
        RectF rectF = new RectF(currentX, currentY, currentX + width, currentY + height);
        // The first inset keeps the stroke, whose width is scaleRatio, inside the cell. The second
        // applies the cell padding. The corner radius is then a quarter of the resulting height.
        rectF.inset(TrendConfig.getInstance().getScaleRatio(), TrendConfig.getInstance().getScaleRatio());
        rectF.inset(paddingX, paddingY);
        canvas.drawRoundRect(rectF, rectF.height() / 4, rectF.height() / 4, paint);
    }

    private void drawFrame(Canvas canvas, float currentX, float currentY, Paint paint) {
        //frame
        paint.setColor(TrendConfig.getInstance().getSubtitleColor());
        paint.setStyle(Paint.Style.STROKE);
        // The frame uses a fixed 1-pixel stroke, independent of scaleRatio.
        paint.setStrokeWidth(1);
        canvas.drawRect(currentX, currentY, currentX + width, currentY + height, paint);
    }

    /**
     * Returns true only for a non-empty flag other than "0" and "1".
     */
    private boolean isCustomFlag() {
        if (TextUtils.isEmpty(flag)) {
            return false;
        }
        return !(flag.equals("0") || flag.equals("1"));
    }

    /**
     * isFlagZero and isActive never both hold, and both are false for a null or empty flag.
     */
    public boolean isFlagZero() {
        return !TextUtils.isEmpty(flag) && flag.equals("0");
    }

    public boolean isActive() {
        return !TextUtils.isEmpty(flag) && !flag.equals("0");
    }

    @Override
    public String toString() {
        return "TrendBlockCell{" +
                "mCellText='" + text + '\'' +
                ", mCellFlag='" + flag + '\'' +
                ", mCellWidth=" + width +
                ", mCellHeight=" + height +
                ", mPosY=" + posY +
                ", mPosX=" + posX +
                ", mCellConfig=" + config +
                '}';
    }

    public interface CellClickListener {
        void onCellClick(int position);
    }
}
