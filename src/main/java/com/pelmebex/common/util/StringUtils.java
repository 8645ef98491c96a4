/*
 * String helpers in which concat joins its arguments in order and treats null or empty ones as
 * nothing, so concat("a", null, "b") gives "ab".
 */
package com.pelmebex.common.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    public static String concat(String... args) {
        StringBuilder sb = new StringBuilder();
        if (args.length > 0) {
            for (String arg : args) {
                if (!isNullOrEmpty(arg)) {
                    sb.append(arg);
                } else {
                    sb.append("");
                }
            }
        }

        return sb.toString();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

}
