package com.pelmebex.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes an amount of money in Chinese capital numerals, e.g. 1005.5 as 壹仟零伍元伍角.
 */
public class ChineseAmountFormatter {

    private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] SECTIONS = {"", "万", "亿", "万亿"};

    public static String toChineseAmount(BigDecimal amount) {
        StringBuilder sb = new StringBuilder();
        if (amount.signum() < 0) {
            sb.append("负");
            amount = amount.negate();
        }
        long cents = amount.setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValue();
        long yuan = cents / 100;
        int jiao = (int) (cents / 10 % 10);
        int fen = (int) (cents % 10);

        if (yuan > 0) {
            sb.append(integerPart(yuan)).append("元");
        }
        if (jiao == 0 && fen == 0) {
            if (yuan == 0) {
                sb.append("零元");
            }
            sb.append("整");
        } else {
            if (jiao > 0) {
                sb.append(DIGITS[jiao]).append("角");
            } else if (yuan > 0) {
                sb.append("零");
            }
            if (fen > 0) {
                sb.append(DIGITS[fen]).append("分");
            }
        }
        return sb.toString();
    }

    private static String integerPart(long value) {
        StringBuilder result = new StringBuilder();
        int section = 0;
        boolean needZero = false;
        while (value > 0) {
            int part = (int) (value % 10000);
            if (part != 0) {
                String text = sectionText(part) + SECTIONS[section];
                if (needZero) {
                    text = text + "零";
                }
                result.insert(0, text);
                needZero = part < 1000;
            } else if (result.length() > 0) {
                needZero = true;
            }
            value /= 10000;
            section++;
        }
        String text = result.toString();
        return text.endsWith("零") ? text.substring(0, text.length() - 1) : text;
    }

    /** 0 < part < 10000, without a leading zero. */
    private static String sectionText(int part) {
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        for (int i = 3; i >= 0; i--) {
            int digit = part / (int) Math.pow(10, i) % 10;
            if (digit == 0) {
                if (sb.length() > 0) {
                    zero = true;
                }
            } else {
                if (zero) {
                    sb.append("零");
                    zero = false;
                }
                sb.append(DIGITS[digit]).append(UNITS[i]);
            }
        }
        return sb.toString();
    }
}
