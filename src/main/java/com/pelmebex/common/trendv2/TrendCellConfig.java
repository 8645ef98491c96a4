/*
 * Holds one cell style: a type string that picks ball, border or plain rendering, color strings
 * that TrendCell parses with Color.parseColor, and a switch for whether unselected text uses the
 * configured color. The copy constructor copies all five fields, while the four-argument
 * constructor leaves useTextColor false.
 */
package com.pelmebex.common.trendv2;

import android.text.TextUtils;

/**
 * 走势单元格配置类
 */
public class TrendCellConfig {
    //ball border none
    public String type;
    // normal style
    public String textColor, styleColor, bgColor;
    // 未选中时是否使用配置的文字颜色
    public boolean useTextColor;

    public TrendCellConfig(TrendCellConfig config) {
        this.type = config.type;
        this.textColor = config.textColor;
        this.styleColor = config.styleColor;
        this.bgColor = config.bgColor;
        this.useTextColor = config.useTextColor;
    }

    public TrendCellConfig(String type, String textColor, String styleColor, String bgColor) {
        this.type = type;
        this.textColor = textColor;
        this.styleColor = styleColor;
        this.bgColor = bgColor;
    }

    public TrendCellConfig(String type, String textColor, String styleColor, String bgColor, boolean useTextColor) {
        this.type = type;
        this.textColor = textColor;
        this.styleColor = styleColor;
        this.bgColor = bgColor;
        this.useTextColor = useTextColor;
    }

    /**
     * Matching here is case-insensitive through toLowerCase. A null type throws
     * NullPointerException in this check, in isBorder and in isNone.
     */
    public boolean isBall() {
        return "ball".equals(this.type.toLowerCase());
    }

    public boolean hasBgColor() {
        return !TextUtils.isEmpty(this.bgColor);
    }

    public boolean isBorder() {
        return "border".equals(this.type.toLowerCase());
    }

    /**
     * A blank or whitespace-only type counts as plain, but "none" must match exactly in lower
     * case, unlike the ball and border checks.
     */
    public boolean isNone() {
        // 默认类型
        return TextUtils.isEmpty(this.type.trim()) || "none".equals(this.type);
    }

    @Override
    public String toString() {
        return "TrendCellConfig{" +
                "cellType=" + type +
                ", cellTextColor='" + textColor + '\'' +
                ", cellStyleColor='" + styleColor + '\'' +
                ", cellBgColor='" + bgColor + '\'' +
                '}';
    }
}
