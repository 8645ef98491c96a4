/*
 * Holds the process-wide drawing settings for the trend chart as one lazily created instance.
 * Display flags are read through getters and toggled by setters. Geometry getters multiply fixed
 * base values by `scale`, which `setScale` clamps, so every size shrinks or grows together when
 * zooming. Colors are returned as stored, without scaling. Several getters clamp or truncate their
 * scaled results, so some values change in steps rather than smoothly.
 */
package com.pelmebex.common.trendv2;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TrendConfig {
    /**
     * Created on first call to `getInstance` and kept for the life of the process.
     */
    private static TrendConfig instance;
    /**
     * Held only while `getInstance` constructs the instance.
     */
    private static Lock lock = new ReentrantLock();

    /**
     * Public string keys that no code in this class reads.
     */
    public static String KEY_SHOW_N = "trend__showN";
    public static String KEY_NEED_SCALE = "trend__need_scale";
    public static String KEY_ISSUE_AMOUNT = "trend_issue_amount";

    public static String KEY_SUPPORT_HORIZONTAL = "trend_support_horizontal";
    public static String KEY_SHOW_MISS = "trend_show_miss";
    public static String KEY_SHOW_DATA_STATISTICS = "trend_show_datastatistics";
    public static String KEY_SCALE_RATIO = "trend_scale_ratio";
    public static String KEY_SHOW_NUMS_BAR = "trend_show_numsbar";
    public static String KEY_SHOW_REPEAT = "trend_show_chonghao";

    /**
     * `scaleEnabled` and `groupOffset` have no setters, so both keep their initial value of true.
     */
    private boolean scaleEnabled = true;
    private boolean groupOffset = true;
    private boolean showDataStatistics = true;
    private boolean showNumsBar = true;

    private boolean showDivider = true;

    private boolean needScale = true;

    private boolean showN = true;
    private boolean supportHorizontal = true;

    private boolean showMiss = true;
    private boolean showRepeat = true;

    private int textPadding = 20;
    private int gridCount = 5;

    /**
     * Colors are packed ARGB ints; a leading 0xff byte means fully opaque.
     */
    private int colorAxis = 0xff4984e8;
    private int colorWhite = 0xffffffff;
    private int colorBlack = 0xff000000;
    private int colorBorder = 0xFFF1F2ED;
    private int colorHighlight = 0xFFffffff;
    private int colorTitle = 0xFFB4B4B4;
    private int colorSubtitle = 0xFFDFE0DD;
    private int colorGrid = 0xffafb0a8;
    private int colorText = 0xff404040;
    private int colorFill = 0xffeeebdb;

    private int baseLineWidth = 2;
    private int issueAmount = 30;
    private float tickLength = 2f;
    private float tickGap = 2f;

    private float gapWidth = 3f;
    private float scaleRatio = 3f;

    /**
     * Unscaled base sizes; each matching getter returns the value multiplied by `scale`.
     */
    private float baseWidth = 150f;
    private float baseHeight = 50f;
    private float baseTextSize = 32f;
    private float baseRowHeight = 65f;
    private float baseCellHeight = 65f;
    private float baseSpanHeight = 25f;
    private float baseSpanWidth = 25f;

    private float basePadding = 16f;
    /**
     * Zoom factor; `setScale` keeps it between 0.3 and 2.25.
     */
    private float scale = 1.0f;

    public static TrendConfig getInstance() {
        // The null check runs before the lock is taken, and the lock only wraps the construction.
        if (instance == null) {
            try {
                lock.lock();
                instance = new TrendConfig();
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    public void setShowRepeat(boolean showRepeat) {
        this.showRepeat = showRepeat;
    }



    public boolean isShowRepeat() {
        return showRepeat;
    }

    public boolean isShowMiss() {
        return showMiss;
    }

    public boolean isShowNumsBar() {
        return showNumsBar;
    }

    public void setShowNumsBar(boolean showNumsBar) {
        this.showNumsBar = showNumsBar;
    }

    public void setShowMiss(boolean showMiss) {
        this.showMiss = showMiss;
    }

    public boolean isNeedScale() {
        return needScale;
    }

    public void setNeedScale(boolean needScale) {
        this.needScale = needScale;
    }



    public boolean isShowN() {
        return showN;
    }

    public boolean isSupportHorizontal() {
        return supportHorizontal;
    }

    public void setShowN(boolean showN) {
        this.showN = showN;
    }

    public void setSupportHorizontal(boolean supportHorizontal) {
        this.supportHorizontal = supportHorizontal;
    }

    public void setIssueAmount(int issueAmount) {
        this.issueAmount = issueAmount;
    }

    public int getIssueAmount() {
        return issueAmount;
    }

    public void setScale(float scale) {
        // Out-of-range values are clamped rather than rejected, e.g. 0.1 becomes 0.3, 3 becomes
        // 2.25, and 1.5 is kept.
        if (scale <= 0.3f) {
            scale = 0.3f;
        } else if (scale >= 2.25f) {
            scale = 2.25f;
        }
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setShowDataStatistics(boolean showDataStatistics) {
        this.showDataStatistics = showDataStatistics;
    }

    public boolean isShowDataStatistics() {
        return showDataStatistics;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public boolean isGroupOffset() {
        return groupOffset;
    }

    public int getFillColor() {
        return colorFill;
    }

    public int getTextColor() {
        return colorText;
    }

    /**
     * At scale 1.5 this gives 150 × 1.5 = 225.
     */
    public float getBaseWidth() {
        return baseWidth * scale;
    }

    public float getBaseHeight() {
        return baseHeight * scale;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public boolean isShowDivider() {
        return showDivider;
    }

    public float getLineWidth() {
        // The scaled width is clamped to the range 0.5 to 2, e.g. scale 0.3 gives 0.6. With a base
        // of 2, any scale of 1 or more is capped at 2.
        float size = baseLineWidth * scale;
        if (size < 0.5f) {
            size = 0.5f;
        }
        if (size > 2) {
            size = 2;
        }
        return size;
    }

    /**
     * `gapWidth`, `tickGap`, `tickLength` and `scaleRatio` are returned unscaled.
     */
    public float getGapWidth() {
        return gapWidth;
    }

    public float getTickGap() {
        return tickGap;
    }

    public float getTickLength() {
        return tickLength;
    }

    public int getGridColor() {
        return colorGrid;
    }

    public int getBlackColor() {
        return colorBlack;
    }

    public int getBorderColor() {
        return colorBorder;
    }

    public int getHighlightColor() {
        return colorHighlight;
    }

    public int getTitleColor() {
        return colorTitle;
    }

    public int getSubtitleColor() {
        return colorSubtitle;
    }

    public float getBaseTextSize() {
        return baseTextSize * scale;
    }

    public int getGridCount() {
        // The cast truncates, e.g. 5 × 0.3 = 1.5 gives 1 and 5 × 2.25 = 11.25 gives 11.
        return (int) (gridCount * scale);
    }

    public float getBaseRowHeight() {
        return baseRowHeight * scale;
    }

    public float getBaseCellHeight() {
        return baseCellHeight * scale;
    }

    public float getBaseSpanHeight() {
        return baseSpanHeight * scale;
    }

    public float getBaseSpanWidth() {
        return baseSpanWidth * scale;
    }

    public float getBasePadding() {
        return basePadding * scale;
    }

    public int getAxisColor() {
        return colorAxis;
    }

    public int getWhiteColor() {
        return colorWhite;
    }

    public int getTextPadding() {
        // The result is truncated to an int, e.g. 20 × 1.3 = 26, and 20 × 0.33 = 6.6 gives 6.
        return (int) (textPadding * scale);
    }
}
