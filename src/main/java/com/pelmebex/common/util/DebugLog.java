/*
 * Sends debug text to the Logger library's debug level, but only while enabled is true; enabled
 * starts true and nothing in this class changes it.
 */
package com.pelmebex.common.util;

/**
 * 打印工具类
 *
 */
public class DebugLog {

    private static boolean enabled = true;

    /**
     * The text is formatted with String.format first, so a format error throws even though
     * logMessage checks enabled again.
     */
    public static void logFormatted(String formatString, Object... args) {
        if (enabled) {
            logMessage(String.format(formatString, args));
        }
    }

    public static void logMessage(String message) {
        if (enabled) {
            com.orhanobut.logger.Logger.d(message);
        }
    }

    public static void logPlain(String message) {
        if (enabled) {
            com.orhanobut.logger.Logger.d(message, new Object[0]);
        }
    }

    public static void logError(String message, Throwable throwable) {
        if (enabled) {
            com.orhanobut.logger.Logger.d(message, new Object[0]);
        }
    }
}
